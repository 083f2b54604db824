package com.jp.powersave.perfects.diary

/**
 * One diary. id 0 means not yet saved; time is [year, month, day].
 */
class WriteRecordBean(
    var id: Int = 0,
    var time: IntArray? = null,
    var title: String? = null,
    var content: String? = null,
    var weatherBean: WeatherBean? = null,
    var feelBean: FeelBean? = null,
    var imageBean: ImageBean? = null
)
