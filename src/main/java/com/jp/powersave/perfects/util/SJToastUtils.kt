package com.jp.powersave.perfects.util

import com.blankj.utilcode.util.ToastUtils

object SJToastUtils {

    fun showLong(msg: String) {
        ToastUtils.showLong(msg)
    }
}
