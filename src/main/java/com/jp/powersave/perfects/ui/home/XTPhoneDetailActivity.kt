package com.jp.powersave.perfects.ui.home

import android.os.BatteryManager
import android.os.Build
import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.ui.base.XTBaseActivity
import com.jp.powersave.perfects.util.SJStatusBarUtil
import com.jp.powersave.perfects.vm.BatteryViewModel

import kotlinx.android.synthetic.main.zh_activity_phone_detail.*

/**
 * 手机详情：电池状态（随电池广播刷新）与设备信息
 */
class XTPhoneDetailActivity : XTBaseActivity() {
    override fun setLayoutId() = R.layout.zh_activity_phone_detail

    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        SJStatusBarUtil.setPaddingSmart(this, rl_top)
        SJStatusBarUtil.darkMode(this)
        iv_back.setOnClickListener { finish() }
        tv_brand.text = Build.BRAND
        tv_model.text = Build.MODEL
        tv_android.text = "Android ${Build.VERSION.RELEASE}"

        // The view model is scoped to this activity, so it outlives rotation and the observers
        // below attach to the same instance.
        val viewModel = ViewModelProviders.of(this)[BatteryViewModel::class.java]
        viewModel.batteryChangeEventMutableLiveData.observe(this, Observer {
            // The same percent drives both the ring and the bar.
            battery_power.progress = it.percent
            battery_bar.setProgress(it.percent)
            // Any status other than charging or full, including not charging and unknown, shows as
            // discharging.
            tv_status.text = when (it.status) {
                BatteryManager.BATTERY_STATUS_CHARGING -> "充电中"
                BatteryManager.BATTERY_STATUS_FULL -> "已充满"
                else -> "放电中"
            }
            tv_health.text = when (it.batteryHealth) {
                BatteryManager.BATTERY_HEALTH_GOOD -> "良好"
                BatteryManager.BATTERY_HEALTH_OVERHEAT -> "过热"
                BatteryManager.BATTERY_HEALTH_DEAD -> "没电"
                BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> "过电压"
                BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> "未知故障"
                BatteryManager.BATTERY_HEALTH_COLD -> "寒冷"
                else -> "未知"
            }
            tv_temp.text = "${it.batteryTem}°C"
            tv_voltage.text = it.batteryVoltage
            tv_technology.text = it.technology
        })
        viewModel.batteryConnectEventMutableLiveData.observe(this, Observer {
            // 充电时电量条播放充电动画
            if (it.isConnected) battery_bar.startAnim() else battery_bar.cloesAnim()
            // The plug type is read only while connected; any type other than USB or wireless, AC
            // included, shows as mains power.
            tv_plug.text = if (!it.isConnected) "未充电" else when (it.conncectType) {
                BatteryManager.BATTERY_PLUGGED_USB -> "USB"
                BatteryManager.BATTERY_PLUGGED_WIRELESS -> "无线充电"
                else -> "交流电源"
            }
        })
    }
}
