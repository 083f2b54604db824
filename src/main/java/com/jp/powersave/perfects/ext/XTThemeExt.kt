package com.jp.powersave.perfects.ext

import androidx.annotation.StyleRes
import com.jp.powersave.perfects.R

/**
 * The app always uses the one AppTheme style.
 */
@StyleRes
fun getAppTheme(): Int = R.style.AppTheme
