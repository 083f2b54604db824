/*
 * Runs a timed three-item check. A tap on tv_start, routed through SJRxUtils.doubleClick, either
 * shows a busy toast or calls startTest. startTest resets the three rows and starts a one-second
 * interval stream. That stream marks the rows done and finally restores the button caption. The
 * subscription is kept in the disposable field and disposed in onDestroyView.
 */
package com.jp.powersave.perfects.ui.home

import android.view.View

import com.blankj.utilcode.util.ToastUtils
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.ui.base.XTBaseFragment
import com.jp.powersave.perfects.util.SJRxUtils
import com.jp.powersave.perfects.util.SJStatusBarUtil
import com.umeng.analytics.MobclickAgent

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.cl_fragment_safe_speed.*

class SafeSpeedFreagment : XTBaseFragment() {
    override fun setLayoutResId(): Int {
        return R.layout.cl_fragment_safe_speed
    }

    override fun initView() {
        MobclickAgent.onEvent(requireActivity(), "aqtest")
        SJStatusBarUtil.setPaddingSmart(requireActivity(), rl_main_top)
        SJRxUtils.doubleClick(tv_start, object : SJRxUtils.OnEvent {
            override fun onEventClick() {
                // The caption doubles as the run state. startTest sets it to the in-progress text,
                // so only the two idle captions start a run. A tap mid-run therefore cannot start
                // a second interval that would replace the one held in disposable.
                if (tv_start.text.toString() != "开始检测" && tv_start.text.toString() != "再次检测") {
                    ToastUtils.showShort("正在检测中...")
                } else {
                    startTest()
                }

            }

        })
        loadNative()

    }

    // The reset comes first because a repeat run begins from the finished state, where every row
    // shows its done icon and no spinner.
    private fun startTest() {
        tv_start.text = "检测中"
        tv_progress_name_1.text = "待检查"
        tv_progress_name_2.text = "待检查"
        tv_progress_name_3.text = "待检查"
        iv_progress_complate_1.visibility = View.GONE
        iv_progress_complate_2.visibility = View.GONE
        iv_progress_complate_3.visibility = View.GONE
        progressbar_1.visibility = View.VISIBLE
        progressbar_2.visibility = View.VISIBLE
        progressbar_3.visibility = View.VISIBLE

        // Ticks once per second; items 1 and 2 finish at ticks 2 and 4, item 3 on completion
        disposable = Flowable.intervalRange(0, 7, 0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext({
                if (it == 2L) {
                    tv_progress_name_1.text = "安全"
                    iv_progress_complate_1.visibility = View.VISIBLE
                    progressbar_1.visibility = View.GONE
                } else if (it == 4L) {
                    tv_progress_name_2.text = "安全"
                    iv_progress_complate_2.visibility = View.VISIBLE
                    progressbar_2.visibility = View.GONE
                }
            })
            .doOnComplete({
                tv_start.text = "再次检测"
                tv_progress_name_3.text = "安全"
                iv_progress_complate_3.visibility = View.VISIBLE
                progressbar_3.visibility = View.GONE
            })
            .subscribe()
    }

    override fun initData() {
    }

    // This is null until the first run, and each run overwrites it, so it refers only to the
    // latest subscription.
    private var disposable: Disposable? = null
    private fun loadNative() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing stops later ticks and completion from writing to the views once they are
        // destroyed; a new view starts idle, so the check can be run again.
        disposable?.dispose()
    }
}
