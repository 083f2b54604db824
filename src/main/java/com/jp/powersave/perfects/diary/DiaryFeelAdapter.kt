/*
 * Binds each FeelBean into the item_weather row layout, putting its name in the label and its
 * iconId in the image.
 */
package com.jp.powersave.perfects.diary

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jp.powersave.perfects.R

class DiaryFeelAdapter : BaseQuickAdapter<FeelBean, BaseViewHolder>(R.layout.item_weather) {

    override fun convert(holder: BaseViewHolder, item: FeelBean) {
        holder.setText(R.id.tv_name, item.name)
        holder.setImageResource(R.id.iv_weather, item.iconId)
    }
}
