/*
 * Shows a battery-life warning with two exits: the back icon closes it, and tv_jiance, routed
 * through SJRxUtils.doubleClick, opens XTBatteryHealthyActivity.
 */
package com.jp.powersave.perfects.ui.home

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.talrevo.base.yuts.YMmkvUtils
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.ui.base.XTBaseActivity
import com.jp.powersave.perfects.util.SJRxUtils
import com.jp.powersave.perfects.util.SJStatusBarUtil

import kotlinx.android.synthetic.main.zh_activity_battery_life_warn.*

class XTBatteryLifeWarnActivity : XTBaseActivity() {
    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Sets the isFirst flag to true on every view setup, whatever value it held before.
        YMmkvUtils.set("isFirst", true)
        SJStatusBarUtil.setPaddingSmart(
            this, rl_top
        )
        SJStatusBarUtil.darkMode(this)
        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@XTBatteryLifeWarnActivity.finish()
            }

        })
        SJRxUtils.doubleClick(tv_jiance, object : SJRxUtils.OnEvent {
            override fun onEventClick() {
                this@XTBatteryLifeWarnActivity.startActivity(
                    Intent(
                        this@XTBatteryLifeWarnActivity,
                        XTBatteryHealthyActivity::class.java
                    )
                )
                // Finishing right after the start removes this screen from the back stack, so
                // pressing back on the health screen does not return here.
                this@XTBatteryLifeWarnActivity.finish()
            }
        })

    }

    override fun setLayoutId(): Int {
        return R.layout.zh_activity_battery_life_warn
    }

}
