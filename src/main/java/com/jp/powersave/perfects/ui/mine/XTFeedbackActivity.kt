package com.jp.powersave.perfects.ui.mine

import android.os.Bundle

import androidx.lifecycle.Observer

import com.blankj.utilcode.util.ToastUtils
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.bean.XTFeedbackBean
import com.jp.powersave.perfects.ui.base.XTBaseActivity
import com.jp.powersave.perfects.util.SJRxUtils
import com.jp.powersave.perfects.util.SJStatusBarUtil
import com.jp.powersave.perfects.vm.FeedbackViewModel

import kotlinx.android.synthetic.main.zh_activity_feedback.*

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * 意见反馈：内容必填，联系方式选填，提交成功后提示并关闭
 */
class XTFeedbackActivity : XTBaseActivity() {

    /**
     * Koin supplies the view model together with what it depends on.
     */
    private val feedbackViewModel: FeedbackViewModel by viewModel()

    override fun setLayoutId(): Int {
        return R.layout.zh_activity_feedback
    }

    override fun initView(savedInstanceState: Bundle?) {
        SJStatusBarUtil.setPaddingSmart(this, rl_top)
        SJRxUtils.doubleClick(iv_back, object : SJRxUtils.OnEvent {
            override fun onEventClick() {
                finish()
            }
        })
        SJRxUtils.doubleClick(tv_submit, object : SJRxUtils.OnEvent {
            override fun onEventClick() {
                val content = et_content.text.toString().trim()
                // The text is trimmed, so input of only spaces counts as empty and nothing is
                // sent.
                if (content.isEmpty()) {
                    ToastUtils.showShort("请输入反馈内容")
                    return
                }
                // The contact is optional and may go out as an empty string.
                feedbackViewModel.getFeedback(XTFeedbackBean(content, et_contact.text.toString().trim()))
            }
        })
        // Every emitted value is taken as success; the observer never looks at its content.
        feedbackViewModel.feedback.observe(this, Observer {
            ToastUtils.showShort("提交成功，感谢您的反馈")
            finish()
        })
    }

    override fun initData() {}
}
