/*
 * Supplies only the zh_activity_manage_space layout to XTBaseActivity; its initView and initData
 * hooks do nothing.
 */
package com.jp.powersave.perfects.ui

import android.os.Bundle

import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.ui.base.XTBaseActivity

class XTManageSpaceActivity : XTBaseActivity() {
    override fun initData() {
    }

    override fun setLayoutId(): Int {
        return R.layout.zh_activity_manage_space
    }

    override fun initView(savedInstanceState: Bundle?) {

    }
}
