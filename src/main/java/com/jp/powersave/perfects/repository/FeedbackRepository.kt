package com.jp.powersave.perfects.repository

import com.jp.powersave.perfects.bean.XTFeedbackBean
import com.jp.powersave.perfects.bean.XTResultData

/**
 * Hands feedback to RemoteDataSource and returns its result unchanged.
 */
class FeedbackRepository(private val remote: RemoteDataSource) {

    suspend fun feedback(bean: XTFeedbackBean): XTResultData<String> = remote.feedback(bean)
}
