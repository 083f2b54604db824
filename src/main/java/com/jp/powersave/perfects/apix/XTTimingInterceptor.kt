package com.jp.powersave.perfects.apix

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * 重新包装响应体的拦截器
 */
class XTTimingInterceptor(): Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val response: Response = chain.proceed(chain.request())

        val body = response.body
        val contentType = body?.contentType()
        val bodyStr = body?.string()

        return response.newBuilder().body(if (bodyStr != null) bodyStr.toResponseBody(contentType) else null).build()
    }
}
