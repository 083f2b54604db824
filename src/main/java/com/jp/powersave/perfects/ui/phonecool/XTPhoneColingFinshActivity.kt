/*
 * Shows the cooling result screen, with its text chosen by the type extra. Type 0 hides the tip
 * and shows a fixed message and image. Any other type waits for battery change events from
 * BatteryViewModel and, on each one, writes a cooling amount picked at random from the tem value
 * in XTAConfig.
 */
package com.jp.powersave.perfects.ui.phonecool

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.bean.XTBatteryChangeEvent
import com.jp.powersave.perfects.config.XTAConfig
import com.jp.powersave.perfects.ui.base.XTBaseActivity
import com.jp.powersave.perfects.util.SJStatusBarUtil
import com.jp.powersave.perfects.vm.BatteryViewModel
import java.util.Random

class XTPhoneColingFinshActivity : XTBaseActivity() {
    override fun setLayoutId(): Int = R.layout.zh_activity_phone_coling_finish

    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        SJStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        if (intent.getIntExtra("type", 0) == 0) {
            findViewById<TextView>(R.id.tv_tip).visibility = View.GONE
            findViewById<TextView>(R.id.tv_tem).text = "无可优化项目，稍后再来吧～"
            findViewById<ImageView>(R.id.iv_tip).setImageResource(R.mipmap.iv_coling_finish_one)
        }
        val viewModel = ViewModelProviders.of(this).get(
            BatteryViewModel::class.java
        )
        // Until the first event arrives, a nonzero type leaves the temperature text unset by this
        // code.
        viewModel.batteryChangeEventMutableLiveData.observe(this, Observer<XTBatteryChangeEvent> {
            if (intent.getIntExtra("type", 0) != 0) {
                var m = 0
                // A tem of 35 gives 1 or 2, a tem of 45 gives 4 or 5, and anything below 30 leaves
                // 0; a new number is drawn on every event, so the text can change.
                if (XTAConfig.getInstance().tem.toInt() in 30..40) {
                    m = Random().nextInt(2) + 1
                } else if (XTAConfig.getInstance().tem.toInt() > 40) {
                    m = Random().nextInt(2) + 4
                }
                findViewById<TextView>(R.id.tv_tem).text = "成功降温${m}°C"
            }
        })
    }
}
