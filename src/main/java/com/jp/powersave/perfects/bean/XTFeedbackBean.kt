package com.jp.powersave.perfects.bean

/**
 * Body of the feedback request.
 */
data class XTFeedbackBean(val content: String, val contact: String)
