package com.jp.powersave.perfects.bean

/**
 * One agreement page: its key and URL.
 */
data class XTAgreementConfig(val key: String?, val url: String?)
