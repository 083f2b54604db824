package com.jp.powersave.perfects.config

import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import com.jp.powersave.perfects.app.XTMyApplication
import com.tencent.mmkv.MMKV

/**
 * The push switch (kept across starts), the charge-time estimate, and the battery temperature read live.
 */
class XTAConfig private constructor() {

    /**
     * Looked up on every use, not when the singleton is built.
     */
    private val kv: MMKV
        get() = MMKV.defaultMMKV()

    /** Push switch of the settings screen; on until the user turns it off. */
    var push: Boolean
        get() = kv.decodeBool(KEY_PUSH, true)
        set(value) {
            kv.encode(KEY_PUSH, value)
        }

    /**
     * In memory only, so it is 0 again after each process start.
     */
    var saveTime: Float = 0f

    /** Battery temperature in °C from the system's last battery status; 0 when there is none. */
    val tem: Float
        get() {
            // With a null receiver this only reads the sticky battery intent.
            val status = XTMyApplication.CONTEXT.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            // The extra is in tenths of a degree: 315 gives 31.5.
            return (status?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) ?: 0) / 10f
        }

    companion object {
        private const val KEY_PUSH = "config_push"
        private val instance = XTAConfig()

        fun getInstance(): XTAConfig = instance
    }
}
