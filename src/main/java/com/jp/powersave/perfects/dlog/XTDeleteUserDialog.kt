/*
 * A confirm dialog at 80% of the screen width with no animations, built from
 * zh_dialog_delete_user.
 */
package com.jp.powersave.perfects.dlog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.TextView
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.ext.click

/**
 * 撤销协议确认框：确定回调 onClickSure，取消只关闭
 */
class XTDeleteUserDialog(context: Context) : XTBaseDialog(context) {

    private var onClickListen: OnClickListen? = null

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
        return R.layout.zh_dialog_delete_user
    }

    override fun init() {
        findViewById<TextView>(R.id.tv_sure).click {
            // The callback runs before closing; with no listener set, sure only closes the dialog.
            onClickListen?.onClickSure()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).click {
            dismiss()
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setSureListen(onClickListen: OnClickListen) {
        this.onClickListen = onClickListen
    }

    interface OnClickListen {
        fun onClickSure()
    }
}
