/*
 * Keeps the search history as a JSON list of strings in MMKV under one key, reading and rewriting
 * the whole list on every change.
 */
package com.jp.powersave.perfects.ui.ring

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jp.powersave.perfects.util.SJMmkvUtil

class XTSearchHiUtils {
    //插入搜索历史  把搜索的数据直接插到最后面
    fun insertHistory(name: String) {
        // Every earlier copy of name is removed first, so it appears once, at the end: [a, b, a]
        // plus a becomes [b, a].
        val historyList = getHistoryList()
        val it: MutableIterator<String> = historyList.iterator()
        while (it.hasNext()) {
            if (it.next() == name) {
                it.remove()
            }
        }
        historyList.add(name)
        setHistoryList(historyList)
    }

    fun getHistoryList(): MutableList<String> {
        val json: String = SJMmkvUtil.getString("ssls_lb")
        // An empty stored string, written by setHistoryList or clearHistory, reads back as a new
        // empty list.
        return if (TextUtils.isEmpty(json)) {
            ArrayList()
        } else {
            val type = object : TypeToken<List<String>>() {}.type
            Gson().fromJson<MutableList<String>>(json, type)
        }
    }

    /**
     * Removes every entry equal to name, saves the rest, and returns it.
     */
    fun deleteHistoryList(name: String): MutableList<String> {
        val historyList = getHistoryList()
        val it: MutableIterator<String> = historyList.iterator()
        while (it.hasNext()) {
            if (it.next() == name) {
                it.remove()
            }
        }
        setHistoryList(historyList)
        return historyList
    }

    fun setHistoryList(list: MutableList<String>) {
        if (list.size == 0) {
            SJMmkvUtil.set("ssls_lb", "")
        } else {
            SJMmkvUtil.set("ssls_lb", Gson().toJson(list))
        }
    }

    fun clearHistory() {
        SJMmkvUtil.set("ssls_lb", "")
    }
}
