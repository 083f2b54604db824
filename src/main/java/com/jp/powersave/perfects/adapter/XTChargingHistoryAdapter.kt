package com.jp.powersave.perfects.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.util.SJChargingHistoryUtils

class XTChargingHistoryAdapter : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.zh_item_charg_history) {
    override fun convert(
        holder: BaseViewHolder,
        item: Int
    ) {
        if (item == -1) {
            return
        }
        holder.setText(R.id.tv_day, item.toString())
        if (SJChargingHistoryUtils.isCharging(item)) {
            holder.setTextColor(R.id.tv_day, context.resources.getColor(R.color.colorAccent))
            holder.getView<ImageView>(R.id.iv_is_charging).visibility = View.VISIBLE
        } else {
            holder.setTextColor(R.id.tv_day, context.resources.getColor(R.color.color333333))
            holder.getView<ImageView>(R.id.iv_is_charging).visibility = View.INVISIBLE
        }
    }

}
