/*
 * Binds search result rows of ringtone data, switching each row between a playing look and a
 * numbered look, and routes the row's two buttons. One button opens a web page for the item
 * directly, and the other is handed to a listener supplied from outside through setSetListener.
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

class XTSearchAdapter : BaseQuickAdapter<XTColumnListBean.Data, BaseViewHolder>(R.layout.mp_item_column_list)  {
    /**
     * Stays null until setSetListener is called, and while it is null, taps on the set-ring button
     * do nothing.
     */
    private var mLinstener : Linstener? = null
    override fun convert(holder: BaseViewHolder, item: XTColumnListBean.Data) {
        // An empty title or aword clears its text view, so a recycled row never keeps the previous
        // item's text.
        if (!TextUtils.isEmpty(item.title)) {
            holder.setText(R.id.iv_close_ti, item.title)
        } else {
            holder.setText(R.id.iv_close_ti, "")
        }
        if (!TextUtils.isEmpty(item.aword)) {
            holder.setText(R.id.iv_close_aw, item.aword)
        } else {
            holder.setText(R.id.iv_close_aw, "")
        }
        // A playing row hides the rank number and shows the playing icon and the aword text, while
        // other rows show only the rank.
        if (item.isPlaying) {

            holder.setGone(R.id.iv_close_t, true)
            holder.setVisible(R.id.iv_close_im, true)
            holder.setImageResource(R.id.iv_close_im, R.mipmap.iv_audio_playing)
            holder.setTextColor(R.id.iv_close_ti, Color.parseColor("#333333"))
            holder.setVisible(R.id.iv_close_aw, true)
            holder.setVisible(R.id.view11, true)
        } else {
            holder.setTextColor(R.id.iv_close_ti, Color.parseColor("#333333"))
            // Resource 0 clears the image, so a recycled row does not keep the playing icon.
            holder.setImageResource(R.id.iv_close_im, 0)
            holder.setGone(R.id.iv_close_im, true)
            holder.setVisible(R.id.iv_close_t, true)
            // The rank is one-based: the holder at position 0 shows 1, and position 4 shows 5.
            holder.setText(R.id.iv_close_t, (holder.position + 1).toString() + "")
            holder.setGone(R.id.iv_close_aw, true)
            holder.setGone(R.id.view11, true)
        }
        holder.itemView.findViewById<TextView>(R.id.tv_set_cl) click {
            // The item id is appended as the wno query value.
            XTWebHelper.showWeb(context, "https://iring.diyring.cc/friend/YOUR_PARTNER_ID" + "?" + "wno=" + item.id, "szcl")
        }
        holder.itemView.findViewById<TextView>(R.id.tv_set_ls) click {
            mLinstener?.onClick(item)
        }
    }

    fun setSetListener(listener: Linstener?) {
        mLinstener = listener
    }

    interface Linstener {
        fun onClick(bean: XTColumnListBean.Data)
    }
}
