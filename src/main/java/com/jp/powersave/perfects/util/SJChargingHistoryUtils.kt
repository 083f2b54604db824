/*
 * Keeps one charging timestamp per calendar day for the current month, stored as a JSON list of
 * millisecond longs in SJMmkvUtil under "charging_history_date". updateHistory reads the list
 * through getHistorys, decides whether the time is new for its day and month, and writes through
 * addHistroy. isCharging reads the same list to tell whether a day of the current month has an
 * entry.
 */
package com.jp.powersave.perfects.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

/**
Description: 充电历史
 */
object SJChargingHistoryUtils {

    fun updateHistory(currentTimeMillis: Long, percent: Int) {
        // Readings below 80 percent are ignored, and a day already present is skipped, so repeated
        // calls on one day store only the first time.
        if (percent >= 80) {
            var historys = getHistorys()
            var list = historys?.let { lit ->
                lit.filter {
                    // Days are matched by their yyyyMMdd text in the default time zone, not by raw
                    // millisecond values.
                    toFString(currentTimeMillis) == toFString(it)
                }
            }
            if (list == null || list.isEmpty()) {
                if (historys.isNullOrEmpty()) {
                    addHistroy(currentTimeMillis, historys)
                } else {
                    // Entries are appended in call order, so the last one stands for the stored
                    // month; if it differs from the new time's month, the old list is dropped.
                    if (toFString(currentTimeMillis,"yyyyMM") == toFString(historys[historys!!.size - 1],"yyyyMM")) {
                        addHistroy(currentTimeMillis, historys)
                    }else{
                        //如果月份改变了,直接清空掉历史,重新添加
                        addHistroy(currentTimeMillis, mutableListOf())
                    }
                }
            }
        }
    }

    private fun addHistroy(currentTimeMillis: Long, historys: MutableList<Long>) {
        historys.add(currentTimeMillis)
        // The whole list is serialized again and overwrites the stored string each time.
        SJMmkvUtil.set("charging_history_date", Gson().toJson(historys))
    }

    fun getHistorys(): MutableList<Long> {
        var historyStr = SJMmkvUtil.getString("charging_history_date")
        // A missing or empty stored string yields a new empty mutable list rather than null.
        if (historyStr.isNullOrEmpty()) {
            return mutableListOf()
        }
        var list = Gson().fromJson<Any>(
            historyStr, object : TypeToken<MutableList<Long>>() {}.type
        ) as MutableList<Long>
        if (list.isEmpty()) {
            return mutableListOf()
        }
        return list
    }

    fun toFString(time: Long, dateFormat: String = "yyyyMMdd"): String? {
        var data = Date()
        data.time = time
        // A blank or whitespace-only format falls back to yyyyMMdd.
        return if ("".equals(dateFormat.trim())) {
            SimpleDateFormat("yyyyMMdd").format(data)
        } else {
            SimpleDateFormat(dateFormat).format(data)
        }
    }

    fun toFString(date: Date, dateFormat: String = "yyyyMMdd"): String? {
        return if ("".equals(dateFormat.trim())) {
            SimpleDateFormat("yyyyMMdd").format(date)
        } else {
            SimpleDateFormat(dateFormat).format(date)
        }
    }

    /**
     * item is a day of the current month; since GregorianCalendar is lenient by default, a day
     * past the month's end rolls into the next month.
     */
    fun isCharging(item: Int): Boolean {
        val currentCalendar: Calendar = Calendar.getInstance()
        val currentYear: Int = currentCalendar.get(Calendar.YEAR)
        val currentMonth: Int = currentCalendar.get(Calendar.MONTH)
        val calendar = GregorianCalendar(currentYear, currentMonth, item)
        var targetStr = toFString(calendar.time)

        if (targetStr.isNullOrEmpty()) {
            return false
        }
        var historys = getHistorys()
        // True as soon as any stored timestamp formats to the same yyyyMMdd text as the target
        // day.
        var list = historys?.filter {
            targetStr == toFString(it)
        }
        if (list.isNullOrEmpty()) {
            return false
        } else {
            return true
        }
    }
}
