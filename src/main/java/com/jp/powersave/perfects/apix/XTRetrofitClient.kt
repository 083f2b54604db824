package com.jp.powersave.perfects.apix

import com.jp.powersave.perfects.ext.XTCookieClass
import okhttp3.OkHttpClient

class XTRetrofitClient (hostType: Int) : XTBaseRetrofitClient() {

    //定义一个service
    val service: XTApiService by lazy {
        getService(XTApiService::class.java, hostType)
    }

    override fun handleBuilder(builder: OkHttpClient.Builder) {
        //控制cookie
        builder.cookieJar(XTCookieClass.cookieJar)
    }
}
