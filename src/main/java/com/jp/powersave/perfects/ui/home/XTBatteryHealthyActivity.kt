/*
 * Shows live battery status from two LiveData streams of BatteryViewModel, both observed with this
 * activity as lifecycle owner. The connect stream stores isConnected and switches the charging
 * wording. The change stream stores percent and refreshes health, charge count, voltage,
 * temperature and current. The two observers share percent and isConnected, so each label reflects
 * whichever event came last. A connect event that arrives before any change event shows -1%.
 */
package com.jp.powersave.perfects.ui.home

import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.ui.base.XTBaseActivity
import com.jp.powersave.perfects.util.SJMmkvUtil
import com.jp.powersave.perfects.util.SJStatusBarUtil
import com.jp.powersave.perfects.vm.BatteryViewModel

import kotlin.math.abs

import kotlinx.android.synthetic.main.zh_activity_battery_healthy.*

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.imageResource

class XTBatteryHealthyActivity : XTBaseActivity() {
    override fun initData() {

    }

    /**
     * -1 marks the percent as not yet known, so the first change event passes the equality guard
     * unless it also reports -1.
     */
    private var percent = -1
    private var isConnected = false
    override fun initView(savedInstanceState: Bundle?) {
        SJStatusBarUtil.setPaddingSmart(
            this, rl_top
        )
        SJStatusBarUtil.darkMode(this)
        val batteryViewModel =
            ViewModelProviders.of(this).get(BatteryViewModel::class.java)
        batteryViewModel.batteryConnectEventMutableLiveData.observe(this, Observer {
            // Stored so the change observer can pick the right charging or discharging wording
            // when it rewrites the percent label.
            isConnected = it.isConnected
            if (it.isConnected) {
                // This uses the last percent stored by the change observer, which also rewrites
                // the label when the percent moves.
                tv_percent.text = "正在充电：${percent}%"
                tv_charging_way.text = "充电中"
            } else {
                tv_percent.text = "正在放电：${percent}%"
                tv_charging_way.text = "放电中"
            }
        })
        batteryViewModel.batteryChangeEventMutableLiveData.observe(this, Observer {
            // Updates are skipped while the percent stays the same, so the percent label, health,
            // voltage, temperature and current refresh only when the percent moves.
            if (percent != it.percent) {
                percent = it.percent
                tv_percent.text = "${if (isConnected) "正在充电" else "正在放电"}：${percent}%"
                // Only GOOD earns the top rating and COLD the second, both with the normal
                // drawable and icon. Every other health constant, including unknown, falls to the
                // lowest rating with the red drawable and icon.
                if (it.batteryHealth == BatteryManager.BATTERY_HEALTH_GOOD) {
                    tv_health.text = "优秀"
                    tv_healthy_state.text = "优秀"
                    ll_health.backgroundResource = R.drawable.shape_primary_r8
                    iv_healthy.imageResource = R.mipmap.iv_battery_healthy_zan
                } else if (it.batteryHealth == BatteryManager.BATTERY_HEALTH_COLD) {
                    tv_health.text = "良好"
                    tv_healthy_state.text = "良好"
                    ll_health.backgroundResource = R.drawable.shape_primary_r8
                    iv_healthy.imageResource = R.mipmap.iv_battery_healthy_zan
                } else {
                    tv_health.text = "较差"
                    tv_healthy_state.text = "较差"
                    ll_health.backgroundResource = R.drawable.shape_healthy_red
                    iv_healthy.imageResource = R.mipmap.iv_battery_healthy_zan_red
                }
                // The count is read on every refresh under the key open_power_charging_count, so a
                // newly stored value appears only when the percent next moves.
                tv_charging_count.text = "${SJMmkvUtil.getInt("open_power_charging_count")}次"
                tv_voltage.text = it.batteryVoltage
                tv_temp.text = "${it.batteryTem}°C"

                val batteryManager = getSystemService(BATTERY_SERVICE) as BatteryManager?
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Current is reported in microamperes
                    val current =
                        batteryManager!!.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW)
                    // Long division truncates before abs, and abs drops the sign so charging and
                    // discharging both read positive. For example, -1234567 becomes -1234 and
                    // shows 1234mA.
                    tv_electricity.text = "${abs(current / 1000)}mA"
                }

            }
        })
        // The back icon only closes this screen.
        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@XTBatteryHealthyActivity.finish()
            }

        })
    }

    override fun setLayoutId(): Int {
        return R.layout.zh_activity_battery_healthy
    }

}
