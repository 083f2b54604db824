/*
 * Consent dialog whose text carries two tappable links and whose two buttons report the user's
 * choice through AgreementCallBack. Each link logs an analytics event and opens either the privacy
 * policy or the user agreement page. showAgreementDialog builds the dialog, sets the callback and
 * owner activity, then shows it, so the callback is in place before any button can be tapped.
 * Outside touches don't close it; the back key closes it and finishes the owner activity.
 */
package com.jp.powersave.perfects.ui.splash

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import com.blankj.utilcode.util.SpanUtils
import com.talrevo.base.yuts.YMmkvUtils
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.ui.web.XTWebHelper
import com.umeng.analytics.MobclickAgent

class XTAgreementDialog : Dialog {


    constructor(context: Context) : super(context) {

    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {

    }

    /**
     * Set by showAgreementDialog before show(); each button calls it before dismissing.
     */
    private var mCallBack: AgreementCallBack? = null

    fun setCallBack(callBack: AgreementCallBack?) {
        mCallBack = callBack
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.zh_app_splash_dialog_agreement)
        setCanceledOnTouchOutside(false)
        // A transparent window background with a full-width, content-height window leaves only the
        // layout's own views visible, spanning the screen width.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "欢迎使用" + context.getString(R.string.app_name)
        val tv_agreement = findViewById<TextView>(R.id.tv_agreement)
        // Clearing the highlight colour stops a tapped link from showing a coloured press
        // background.
        tv_agreement.setHighlightColor(Color.TRANSPARENT)
        // SpanUtils builds the text piece by piece: setForegroundColor and setClickSpan apply to
        // the piece appended just before them, so only the two bracketed titles become links and
        // the rest stays plain.
        SpanUtils.with(findViewById(R.id.tv_agreement)).append("我们非常重视对个人信息的保护，在您使用我们产品前，请仔细阅读").append("《隐私政策》").setForegroundColor(Color.parseColor("#48C9E6")).setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                MobclickAgent.onEvent(context, "ysxy")
                Helper.showPrivacy(context)
            }

            // Repaints the link in the same colour with an underline, replacing the default link
            // style.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#48C9E6")
                ds.isUnderlineText = true
            }
        }).append("和").append("《用户服务协议》").setForegroundColor(Color.parseColor("#48C9E6")).setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                MobclickAgent.onEvent(context, "xhys")
                Helper.showAgreement(context)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#48C9E6")
                ds.isUnderlineText = true
            }
        }).append("全部条款。点击\"同意\"视为您已同意上述协议的全部内容。").create()

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                // In SplashActivityZs the callback finishes the activity, so the dialog closes
                // with it.
                mCallBack!!.onDelay()
                dismiss()
            }

        })

        findViewById<TextView>(R.id.tv_agree).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                // The callback runs before dismiss; in SplashActivityZs it saves consent,
                // initialises the SDKs and schedules the jump to MainActivity.
                mCallBack!!.onAgree()
                dismiss()
            }

        })
    }

    /**
     * Back closes the dialog and finishes the owner activity set in showAgreementDialog. Every key
     * event returns true, so none reaches Dialog's default handling, and back never takes the
     * plain cancel path.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                dismiss()
                ownerActivity?.finish()
            }
        }
        return true
    }

    interface AgreementCallBack {
        fun onAgree()
        fun onDelay()
    }

    /**
     * Each method marks agreementDialogIsClick in storage, then opens the page whose address
     * SplashActivityZs stored under the given key.
     */
    object Helper {
        /**
         * 用户协议
         */
        fun showAgreement(context: Context) {
            YMmkvUtils.set("agreementDialogIsClick", true)
            XTWebHelper.showWebByKey(context, "user_agreement", "用户协议", 1)
        }

        /**
         * 隐私协议
         */
        fun showPrivacy(context: Context) {
            YMmkvUtils.set("agreementDialogIsClick", true)
            XTWebHelper.showWebByKey(context, "privacy_agreement", "隐私协议", 1)
        }
    }

    companion object {

        /**
         * 显示协议
         */
        fun showAgreementDialog(activity: Activity?, callBack: AgreementCallBack?) {
            // With a null activity no dialog is built and nothing is shown, so the callback never
            // fires.
            val dialog = if (activity != null) XTAgreementDialog(activity) else null
            dialog?.run {
                setCallBack(callBack)
                setOwnerActivity(activity!!)
                show()
            }
        }
    }
}
