/*
 * Shows a finish screen with a back button and two buttons that lead to the charging history or
 * phone detail screen. Each button hands its navigation to loadGGIn. The block started there opens
 * the target activity with request code 888 and then finishes this one.
 */
package com.jp.powersave.perfects.ui.home

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.gyf.immersionbar.ImmersionBar
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.ext.loadGGIn
import com.jp.powersave.perfects.ui.base.XTBaseActivity
import com.jp.powersave.perfects.util.SJRxUtils
import com.jp.powersave.perfects.util.SJStatusBarUtil

class XTOptFinishActivity : XTBaseActivity() {

    override fun setLayoutId(): Int {
        return R.layout.zh_activity_opt_finish
    }

    override fun initImmersionBar() {
        super.initImmersionBar()
        // Status bar text and icons are set light rather than dark.
        ImmersionBar.with(this)
            .statusBarDarkFont(false)
            .init()
    }

    override fun initView(savedInstanceState: Bundle?) {
        SJStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_com_title))
        findViewById<ImageView>(R.id.iv_com_back).setOnClickListener {
            finish()
        }

        loadGGN()

        SJRxUtils.doubleClick(findViewById<TextView>(R.id.tv_history), object : SJRxUtils.OnEvent {
            override fun onEventClick() {
                loadGGIn(this@XTOptFinishActivity) {

                    startActivityForResult(
                        Intent(this@XTOptFinishActivity, XTChargingHistoryActivity::class.java),
                        888
                    )
                    // Finishing right after the launch removes this screen from the back stack, so
                    // Back from the history screen does not land here.
                    finish()
                }

            }

        })

        SJRxUtils.doubleClick(findViewById<TextView>(R.id.tv_detail), object : SJRxUtils.OnEvent {
            override fun onEventClick() {
                loadGGIn (this@XTOptFinishActivity) {

                    startActivityForResult(
                        Intent(this@XTOptFinishActivity, XTPhoneDetailActivity::class.java),
                        888
                    )
                    // Same pattern as the history button: the detail screen replaces this one
                    // rather than stacking on top of it.
                    finish()
                }
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == 888) {
            loadGGN()
        }
    }

    private fun loadGGN() {

    }

    override fun initData() {

    }

}
