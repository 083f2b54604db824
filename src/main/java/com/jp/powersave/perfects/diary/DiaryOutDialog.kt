/*
 * A two-button dialog: cancel only closes it, confirm closes it and then calls the listener's out.
 */
package com.jp.powersave.perfects.diary

import android.animation.AnimatorSet
import android.app.Activity
import android.widget.TextView
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.dlog.XTBaseDialog

/**
 * 日记未保存，确认是否离开
 */
class DiaryOutDialog(private val activity: Activity) : XTBaseDialog(activity) {

    /**
     * When no listener is set, confirm just closes the dialog.
     */
    var lisenter: OnSelectClickListence? = null

    override fun init() {
        findViewById<TextView>(R.id.tv_out_cancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_out_sure).setOnClickListener {
            // With no exit animation set, dismiss closes the dialog at once, before out runs.
            dismiss()
            lisenter?.out()
        }
    }

    fun setOnSelectClickListence(lisenter: OnSelectClickListence) {
        this.lisenter = lisenter
    }

    interface OnSelectClickListence {
        fun out()
    }

    override fun getContentViewId(): Int {
        return R.layout.dialog_diary_out
    }

    /**
     * The dialog is 80% of the screen width.
     */
    override fun setWidthScale(): Float {
        return 0.8f
    }

    /**
     * Null turns off both animations, so the dialog opens and closes without one.
     */
    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }
}
