package com.jp.powersave.perfects.util

import com.blankj.utilcode.util.AppUtils

object SJAppUtils {

    fun getAppVersionName(): String = AppUtils.getAppVersionName()
}
