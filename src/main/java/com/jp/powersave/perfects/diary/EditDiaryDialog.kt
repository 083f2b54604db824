/*
 * Offers edit and delete actions; each tap calls the matching listener method first and closes the
 * dialog after.
 */
package com.jp.powersave.perfects.diary

import android.animation.AnimatorSet
import android.app.Activity
import android.widget.TextView
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.dlog.XTBaseDialog

/**
 * 编辑或删除日记
 */
class EditDiaryDialog(private val activity: Activity) : XTBaseDialog(activity) {

    /**
     * When no listener is set, both actions only close the dialog.
     */
    var lisenter: OnSelectClickListener? = null

    override fun init() {
        findViewById<TextView>(R.id.tv_edit_diary).setOnClickListener {
            // The listener runs before dismiss, so it acts while the dialog is still showing.
            lisenter?.onEdit()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_delete_diary).setOnClickListener {
            // Deleting the stored record is left to the listener; the dialog itself changes no
            // data.
            lisenter?.onDelete()
            dismiss()
        }
    }

    fun setOnSelectClickListener(lisenter: OnSelectClickListener) {
        this.lisenter = lisenter
    }

    interface OnSelectClickListener {
        fun onEdit()
        fun onDelete()
    }

    override fun getContentViewId(): Int {
        return R.layout.dialog_edit_diary
    }

    /**
     * The dialog is 80% of the screen width.
     */
    override fun setWidthScale(): Float {
        return 0.8f
    }

    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }
}
