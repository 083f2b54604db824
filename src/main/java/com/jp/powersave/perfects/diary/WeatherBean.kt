package com.jp.powersave.perfects.diary

/**
 * iconId is a drawable resource id; name is the weather's label.
 */
class WeatherBean(var iconId: Int, var name: String)
