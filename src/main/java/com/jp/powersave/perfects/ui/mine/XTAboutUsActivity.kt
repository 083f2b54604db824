package com.jp.powersave.perfects.ui.mine

import android.os.Bundle

import com.blankj.utilcode.util.AppUtils
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.ui.base.XTBaseActivity
import com.jp.powersave.perfects.util.SJRxUtils
import com.jp.powersave.perfects.util.SJStatusBarUtil

import kotlinx.android.synthetic.main.zh_activity_about_us.*

/**
 * 关于我们：应用名与版本
 */
class XTAboutUsActivity : XTBaseActivity() {

    override fun setLayoutId(): Int {
        return R.layout.zh_activity_about_us
    }

    override fun initView(savedInstanceState: Bundle?) {
        SJStatusBarUtil.setPaddingSmart(this, rl_top)
        // Shows the version name of the installed package, prefixed with "V ".
        tv_version.text = "V " + AppUtils.getAppVersionName()
        SJRxUtils.doubleClick(iv_back, object : SJRxUtils.OnEvent {
            override fun onEventClick() {
                finish()
            }
        })
    }

    // Nothing to load; the page shows only static text and the version.
    override fun initData() {}
}
