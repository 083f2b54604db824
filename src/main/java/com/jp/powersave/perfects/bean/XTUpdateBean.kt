package com.jp.powersave.perfects.bean

/**
 * One config entry; status 1 = enabled, configValue = JSON of XTUpdateInfoBean.
 */
data class XTUpdateBean(val status: Int, val configValue: String?)
