/*
 * Holds whether a charger is connected plus some battery readings; connected defaults to false.
 */
package com.jp.powersave.perfects.bean

/**
 * 充电连接事件
 */
class XTBatteryConnectEvent(var connected: Boolean = false) {
    val isConnected get() = connected
    var conncectType: Int = 0
    var percent: Int = 0
    var batteryHealth: Int = 0
    var batteryTem: String? = null
}
