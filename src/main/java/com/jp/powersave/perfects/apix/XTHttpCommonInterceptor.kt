package com.jp.powersave.perfects.apix

import com.jp.powersave.perfects.apix.XTRequestHederHelper
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject

/**
 * 添加公共请求头的拦截器
 */
class XTHttpCommonInterceptor(private val headMap: () -> Map<String, Any>): Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        //添加公共请求头
        val builder: Request.Builder = XTRequestHederHelper.getCommonHeders(request, headMap())
        var response: Response = chain.proceed(builder.build())
        response?.let {
            var resBody: String? = ""

            val body =  it.body
            body?.let {
                resBody = it.string()

                try {
                    JSONObject(resBody)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            return it.newBuilder().body(ResponseBody.create(null, resBody!!)).build()
        }

        return response
    }

    companion object {
        private val TAG = "okhttp"
    }
}
