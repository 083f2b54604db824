/*
 * Shows six background images in a three-column grid. Tapping one hands its ImageBean to the
 * listener and closes the dialog; the close icon only closes it.
 */
package com.jp.powersave.perfects.diary

import android.animation.AnimatorSet
import android.app.Activity
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.dlog.XTBaseDialog

/**
 * 选择日记背景
 */
class SelectBGDialog(private val activity: Activity) : XTBaseDialog(activity) {

    /**
     * When no listener is set, choosing an image just closes the dialog.
     */
    var lisenter: OnSelectClickListence? = null

    /**
     * The order here is the grid order; a tapped position is looked up in this list.
     */
    private val bgList = arrayListOf(
        ImageBean(R.mipmap.icon_bg_1),
        ImageBean(R.mipmap.icon_bg_2),
        ImageBean(R.mipmap.icon_bg_3),
        ImageBean(R.mipmap.icon_bg_4),
        ImageBean(R.mipmap.icon_bg_5),
        ImageBean(R.mipmap.icon_bg_6),
    )

    override fun init() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        // An inline adapter that binds only the image of each item to item_bg.
        val adapter = object : BaseQuickAdapter<ImageBean, BaseViewHolder>(R.layout.item_bg) {
            override fun convert(holder: BaseViewHolder, item: ImageBean) {
                holder.setImageResource(R.id.iv_bg, item.iconId)
            }
        }
        // Three columns with vertical scrolling, so the six images form two rows.
        findViewById<RecyclerView>(R.id.rcv_bg).layoutManager =
            GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rcv_bg).adapter = adapter
        // The adapter holds these same six items in the same order, so its positions match bgList
        // indexes.
        adapter.setNewInstance(bgList)
        // Position 4, for example, is the fifth image, icon_bg_5, which the listener receives.
        adapter.setOnItemClickListener { adapter, view, position ->
            lisenter?.select(bgList.get(position))
            // The dialog closes after the listener has received the choice.
            dismiss()
        }
    }

    fun setOnSelectClickListence(lisenter: OnSelectClickListence) {
        this.lisenter = lisenter
    }

    interface OnSelectClickListence {
        fun select(bean: ImageBean)
    }

    override fun getContentViewId(): Int {
        return R.layout.dialog_select_bg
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
