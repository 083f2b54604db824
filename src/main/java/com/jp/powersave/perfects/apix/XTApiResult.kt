package com.jp.powersave.perfects.apix

/**
 * @description
 * 接口返回数据形式
 */
data class XTApiResult<T>(val code: Int, val message: String, var data: T?) {

    @Throws(Exception::class)
    fun apiData(): T? {
        if (code != 200) {
            throw XTApiException(code, message)
        }
        return data
    }

}
