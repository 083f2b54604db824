/*
 * Runs a fixed sequence of battery-saving steps on a timer, then opens the finish screen and
 * closes itself. initView starts an RxJava interval whose items arrive on the main thread, and
 * each tick index picks one step that updates tv_content and either writes a system setting or
 * records a flag through SJMmkvUtil. The Disposable kept in subscribe ties the sequence to this
 * activity and is disposed in onDestroy. The back key is ignored so that only the last step or
 * destruction ends the screen.
 */
package com.jp.powersave.perfects.ui.home

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.widget.TextView
import com.gyf.immersionbar.ImmersionBar
import com.talrevo.base.yuts.YMmkvUtils
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.ui.base.XTBaseActivity
import com.jp.powersave.perfects.util.SJMmkvUtil
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.zh_activity_optimize_battery.*
import java.util.concurrent.TimeUnit

class XTOptimizeBatteryActivity : XTBaseActivity() {
    override fun setLayoutId(): Int {
        return R.layout.zh_activity_optimize_battery
    }

    override fun initImmersionBar() {
        super.initImmersionBar()
        // Passing false to statusBarDarkFont asks for light status bar icons.
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }

    override fun initView(savedInstanceState: Bundle?) {
        YMmkvUtils.set("isFirst", true)
        // Runs one optimization step every 800 ms, then opens the finish screen
        subscribe =
            Flowable.intervalRange(0, 7, 0, 800, TimeUnit.MILLISECONDS).onBackpressureBuffer()
                .observeOn(AndroidSchedulers.mainThread()).doOnNext {
                    Log.e("123:", "==$it")
                    // intervalRange(0, 7, 0, 800) emits indexes 0 to 6 with no initial delay, so 0
                    // fires at once and 6 fires after 6 × 800 = 4800 ms.
                    when (it) {
                        0L -> {
                            tv_content.text = "调节息屏时间中…"
                            // SCREEN_OFF_TIMEOUT is in milliseconds, so 15000 sets a 15 second
                            // screen timeout.
                            Settings.System.putInt(
                                contentResolver,
                                Settings.System.SCREEN_OFF_TIMEOUT, 15000
                            )
                        }
                        1L -> {
                            tv_content.text = "调节亮度模式中…"
                            // Manual mode is set before the level so that automatic mode does not
                            // override the 63 written next.
                            Settings.System.putInt(
                                contentResolver,
                                Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
                            )
                            // SCREEN_BRIGHTNESS runs from 0 to 255, so 63 is about a quarter of
                            // full brightness.
                            Settings.System.putInt(
                                contentResolver,
                                Settings.System.SCREEN_BRIGHTNESS, 63
                            )
                            // Records level 0 in app storage alongside the system brightness
                            // write.
                            SJMmkvUtil.set("light_level", 0)
                        }
                        2L -> {
                            tv_content.text = "关闭屏幕旋转中…"
                            // A value of 0 turns off auto-rotate, and the flag below mirrors it in
                            // app storage.
                            Settings.System.putInt(
                                contentResolver,
                                Settings.System.ACCELEROMETER_ROTATION, 0
                            )
                            SJMmkvUtil.set("screen_rotation", false)
                        }
                        3L -> {
                            tv_content.text = "关闭自动同步中…"
                            // Steps 3 to 5 only store flags and change no system setting here.
                            SJMmkvUtil.set("synchro", false)
                        }
                        4L -> {
                            tv_content.text = "关闭触控震动中…"
                            SJMmkvUtil.set("shock", false)
                        }
                        5L -> {
                            tv_content.text = "关闭蓝牙中…"
                            SJMmkvUtil.set("bluetooth", false)
                        }
                        6L -> {
                            // The final index ends the sequence.
                            toOptFinish()
                        }
                    }
                }.subscribe()

    }

    override fun initData() {
    }

    /**
     * Stays null until initView assigns it, so onDestroy uses a safe call.
     */
    private var subscribe: Disposable? = null

    /**
     * Left empty, so a back press does nothing.
     */
    override fun onBackPressed() {
    }

    private fun toOptFinish() {
        // Keeps a tick that arrives after finishing has begun from opening the finish screen
        // again.
        if (isFinishing) return
        startActivity(Intent(this, XTOptFinishActivity::class.java))
        finish()
    }

    // The back key is swallowed while optimizing
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Returning true consumes both the down and up events of the back key.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) return true
        return super.dispatchKeyEvent(event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the steps and the finish screen once this instance is gone.
        subscribe?.dispose()
    }


}
