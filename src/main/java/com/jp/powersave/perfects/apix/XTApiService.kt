package com.jp.powersave.perfects.apix

import com.jp.powersave.perfects.bean.GamesBean
import com.jp.powersave.perfects.bean.XTAgreementConfig
import com.jp.powersave.perfects.bean.XTFeedbackBean
import com.jp.powersave.perfects.bean.XTUpdateBean
import com.jp.powersave.perfects.bean.XTUpdateRequest
import com.jp.powersave.perfects.ui.ring.XTColumnListBean
import com.jp.powersave.perfects.ui.ring.XTColumnSutBean
import com.jp.powersave.perfects.ui.ring.XTRmSearchBean
import com.jp.powersave.perfects.ui.start.AstroFortuneBean
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * @description
 *  接口列表
 */
interface XTApiService {

    /**
     * 版本更新
     */
    @POST("ntyyap/agmbrv/configInfo/list.json")
    suspend fun getUpdate(
        @Body body: XTUpdateRequest
    ): XTApiResult<XTUpdateBean>

    @FormUrlEncoded
    @POST("astro/fortune")
    suspend fun getAstroFortune(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): AstroFortuneBean

    /**
     * 获取接口列表
     * p/q_colres
     */
    @GET("p/q_colres")
    suspend fun getColumnList(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): XTColumnListBean


    /**
     * 获取铃声列表
     */
    @GET("p/q_col_sub")
    suspend fun getColumnSub(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): XTColumnSutBean

    /**
     * 获取搜索列表
     * p/search
     */
    @GET("p/search")
    suspend fun getSearchLbList(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): XTColumnListBean

    /**
     * 获取搜索热词
     * p/q_skw
     */
    @GET("p/q_skw")
    suspend fun getRmSearchList(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): XTRmSearchBean


    /**
     * 获取游戏
     * jzw/search
     */
    @GET("jzw/search")
    suspend fun getGamesList(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): GamesBean

    /**
     * 获取协议配置的数据
     */
    @POST("ntyyap/agmbrv/protocol/config/getConfig.json")
    suspend fun getAgreementConfig(): XTApiResult<List<XTAgreementConfig>>


    @POST("ntyyap/agmbrv/feedback/add.json")
    suspend fun getFeedResult(@Body map: XTFeedbackBean): XTApiResult<String>

}
