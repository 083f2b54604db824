package com.jp.powersave.perfects.repository

import com.jp.powersave.perfects.apix.NEW_URL
import com.jp.powersave.perfects.apix.XTRetrofitClient
import com.jp.powersave.perfects.bean.XTFeedbackBean
import com.jp.powersave.perfects.bean.XTResultData
import com.jp.powersave.perfects.bean.XTUpdateBean
import com.jp.powersave.perfects.bean.XTUpdateRequest
import com.jp.powersave.perfects.util.safeApiCall

/**
 * Calls of the app's own backend; a failed call or a non-200 code comes back as Error.
 */
class RemoteDataSource {

    suspend fun getUpdate(request: XTUpdateRequest): XTResultData<XTUpdateBean> = safeApiCall {
        // The !! makes a null apiData fail the call instead of returning Success with a null body.
        XTResultData.Success(XTRetrofitClient(NEW_URL).service.getUpdate(request).apiData()!!)
    }

    suspend fun feedback(bean: XTFeedbackBean): XTResultData<String> = safeApiCall {
        // Here a null apiData still counts as Success, carrying an empty string.
        XTResultData.Success(XTRetrofitClient(NEW_URL).service.getFeedResult(bean).apiData() ?: "")
    }
}
