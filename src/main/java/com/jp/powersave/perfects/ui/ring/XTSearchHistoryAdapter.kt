/*
 * Shows search-history strings in a list where each row has the text and a delete icon. Tapping
 * the icon hands that row's string to the registered listener, and the adapter itself removes
 * nothing.
 */
package com.jp.powersave.perfects.ui.ring

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jp.powersave.perfects.R

import org.jetbrains.anko.sdk27.coroutines.onClick

class XTSearchHistoryAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.mp_item_srarch_ls) {

    interface Linstener {
        fun onClick(name:String)
    }

    private var mLinstener : Linstener?=null


    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_name_ls, item)
        val view = holder.itemView.findViewById<ImageView>(R.id.iv_delete)
        // The handler reads mLinstener at tap time, not at bind time, so a listener set after rows
        // are bound still receives later taps; with none set, taps do nothing.
        view.onClick {
            if (mLinstener!=null){
                mLinstener?.onClick(item)
            }
        }
    }

    fun setDeleteListener(listener: Linstener?) {
        this.mLinstener = listener
    }
}
