package com.jp.powersave.perfects.diary.calcore.utils

import java.util.Calendar

object CalendarUtil {

    /**
     * Today as [year, month (1-12), day].
     */
    @JvmStatic
    fun getCurrentDate(): IntArray {
        val c = Calendar.getInstance()
        // Calendar.MONTH counts from 0, so +1 gives 1 to 12.
        return intArrayOf(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))
    }

    /**
     * "2024.5" or "2024.5.12" to [2024, 5] or [2024, 5, 12].
     */
    @JvmStatic
    fun strToArray(str: String): IntArray = str.split(".").map { it.trim().toInt() }.toIntArray()

    @JvmStatic
    fun getMonthDays(year: Int, month: Int): Int {
        val c = Calendar.getInstance()
        // Clears the current time of day, so only the year, the month and day 1 are set.
        c.clear()
        c.set(year, month - 1, 1)
        // The length of the month, e.g. (2024, 2) gives 29.
        return c.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    /**
     * The weekday of the month's first day, 0 for Sunday to 6 for Saturday.
     */
    @JvmStatic
    fun getFirstWeek(year: Int, month: Int): Int {
        val c = Calendar.getInstance()
        c.clear()
        c.set(year, month - 1, 1)
        // DAY_OF_WEEK is 1 for Sunday up to 7 for Saturday; minus 1 gives 0 to 6.
        return c.get(Calendar.DAY_OF_WEEK) - 1
    }
}
