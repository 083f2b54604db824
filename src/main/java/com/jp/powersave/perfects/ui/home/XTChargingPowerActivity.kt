/*
 * Charging screen that stays open while a charger is connected, showing the level, a battery icon
 * chosen by level band and the estimated time to full. Each initView run bumps a persisted open
 * counter in MMKV, then subscribes to BatteryViewModel. A disconnect event closes the screen, and
 * each level event refreshes the views and records the time and percent through
 * SJChargingHistoryUtils.updateHistory. The back arrow, the back key and unplugging all set result
 * code 401 before finishing, so the caller gets the same code however the screen closes.
 */
package com.jp.powersave.perfects.ui.home

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.bean.XTBatteryChangeEvent
import com.jp.powersave.perfects.bean.XTBatteryConnectEvent
import com.jp.powersave.perfects.config.XTAConfig
import com.jp.powersave.perfects.ui.base.XTBaseActivity
import com.jp.powersave.perfects.util.SJChargingHistoryUtils
import com.jp.powersave.perfects.util.SJMmkvUtil
import com.jp.powersave.perfects.util.SJStatusBarUtil
import com.jp.powersave.perfects.vm.BatteryViewModel

import kotlinx.android.synthetic.main.zh_activity_charging_power.*

import kotlin.math.abs

class XTChargingPowerActivity : XTBaseActivity() {
    override fun setLayoutId() = R.layout.zh_activity_charging_power

    override fun initData() {

    }

    override fun initView(savedInstanceState: Bundle?) {

        iv_back.setOnClickListener {
            setResult(401,Intent())
            finish()
        }
        SJStatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_battery))

        // Reads the stored value, adds one and writes it back, so the count grows by one each time
        // initView runs.
        SJMmkvUtil.set("open_power_charging_count",SJMmkvUtil.getInt("open_power_charging_count")+1)

        val viewModel = ViewModelProviders.of(this)[BatteryViewModel::class.java]

        viewModel.batteryConnectEventMutableLiveData.observe(this,
            object : Observer<XTBatteryConnectEvent> {
                override fun onChanged(t: XTBatteryConnectEvent) {
                    // Only disconnection is acted on; events with isConnected true leave the
                    // screen as it is.
                    if (!t.isConnected) {
                        setResult(401,Intent())
                        finish()
                    }
                }
            })

        viewModel.batteryChangeEventMutableLiveData.observe(this,
            object : Observer<XTBatteryChangeEvent> {
                override fun onChanged(t: XTBatteryChangeEvent) {
                    var percent: Int = t.percent
                    tv_electricity.text = "${t.percent}%"
                    main_wp.setValue(t.percent)
                    main_wp.setMaxValue(100f)

                    // Bands: 0–4 ic_battery, 5–20 ic_battery_one, 21–50 ic_battery_two, 51–95
                    // ic_battery_three, above 95 ic_battery_four. A negative percent matches no
                    // branch and keeps the previous icon.
                    if (percent >= 0 && percent < 5) {
                        iv_electricity.setImageResource(R.mipmap.ic_battery)
                    } else if (percent >= 5 && percent <= 20) {
                        iv_electricity.setImageResource(R.mipmap.ic_battery_one)
                    } else if (percent > 20 && percent <= 50) {
                        iv_electricity.setImageResource(R.mipmap.ic_battery_two)
                    } else if (percent > 50 && percent <= 95) {
                        iv_electricity.setImageResource(R.mipmap.ic_battery_three)
                    } else if (percent > 95) {
                        iv_electricity.setImageResource(R.mipmap.ic_battery_four)
                    }

                    if (percent != 100) {
                        // Uses 10 minutes per percent: at 40%, (100 − 40) × 10 / 60 = 10.0 hours
                        // gives "10小时0分钟". Type 0 leaves XTAConfig.saveTime untouched.
                        val builder = SpannableString(getTime((100 - percent) * 10.0f / 60,0))
                        // The two spans shrink the unit labels "小时" and "分钟" to 14dp and leave the
                        // numbers at the view's own size. The end index adds one because setSpan's
                        // end is exclusive.
                        builder.setSpan(
                            AbsoluteSizeSpan(
                                14,
                                true
                            ), builder.indexOf("小"), builder.indexOf("时") + 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        builder.setSpan(
                            AbsoluteSizeSpan(
                                14,
                                true
                            ), builder.indexOf("分"), builder.indexOf("钟") + 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        tv_available_time.text = builder
                        tv_available_time.visibility = View.VISIBLE
                        tv_tip.text = "充电预估"
                    } else {
                        tv_available_time.visibility = View.GONE
                        tv_tip.text = "已充满"
                    }
                    // Runs on every level event, including repeats of the same percent, with the
                    // current wall-clock time.
                    SJChargingHistoryUtils.updateHistory(System.currentTimeMillis(), t.percent)

                }
            })

    }

    /**
     * Truncates hours and minutes and drops signs with abs. With type 1 the raw hour value is also
     * stored in XTAConfig.saveTime before formatting.
     */
    private fun getTime(l: Float,type:Int): String {
        val hour = l.toInt()//得到小时
        val minute = ((l - hour) * 60).toInt()//得到分钟
        if (type==1){
            XTAConfig.getInstance().saveTime = l
        }
        return "${abs(hour)}小时${abs(minute)}分钟"
    }

    override fun onBackPressed() {
        // setResult runs before finish so that code 401 reaches the caller.
        setResult(401,Intent())
        finish()
        super.onBackPressed()
    }
}
