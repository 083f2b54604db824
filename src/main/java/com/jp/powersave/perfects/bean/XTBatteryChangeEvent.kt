/*
 * Carries one battery reading as plain mutable fields; each starts at zero or null until set.
 */
package com.jp.powersave.perfects.bean

/**
 * 电池变化事件（BatteryViewModel 收到 ACTION_BATTERY_CHANGED 时发出）
 */
class XTBatteryChangeEvent {
    var percent: Int = 0
    var batteryHealth: Int = 0
    var status: Int = 0
    var batteryVoltage: String? = null
    var batteryTem: String? = null
    var technology: String? = null
    var batteryPercent: String? = null
}
