package com.jp.powersave.perfects.apix

/**
 * 网络请求的地址
 */
const val newUrl = "https://app-api.powersave.example/"
const val debugUrl = "https://t-app-api.powersave.example/"

/**
 * debug和opera控制
 */
const val IS_DEBUG = false

/**
 * 新接口地址
 */
const val JISU_URL = 2
const val BaseJiSuUrl = "https://api.jisuapi.com/"

/**
 * 视频接口
 */
const val VIDEO_URL = 3
const val BaseVideoUrl = "https://api.kuyinyun.com/"

/**
 * 新接口调用
 */
const val NEW_URL = 1

fun getHost(hostType: Int): String {
    System.getProperty("api.host")?.let { return it }
    lateinit var host: String
    when (hostType) {
        NEW_URL -> host = if (IS_DEBUG) debugUrl else newUrl
        JISU_URL -> host = BaseJiSuUrl
        VIDEO_URL -> host = BaseVideoUrl
    }
    return host
}
