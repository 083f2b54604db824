/*
 * Shows a confirmation dialog for switching to the mode numbered by mType (2, 3 or 4), filling the
 * title and six images from that number. The close icon only dismisses. The confirm button hands
 * the same number to any registered OnClickListen, then dismisses. The listener must be set before
 * confirm is tapped for the callback to fire.
 */
package com.jp.powersave.perfects.dlog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.ext.click

class XTModeSwitchDialog(private val mContext: Context, private val mType: Int) :
    XTBaseDialog(mContext) {

    /**
     * Nullable, so a dialog with no listener still works: confirm then only dismisses.
     */
    private var onClickListen: OnClickListen? = null
    fun setOnClickListen(l: OnClickListen) { onClickListen = l }

    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }

    /**
     * The same 0.8f width scale the other dialogs here return to XTBaseDialog.
     */
    override fun setWidthScale(): Float {
        return 0.8f
    }

    override fun getContentViewId(): Int {
        return R.layout.zh_dialog_mode_switch
    }

    override fun init() {
        findViewById<ImageView>(R.id.iv_close).click {
            dismiss()
        }

        findViewById<TextView>(R.id.tv_sure).click {
            // Passes mType unchanged, so a dialog built with 3 reports 3, and the listener runs
            // before dismiss.
            onClickListen?.onClickAgree(mType)
            dismiss()
        }
        // A type other than 2, 3 or 4 matches no branch, so the title and images keep the layout's
        // own values.
        when (mType) {
            2 -> {
                findViewById<TextView>(R.id.tv_title).text = "智能省电模式"
                // Types 2 and 3 set the drawable level to 4, while type 4 sets it to 0.
                findViewById<ImageView>(R.id.image_1).setImageLevel(4)
                // Only type 2 marks image_2 selected, and every branch clears image_3 to image_6.
                findViewById<ImageView>(R.id.image_2).isSelected = true
                findViewById<ImageView>(R.id.image_3).isSelected = false
                findViewById<ImageView>(R.id.image_4).isSelected = false
                findViewById<ImageView>(R.id.image_5).isSelected = false
                findViewById<ImageView>(R.id.image_6).isSelected = false
            }

            3 -> {
                findViewById<TextView>(R.id.tv_title).text = "超长待机模式"
                findViewById<ImageView>(R.id.image_1).setImageLevel(4)
                findViewById<ImageView>(R.id.image_2).isSelected = false
                findViewById<ImageView>(R.id.image_3).isSelected = false
                findViewById<ImageView>(R.id.image_4).isSelected = false
                findViewById<ImageView>(R.id.image_5).isSelected = false
                findViewById<ImageView>(R.id.image_6).isSelected = false
            }

            4 -> {
                findViewById<TextView>(R.id.tv_title).text = "睡眠模式"
                findViewById<ImageView>(R.id.image_1).setImageLevel(0)
                findViewById<ImageView>(R.id.image_2).isSelected = false
                findViewById<ImageView>(R.id.image_3).isSelected = false
                findViewById<ImageView>(R.id.image_4).isSelected = false
                findViewById<ImageView>(R.id.image_5).isSelected = false
                findViewById<ImageView>(R.id.image_6).isSelected = false
            }

        }
    }

    interface OnClickListen {
        fun onClickAgree(type: Int)
    }

}
