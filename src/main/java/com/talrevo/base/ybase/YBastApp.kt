package com.talrevo.base.ybase

import android.app.Application
import com.blankj.utilcode.util.Utils

/**
 * Base application of the base library: starts the shared utilities.
 */
open class YBastApp : Application() {

    override fun onCreate() {
        super.onCreate()
        Utils.init(this)
    }
}
