/*
 * Listens for battery and power broadcasts while the view model lives and turns them into LiveData
 * events. The receiver is registered on the application in init and unregistered in onCleared. A
 * battery-changed broadcast posts a full change event and a connect event. Power-connected posts a
 * connect event with the plug type and true on chargeEventLiveData, and power-disconnected posts a
 * disconnected event. The level percentage from the last battery-changed broadcast is kept in
 * percent and reused by the power-connected event, which does not read the level from its own
 * intent.
 */
package com.jp.powersave.perfects.vm

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.jp.powersave.perfects.bean.XTBatteryChangeEvent
import com.jp.powersave.perfects.bean.XTBatteryConnectEvent

import java.text.DecimalFormat

class BatteryViewModel(private val mApp: Application) : AndroidViewModel(mApp) {

    /**
     * Stays 0 until the first battery-changed broadcast arrives, so a power-connected event before
     * that reports 0.
     */
    private var percent = 0
    private val batteryBrodcastReceiver: BatteryBrodcastReceiver
    val batteryChangeEventMutableLiveData: MutableLiveData<XTBatteryChangeEvent>
    val batteryConnectEventMutableLiveData: MutableLiveData<XTBatteryConnectEvent>
    val chargeEventLiveData: MutableLiveData<Boolean>

    init {
        batteryBrodcastReceiver = BatteryBrodcastReceiver()
        batteryChangeEventMutableLiveData = MutableLiveData()
        batteryConnectEventMutableLiveData = MutableLiveData()
        chargeEventLiveData = MutableLiveData()
        // Battery-changed is a sticky broadcast, so the last one is delivered to this receiver
        // right after registration and fills percent early.
        registerReceiver(mApp)
    }

    private fun registerReceiver(application: Application) {
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED)
        intentFilter.addAction(Intent.ACTION_BATTERY_LOW)
        intentFilter.addAction(Intent.ACTION_BATTERY_OKAY)
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED)
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED)
        application.registerReceiver(batteryBrodcastReceiver, intentFilter)
    }

    override fun onCleared() {
        super.onCleared()
        try {
            // Exceptions are swallowed, so a receiver that is no longer registered does not break
            // clearing.
            mApp.unregisterReceiver(batteryBrodcastReceiver)
        } catch (e: Exception) {
        }

    }

    inner class BatteryBrodcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            when (action) {
                Intent.ACTION_BATTERY_CHANGED -> {

                    val event = XTBatteryChangeEvent()

                    val df = DecimalFormat("#0.0")
                    val v = intent.getIntExtra("voltage", 0)
                    // Voltage comes in millivolts; 4123 becomes 4.123, formats as "4.1" and is
                    // stored as "4.1V".
                    val batteryV = df.format(v / 1000.00)
                    event.batteryVoltage = "${batteryV}V"
                    val technology = intent.getStringExtra("technology")
                    Log.d("BatteryState", "technology=" + technology)
                    event.technology = technology

                    val temperature = intent.getIntExtra("temperature", 0)
                    Log.d("BatteryState", "temperature=$temperature")
                    // Temperature is in tenths of a degree and integer division truncates, so 312
                    // becomes "31".
                    val batteryTem = "" + (temperature / 10).toString()
                    event.batteryTem = batteryTem

                    val status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN)
                    event.status = status
                    Log.d("BatteryState", "status=$status")

                    val level = intent.getIntExtra("level", 0)

                    Log.d("BatteryState", "level=$level")
                    val scale = intent.getIntExtra("scale", 0)
                    Log.d("BatteryState", "scale=$scale")
                    // Level 45 of scale 100 gives 45, and 3 of 4 gives 75. With scale 0 the float
                    // division is NaN or infinite, which toInt maps to 0 or Int.MAX_VALUE.
                    val levelPercent = (level.toFloat() / scale * 100).toInt()
                    percent = levelPercent
                    Log.d("BatteryState", "levelPercent=$levelPercent%")

                    event.percent = levelPercent
                    event.batteryPercent = "$levelPercent%"

                    // BatteryManager health 1：未知 2：良好 3：过热 4：没电 5：过电压 6：未知故障 7：寒冷
                    val health = intent.getIntExtra("health", BatteryManager.BATTERY_HEALTH_UNKNOWN)
                    event.batteryHealth = health
                    // The raw health code is already stored on the event; this when only logs, and
                    // codes not listed fall through silently.
                    when (health) {
                        BatteryManager.BATTERY_HEALTH_GOOD -> Log.d("BatteryState", "BATTERY_HEALTH_GOOD")
                        BatteryManager.BATTERY_HEALTH_OVERHEAT -> Log.d("BatteryState", "BATTERY_HEALTH_OVERHEAT")
                        BatteryManager.BATTERY_HEALTH_DEAD -> Log.d("BatteryState", "BATTERY_HEALTH_DEAD")
                        BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> Log.d("BatteryState", "BATTERY_HEALTH_OVER_VOLTAGE")
                        BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> Log.d("BatteryState", "BATTERY_HEALTH_UNSPECIFIED_FAILURE")
                        BatteryManager.BATTERY_HEALTH_COLD -> Log.d("BatteryState", "BATTERY_HEALTH_COLD")
                        else -> {
                        }
                    }

                    // postValue hands the value to the main thread; if two values are posted
                    // before it runs, observers see only the last, which matters for the connect
                    // LiveData fed from both this branch and power-connected.
                    batteryChangeEventMutableLiveData.postValue(event)

                    val conEvent = XTBatteryConnectEvent()
                    // A full battery counts as connected as well as a charging one. conncectType
                    // is always AC here, unlike the plugged value used on power connect.
                    val isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL)
                    conEvent.connected = isCharging
                    conEvent.conncectType = BatteryManager.BATTERY_PLUGGED_AC
                    conEvent.percent = percent
                    conEvent.batteryHealth = health
                    conEvent.batteryTem = batteryTem

                    batteryConnectEventMutableLiveData.postValue(conEvent)
                }
                "android.net.conn.CONNECTIVITY_CHANGE" -> Log.d("ConnectivityManager", "receiver")
                Intent.ACTION_BATTERY_OKAY -> Log.d("BatteryState", "ACTION_BATTERY_OKAY")
                Intent.ACTION_BATTERY_LOW -> Log.d("BatteryState", "ACTION_BATTERY_LOW")
                Intent.ACTION_POWER_CONNECTED -> {
                    Log.d("BatteryState", "ACTION_POWER_CONNECTED")
                    // The plugged value is passed on as conncectType. It defaults to AC when the
                    // extra is absent.
                    val chargePlug = intent.getIntExtra("plugged", BatteryManager.BATTERY_PLUGGED_AC)
                    when (chargePlug) {
                        BatteryManager.BATTERY_PLUGGED_AC -> Log.d("BatteryState", "充电方式=BATTERY_PLUGGED_AC")
                        BatteryManager.BATTERY_PLUGGED_USB -> Log.d("BatteryState", "充电方式=BATTERY_PLUGGED_USB")
                        BatteryManager.BATTERY_PLUGGED_WIRELESS -> Log.d("BatteryState", "充电方式=BATTERY_PLUGGED_WIRELESS")
                        else -> {
                        }
                    }
                    // Health and temperature come from this intent, not from the last
                    // battery-changed event, with the same truncation to whole degrees.
                    val healt = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN)
                    val temperatures = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)
                    val batteryTem = "" + (temperatures / 10).toString()
                    val batteryConEvent = XTBatteryConnectEvent()
                    batteryConEvent.connected = true
                    batteryConEvent.conncectType = chargePlug
                    batteryConEvent.percent = percent
                    batteryConEvent.batteryHealth = healt
                    batteryConEvent.batteryTem = batteryTem
                    batteryConnectEventMutableLiveData.postValue(batteryConEvent)
                    // This class only ever posts true here, once for each power-connected
                    // broadcast.
                    chargeEventLiveData.postValue(true)
                }
                Intent.ACTION_POWER_DISCONNECTED -> {
                    Log.d("BatteryState", "ACTION_POWER_DISCONNECTED")
                    // Built from false alone; percent, health and temperature are not set here.
                    batteryConnectEventMutableLiveData.postValue(XTBatteryConnectEvent(false))
                }
                Intent.ACTION_POWER_USAGE_SUMMARY -> Log.d("BatteryState", "ACTION_POWER_USAGE_SUMMARY")
            }
        }
    }
}
