package com.jp.powersave.perfects.apix

/**
 * 自定义接口异常
 */
class XTApiException(var code: Int, override var message: String) : RuntimeException()
