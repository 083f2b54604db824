package com.jp.powersave.perfects.diary.calcore.bean

/**
 * The day handed to the single-choose listener; solar is [year, month, day].
 */
class DateBean(var solar: IntArray)
