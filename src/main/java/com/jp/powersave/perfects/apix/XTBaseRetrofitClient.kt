package com.jp.powersave.perfects.apix

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.jp.powersave.perfects.util.SJMmkvUtil
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * @description
 *  网络请求框架基本类
 */
abstract class XTBaseRetrofitClient {

    /**
     * 控制OKHttpClient
     */
    protected abstract fun handleBuilder(builder: OkHttpClient.Builder)

    /**
     * 网络拦截器
     */
    private val mTimingInterceptor: Interceptor = XTTimingInterceptor()


    /**
     * getClient
     */
    private val client: OkHttpClient
        get() {
            val builder = OkHttpClient.Builder()
            val loggingInterceptor = HttpLoggingInterceptor()

            loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC


            builder
                .addInterceptor(XTHttpCommonInterceptor { commonHedParams })
                .addInterceptor(loggingInterceptor).addInterceptor(mTimingInterceptor)
                .connectTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
                .readTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)

            //控制OKHttpClient
            handleBuilder(builder)
            return builder.build()
        }

    /**
     * 获取retrofit请求
     */
    fun <S> getService(serviceClass: Class<S>, hostType: Int): S {
        return Retrofit.Builder()
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(getHost(hostType))
            .build().create(serviceClass)
    }


    /**
     * 公共参数
     */
    protected open val commonHedParams: Map<String, Any>
        get() {
            val commonParamsMap: MutableMap<String, Any> = HashMap()

            val brandSource = DeviceUtils.getManufacturer().lowercase()

            val timeStamp = System.currentTimeMillis()
            val vName = AppUtils.getAppVersionName().replace(".", "").toInt()


            commonParamsMap["brand"] = brandSource
            commonParamsMap["reqtime"] = timeStamp
            commonParamsMap["reqAppSource"] = "wmdcgj"
            commonParamsMap["appver"] = vName
            commonParamsMap["reqimei"] = ""
            commonParamsMap["channel"] = SJMmkvUtil.getString("dst_chl") ?: ""
            return commonParamsMap

        }

    companion object {
        /**
         * after the time out
         */
        private const val TIME_OUT = 5
    }
}
