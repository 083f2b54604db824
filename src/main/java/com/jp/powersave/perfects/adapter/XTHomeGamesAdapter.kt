package com.jp.powersave.perfects.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.bean.BrainsBean

class XTHomeGamesAdapter : BaseQuickAdapter<BrainsBean, BaseViewHolder>(R.layout.item_home_games) {
    init {
        addChildClickViewIds(R.id.tv_answer)
    }

    private var mPosition: Int = -1

    override fun convert(holder: BaseViewHolder, item: BrainsBean) {
        holder.setText(R.id.tv_content, item.content)
        if (mPosition == holder.adapterPosition) {
            holder.setText(R.id.tv_answer, item.answer)
            holder.setTextColorRes(R.id.tv_answer, R.color.colorAccent)
            holder.setBackgroundResource(R.id.tv_answer, R.drawable.shape_main_unselect_12)
        } else {
            holder.setText(R.id.tv_answer, "查看答案")
            holder.setTextColorRes(R.id.tv_answer, R.color.white)
            holder.setBackgroundResource(R.id.tv_answer, R.drawable.shape_main_12)
        }
    }

    fun addClick(position: Int) {
        if (mPosition >= 0) notifyItemChanged(mPosition)
        mPosition = position
        notifyItemChanged(position)
    }
}
