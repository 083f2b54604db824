package com.jp.powersave.perfects.bean

/**
 * The new version on offer; mustUpdate is "false" when the update may be skipped.
 */
data class XTUpdateInfoBean(
    val versionId: String?,
    val versionBody: String?,
    val downloadUrl: String?,
    val mustUpdate: String?
)
