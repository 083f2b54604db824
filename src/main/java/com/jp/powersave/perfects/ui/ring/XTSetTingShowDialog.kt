/*
 * Shows a modal result dialog for a setting: status 0 shows the success icon and text, and any
 * other value shows the failure ones. Back and outside touches can't close it, so tv_sure is the
 * only way out; tapping it calls the optional listener, then dismisses.
 */
package com.jp.powersave.perfects.ui.ring

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.jp.powersave.perfects.R

/**
 * 设置结果弹窗
 */
class XTSetTingShowDialog(private val activity: Activity, private val status:Int=0) : Dialog(activity, R.style.UpdateDialog), View.OnClickListener {

    interface Linstener {
        fun onClick()
    }

    private var mLinstener : Linstener?=null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.mp_dialog_setting_show)

        setCanceledOnTouchOutside(false)
        setCancelable(false)
        initView()
    }

    /**
     * Runs from onCreate after setContentView, so findViewById finds the layout's views; status is
     * fixed when the dialog is constructed.
     */
    private fun initView() {
        if (status == 0){
            findViewById<ImageView>(R.id.iv_status).setImageResource(R.mipmap.iv_ring_success)
            findViewById<TextView>(R.id.tv_status).text = "尊享奇妙来电"
        }else{
            findViewById<ImageView>(R.id.iv_status).setImageResource(R.mipmap.iv_ring_fail)
            findViewById<TextView>(R.id.tv_status).text = "未开通相应权限，设置失败"
        }
        findViewById<TextView>(R.id.tv_sure).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (mLinstener!=null){
            mLinstener?.onClick()
        }
        // Dismisses whether or not a listener is set, and only after the listener has run, so the
        // listener still sees the dialog showing.
        dismiss()
    }

    fun setSureListener(listener: Linstener?) {
        this.mLinstener = listener
    }

}
