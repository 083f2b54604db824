/*
 * Asks the user about a setting permission with confirm and cancel buttons, reporting the choice
 * to an optional OnClickListen. Confirm calls onClickAgree and cancel calls onClickRefuse, each
 * before dismissing. The close icon dismisses with no callback.
 */
package com.jp.powersave.perfects.dlog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.ext.click

class XTSettingPermissionDialog(private val mContext: Context) :
    XTBaseDialog(mContext) {

    private var onClickListen: OnClickListen? = null
    fun setOnClickListen(l: OnClickListen) { onClickListen = l }

    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }

    override fun getContentViewId(): Int {
        return R.layout.zh_dialog_setting_permission
    }

    override fun init() {
        findViewById<ImageView>(R.id.iv_close).click {
            dismiss()
        }

        // With no listener set, both buttons still dismiss.
        findViewById<TextView>(R.id.tv_sure).click {
            onClickListen?.onClickAgree()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).click {
            onClickListen?.onClickRefuse()
            dismiss()
        }
    }

    interface OnClickListen {
        fun onClickAgree()
        fun onClickRefuse()
    }

}
