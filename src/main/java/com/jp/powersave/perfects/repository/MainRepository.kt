package com.jp.powersave.perfects.repository

import com.jp.powersave.perfects.bean.XTResultData
import com.jp.powersave.perfects.bean.XTUpdateBean
import com.jp.powersave.perfects.bean.XTUpdateRequest

/**
 * Hands the update request to RemoteDataSource and returns its result unchanged.
 */
class MainRepository(private val remote: RemoteDataSource) {

    suspend fun getUpdate(request: XTUpdateRequest): XTResultData<XTUpdateBean> = remote.getUpdate(request)
}
