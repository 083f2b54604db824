package com.jp.powersave.perfects.util

import com.tencent.mmkv.MMKV

/**
 * The app's key-value store on MMKV's default instance. Unset keys read as "", 0, 0L and false.
 */
object SJMmkvUtil {

    private val kv: MMKV
        get() = MMKV.defaultMMKV()

    fun set(key: String, value: String?) {
        kv.encode(key, value)
    }

    fun set(key: String, value: Int) {
        kv.encode(key, value)
    }

    fun set(key: String, value: Long) {
        kv.encode(key, value)
    }

    fun set(key: String, value: Boolean) {
        kv.encode(key, value)
    }

    fun getString(key: String): String = kv.decodeString(key, "") ?: ""

    fun getInt(key: String): Int = kv.decodeInt(key, 0)

    fun getLong(key: String): Long = kv.decodeLong(key, 0L)

    fun getBoolean(key: String): Boolean = kv.decodeBool(key, false)
}
