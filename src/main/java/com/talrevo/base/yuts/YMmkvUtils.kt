/*
 * Stores and reads the base library's boolean and int flags in MMKV's default instance; getInt
 * returns def for any key that was never written.
 */
package com.talrevo.base.yuts

import com.tencent.mmkv.MMKV

/**
 * The base library's flags, on MMKV's default instance.
 */
object YMmkvUtils {

    @JvmStatic
    fun set(key: String, value: Boolean) {
        MMKV.defaultMMKV().encode(key, value)
    }

    @JvmStatic
    fun set(key: String, value: Int) {
        MMKV.defaultMMKV().encode(key, value)
    }

    @JvmStatic
    fun getInt(key: String, def: Int): Int = MMKV.defaultMMKV().decodeInt(key, def)
}
