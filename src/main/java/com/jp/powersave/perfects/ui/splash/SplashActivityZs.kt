/*
 * Splash screen that stores the agreement page addresses, waits for the user's consent, then opens
 * MainActivity after a fixed delay. If consent was saved earlier, it schedules the jump at once.
 * Otherwise XTAgreementDialog is shown: agreeing saves consent and starts the SDKs before
 * scheduling, and declining finishes the activity. The delayed task and onDestroy share mHandler,
 * so leaving early cancels the jump.
 */
package com.jp.powersave.perfects.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler

import com.blankj.utilcode.util.LogUtils
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.app.XTMyApplication
import com.jp.powersave.perfects.config.XTAgreeConfig
import com.jp.powersave.perfects.ui.MainActivity
import com.jp.powersave.perfects.ui.base.XTBaseActivity
import com.jp.powersave.perfects.util.SJMmkvUtil

class SplashActivityZs : XTBaseActivity() {

    /**
     * Posted by next and run after 4000 ms on the handler's thread; it reads the index field set
     * in next.
     */
    private val mHandler = Handler()
    private val mGoMainTask = object : Runnable {
        override fun run() {
            LogUtils.eTag("splash","goMain")
            openHome(index)
        }
    }

    private var isGetLASwitch: Boolean? = false
    private var isLoaSplash: Boolean? = isGetLASwitch
    /**
     * Index carried from the launching intent to MainActivity; it is 0 when the extra is absent.
     */
    private var index = 0

    override fun setLayoutId(): Int {
        return R.layout.zh_activity_splash
    }

    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Runs first so that the keys read by XTAgreementDialog.Helper through
        // XTWebHelper.showWebByKey are stored before any agreement link can be tapped.
        getAgreementList()
        if (XTAgreeConfig.isAgree()) {
            checkAndRequestPermission()
        }else{
            XTAgreementDialog.showAgreementDialog(this, object : XTAgreementDialog.AgreementCallBack {
                override fun onAgree() {
                    // Consent is saved before SDK initialisation and navigation, so the next
                    // launch skips the dialog and goes straight to next().
                    XTAgreeConfig.saveAgreement(true)
                    (XTMyApplication.CONTEXT as XTMyApplication).initSDK()
                    checkAndRequestPermission()
                }

                override fun onDelay() {
                    this@SplashActivityZs.finish()
                }
            })
        }
    }

    private fun getAgreementList() {
        SJMmkvUtil.set("privacy_agreement", "https://h5.protocol.example/protocol-config/wmdcgj/d5fa5d4898474fdfab74e147b0123a14.html")
        SJMmkvUtil.set("user_agreement", "https://h5.protocol.example/protocol-config/wmdcgj/a6840697794c4119a5e0b021575294c1.html")
        SJMmkvUtil.set("sdk_list_agreement", "https://h5.protocol.example/protocol-config/comm/422d7ea39afe448898c771c2d5652ef5.html")
        SJMmkvUtil.set("detailed_list_agreement", "https://h5.protocol.example/protocol-config/comm/30e43258fc7541edb9b37721a28d9364.html")
    }

    private fun checkAndRequestPermission() {
        next()
    }

    /**
     * 延迟跳转首页。
     */
    fun next() {
        index = intent.getIntExtra("index", 0)
        // For example, launched with an index extra of 2, the splash opens MainActivity with index
        // 2 about four seconds later.
        mHandler.postDelayed(mGoMainTask, 4000)
    }

    private fun openHome(index: Int) {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("tag", "splash")
        intent.putExtra("index", index)
        intent.putExtra("fromTag", 1)
        // With CLEAR_TOP, if a MainActivity is already in the task, the activities above it are
        // closed and this intent goes to that instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending jump, so a splash finished before 4000 ms have passed does not still
        // start MainActivity.
        mHandler.removeCallbacksAndMessages(null)
    }

}
