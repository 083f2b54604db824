/*
 * Binds `XTColumnListBean.Data` entries into rows showing title, singer, a rank number or playing
 * icon, and the `arb_start` and `tv_set_cl` views. The `isPlaying` flag switches a row between two
 * states. A playing row shows the playing icon, the F5F5F5 background and both extra views. An
 * idle row shows a rank number coloured by position on a white background and hides those views.
 * `tv_set_cl` opens a web page keyed by the item id through `XTWebHelper`. `tv_set_ls` hands the
 * item to the listener set with `setSetListener`.
 */
package com.jp.powersave.perfects.ui.ring

import android.graphics.Color
import android.text.TextUtils
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.ext.click
import com.jp.powersave.perfects.ui.web.XTWebHelper

class XTColumnListAdapter :
    BaseQuickAdapter<XTColumnListBean.Data, BaseViewHolder>(R.layout.mp_item_column_list) {
    /**
     * Stays null until `setSetListener` is called, and taps on `tv_set_ls` do nothing while it is
     * null.
     */
    private var mLinstener: Linstener? = null

    interface Linstener {
        fun onClick(bean: XTColumnListBean.Data)
    }

    /**
     * The click handler reads this field at tap time, so a new listener, or null, applies to rows
     * already bound as well.
     */
    fun setSetListener(listener: Linstener?) {
        this.mLinstener = listener
    }

    override fun convert(holder: BaseViewHolder, item: XTColumnListBean.Data) {
        // An empty title or singer clears its text view, so a recycled row never keeps another
        // item's text.
        if (!TextUtils.isEmpty(item.title)) {
            holder.setText(R.id.iv_close_ti, item.title)
        } else {
            holder.setText(R.id.iv_close_ti, "")
        }
        if (!TextUtils.isEmpty(item.singer)) {
            holder.setText(R.id.iv_close_aw, item.singer)
        } else {
            holder.setText(R.id.iv_close_aw, "")
        }

        // Each branch sets the visibility and background of every state-dependent view explicitly,
        // so a recycled row never shows a mix of both states.
        if (item.isPlaying) {
            holder.setGone(R.id.iv_close_t, true)
            holder.setVisible(R.id.iv_close_im, true)
            holder.setImageResource(R.id.iv_close_im, R.mipmap.iv_audio_playing)
            holder.setBackgroundColor(
                R.id.ll_bg,
                context.resources.getColor(R.color.color_F5F5F5)
            )
            holder.setVisible(R.id.arb_start,true)
            holder.setVisible(R.id.tv_set_cl, true)
        } else {

            // Rows at positions 0, 1 and 2 each get their own rank colour, and every later row
            // shares one colour.
            when (holder.position) {
                0 -> holder.setTextColor(R.id.iv_close_t, Color.parseColor("#E12F2F"))
                1 -> holder.setTextColor(R.id.iv_close_t, Color.parseColor("#EB5F00"))
                2 -> holder.setTextColor(R.id.iv_close_t, Color.parseColor("#FFD445"))
                else -> holder.setTextColor(R.id.iv_close_t, Color.parseColor("#666666"))
            }



            holder.setGone(R.id.iv_close_im, true)
            holder.setVisible(R.id.iv_close_t, true)
            // The rank is one-based, so position 0 shows "1" and position 2 shows "3".
            holder.setText(R.id.iv_close_t, (holder.position + 1).toString())
            holder.setBackgroundColor(
                R.id.ll_bg,
                context.resources.getColor(R.color.color_ffffff)
            )
            holder.setGone(R.id.arb_start,true)
            holder.setGone(R.id.tv_set_cl, true)
        }

        // The handler is set on every bind so that the lambda captures the item currently shown in
        // this row.
        click(holder.itemView.findViewById<TextView>(R.id.tv_set_cl)) {
            // The item id is appended as the `wno` query value, so id "123" ends the URL with
            // "?wno=123".
            XTWebHelper.showWeb(
                context,
                "https://iring.diyring.cc/friend/YOUR_PARTNER_ID?wno=" + item.id,
                "szcl"
            )
        }


        click(holder.itemView.findViewById<TextView>(R.id.tv_set_ls)) {
            if (mLinstener != null) {
                mLinstener?.onClick(item)
            }
        }
    }
}
