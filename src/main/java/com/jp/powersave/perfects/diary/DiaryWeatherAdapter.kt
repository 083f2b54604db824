/*
 * Shows each WeatherBean as a row with its name and icon, using item_weather.
 */
package com.jp.powersave.perfects.diary

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jp.powersave.perfects.R

class DiaryWeatherAdapter : BaseQuickAdapter<WeatherBean, BaseViewHolder>(R.layout.item_weather) {

    /**
     * iconId is a drawable resource id, loaded straight into the image view.
     */
    override fun convert(holder: BaseViewHolder, item: WeatherBean) {
        holder.setText(R.id.tv_name, item.name)
        holder.setImageResource(R.id.iv_weather, item.iconId)
    }
}
