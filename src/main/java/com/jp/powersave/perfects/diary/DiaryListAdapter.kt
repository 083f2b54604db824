/*
 * Binds each stored diary to an item_diary row; convert fills one row from one WriteRecordBean.
 */
package com.jp.powersave.perfects.diary

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jp.powersave.perfects.R

/**
 * A diary row: date, title, content and the weather and mood icons (the defaults when unset).
 */
class DiaryListAdapter : BaseQuickAdapter<WriteRecordBean, BaseViewHolder>(R.layout.item_diary) {

    override fun convert(holder: BaseViewHolder, item: WriteRecordBean) {
        // Shows month and day only, read from indexes 1 and 2 of time, e.g. [2024, 5, 12] gives
        // "5月12日"; no time gives an empty date.
        holder.setText(R.id.tv_diary_date, item.time?.let { "${it[1]}月${it[2]}日" } ?: "")
        holder.setText(R.id.tv_diary_title, item.title)
        holder.setText(R.id.tv_diary_content, item.content)
        holder.setImageResource(R.id.iv_diary_weather, item.weatherBean?.iconId ?: R.mipmap.icon_weather_1)
        holder.setImageResource(R.id.iv_diary_feel, item.feelBean?.iconId ?: R.mipmap.icon_feel_4)
    }
}
