package com.jp.powersave.perfects.ui.start

import com.jp.powersave.perfects.R

/**
 * 十二星座，位置 1..12 依次为水瓶…摩羯(与 ConstellationFragmentHLWC 的位置→astroid 对应)
 */
object StarTools {

    /**
     * A stored star_position is the list index plus one, so reordering this list changes which
     * sign a saved value means.
     */
    fun getList(): List<StarBean>? = listOf(
        StarBean(R.mipmap.icon_star_1, "水瓶座", "1.20-2.18"),
        StarBean(R.mipmap.icon_star_2, "双鱼座", "2.19-3.20"),
        StarBean(R.mipmap.icon_star_3, "白羊座", "3.21-4.19"),
        StarBean(R.mipmap.icon_star_4, "金牛座", "4.20-5.20"),
        StarBean(R.mipmap.icon_star_5, "双子座", "5.21-6.21"),
        StarBean(R.mipmap.icon_star_6, "巨蟹座", "6.22-7.22"),
        StarBean(R.mipmap.icon_star_7, "狮子座", "7.23-8.22"),
        StarBean(R.mipmap.icon_star_8, "处女座", "8.23-9.22"),
        StarBean(R.mipmap.icon_star_9, "天秤座", "9.23-10.23"),
        StarBean(R.mipmap.icon_star_10, "天蝎座", "10.24-11.22"),
        StarBean(R.mipmap.icon_star_11, "射手座", "11.23-12.21"),
        StarBean(R.mipmap.icon_star_12, "摩羯座", "12.22-1.19")
    )
}

/**
 * icon is a mipmap resource id.
 */
class StarBean(private val icon: Int?, val name: String?, val time: String?) {
    fun getIconId(): Int? = icon
}
