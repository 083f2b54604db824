/*
 * Shows the current battery level with an estimated time to full or remaining use, plus a calendar
 * of the current month. Two LiveData observers from BatteryViewModel share the percent and
 * isConnected fields. Level events update percent and the battery widget. Connect events read
 * percent to choose the estimate text. The calendar is built once in initView from today's date:
 * blank cells are padded so day 1 falls under its weekday, and a header counts history entries
 * dated in this month.
 */
package com.jp.powersave.perfects.ui.home

import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager

import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.adapter.XTChargingHistoryAdapter
import com.jp.powersave.perfects.bean.XTBatteryChangeEvent
import com.jp.powersave.perfects.bean.XTBatteryConnectEvent
import com.jp.powersave.perfects.ui.base.XTBaseActivity
import com.jp.powersave.perfects.util.SJChargingHistoryUtils
import com.jp.powersave.perfects.util.SJStatusBarUtil
import com.jp.powersave.perfects.vm.BatteryViewModel

import kotlinx.android.synthetic.main.zh_activity_charging_history.*

import java.util.Calendar
import java.util.Date

import kotlin.math.abs

class XTChargingHistoryActivity : XTBaseActivity() {


    private var isConnected: Boolean = false
    /**
     * -1 means no level event has arrived yet; the connect observer formats whatever value is
     * stored here at that moment.
     */
    private var percent: Int = -1

    override fun setLayoutId() = R.layout.zh_activity_charging_history

    override fun initData() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        SJStatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_top))
        SJStatusBarUtil.darkMode(this)

        val viewModel = ViewModelProviders.of(this)[BatteryViewModel::class.java]
        viewModel.batteryConnectEventMutableLiveData.observe(this,
            object : Observer<XTBatteryConnectEvent> {
                override fun onChanged(t: XTBatteryConnectEvent) {
                    isConnected = t.isConnected
                    if (isConnected) {
                        if (percent == 100) {
                            tv_time.text = "已充满"
                        } else {
                            // The estimate counts 10 minutes per percent: charging at 40% gives
                            // (100 − 40) × 10 / 60 = 10.0 hours, shown as "10小时0分钟".
                            tv_time.text = "预计需要" + getTime((100 - percent) * 10.0f / 60) + "充满"
                        }
                    } else {
                        if (percent == 100) {
                            tv_time.text = "已充满"
                        } else {
                            // Discharging at 33% gives 33 × 10 / 60 = 5.5 hours, shown as
                            // "5小时30分钟".
                            tv_time.text = "预计可用" + getTime(percent * 10.0f / 60)
                        }
                    }
                }
            })
        viewModel.batteryChangeEventMutableLiveData.observe(this,
            object : Observer<XTBatteryChangeEvent> {
                override fun onChanged(t: XTBatteryChangeEvent) {
                    // Only a changed percent refreshes the label and battery3, so repeated events
                    // at the same level cause no redraw.
                    if (percent != t.percent) {
                        percent = t.percent
                        tv_percent.text = "$percent%"
                        battery3.setProgress(percent)
                    }
                }
            })

        iv_back.setOnClickListener {
            finish()
        }
        recycle_view.layoutManager = GridLayoutManager(this, 7)
        val adapter = XTChargingHistoryAdapter()
        recycle_view.adapter = adapter
        val calendar: Calendar = Calendar.getInstance()
        calendar.time = Date()
        val month: Int = calendar.get(Calendar.MONTH)
        val thisMonth = SJChargingHistoryUtils.toFString(calendar.time, "yyyyMM")
        // Counts history entries whose yyyyMM text equals the current month's; Calendar.MONTH is
        // zero-based, so month index 2 shows as "3月".
        tv_month.text = (month + 1).toString() + "月健康充电" + SJChargingHistoryUtils.getHistorys().count { SJChargingHistoryUtils.toFString(it, "yyyyMM") == thisMonth } + "天"

        val monthDay: Int = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        // monthDay is read first; after moving to the 1st, DAY_OF_WEEK gives 1 for Sunday up to 7
        // for Saturday.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH))
        val weekDay: Int = calendar.get(Calendar.DAY_OF_WEEK)

        // Empty cells (-1) before the first day of the month, then the days themselves
        val list = mutableListOf<Int>()
        // Skipping i = 0 adds weekDay − 1 blanks: if the 1st is a Wednesday (4), three -1 cells
        // put day 1 in the fourth of seven columns, a Sunday-first week.
        for (i in 0..weekDay - 1) {
            if (i > 0) {
                list.add(-1)
            }
        }
        for (i in 1..monthDay) {
            list.add(i)
        }
        adapter.setNewInstance(list)
    }

    /**
     * Splits fractional hours by truncation: 5.5 gives hour 5 and minute 30. abs prints a negative
     * input such as -0.25 as "0小时15分钟".
     */
    private fun getTime(l: Float): String {
        val hour = l.toInt()//得到小时
        val minute = ((l - hour) * 60).toInt()//得到分钟
        return "${abs(hour)}小时${abs(minute)}分钟"
    }
}
