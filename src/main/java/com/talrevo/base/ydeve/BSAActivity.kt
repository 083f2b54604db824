package com.talrevo.base.ydeve

import androidx.appcompat.app.AppCompatActivity

/**
 * Base activity of the base library's guide screens.
 */
open class BSAActivity : AppCompatActivity()
