package com.jp.powersave.perfects.util

import android.os.Build

object SJDeviceUtils {

    fun getManufacturer(): String = Build.MANUFACTURER
}
