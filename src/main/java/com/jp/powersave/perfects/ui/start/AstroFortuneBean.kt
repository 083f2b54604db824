package com.jp.powersave.perfects.ui.start

/**
 * 星座运势 astro/fortune 的返回：today/tomorrow 为评分(0-5)，week/month/year 为文字
 */
data class AstroFortuneBean(val msg: String?, val result: Result?) {

    data class Result(val today: Day?, val tomorrow: Day?, val week: Period?, val month: Period?, val year: Period?)

    /**
     * Every field is nullable, so readers must handle a missing score or text.
     */
    data class Day(
        val summary: Int?, val love: Int?, val money: Int?, val career: Int?, val health: Int?,
        val star: String?, val color: String?, val number: String?, val presummary: String?
    )

    data class Period(val job: String?, val love: String?, val money: String?, val career: String?, val health: String?)
}
