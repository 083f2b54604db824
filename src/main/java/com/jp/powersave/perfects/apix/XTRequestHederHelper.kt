package com.jp.powersave.perfects.apix

import okhttp3.Request

object XTRequestHederHelper {

    /**
     * A builder of the request with every common param set as a header.
     */
    fun getCommonHeders(request: Request, headMap: Map<String, Any>): Request.Builder {
        val builder = request.newBuilder()
        for ((key, value) in headMap) {
            // header() replaces any earlier value of that name, so the map's value wins over the
            // request's own.
            builder.header(key, value.toString())
        }
        return builder
    }
}
