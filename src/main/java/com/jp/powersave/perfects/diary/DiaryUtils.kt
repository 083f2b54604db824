package com.jp.powersave.perfects.diary

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jp.powersave.perfects.util.SJMmkvUtil

/**
 * All diaries are kept as one JSON array under "diary_list"; records are matched by id.
 */
object DiaryUtils {

    fun getDiaryList(): MutableList<WriteRecordBean> {
        val json: String = SJMmkvUtil.getString("diary_list")
        // The empty string stored for an empty list reads back as no diaries.
        return if (TextUtils.isEmpty(json)) {
            ArrayList()
        } else {
            val type = object : TypeToken<List<WriteRecordBean>>() {}.type
            // Each call returns a new mutable list; edits are kept only once they are passed to
            // setDiaryList.
            Gson().fromJson<MutableList<WriteRecordBean>>(json, type)
        }
    }

    // A record with the same id is replaced where it stands, otherwise the bean is appended.
    fun insertDiary(bean: WriteRecordBean) {
        val list = getDiaryList()
        val index = list.indexOfFirst { it.id == bean.id }
        if (index >= 0) list[index] = bean else list.add(bean)
        setDiaryList(list)
    }

    fun deleteDiaryList(bean: WriteRecordBean): MutableList<WriteRecordBean> {
        val list = getDiaryList()
        // Removes every record with that id, not just the first one.
        list.removeAll { it.id == bean.id }
        setDiaryList(list)
        return list
    }

    fun setDiaryList(list: MutableList<WriteRecordBean>) {
        // An empty list is stored as "", which getDiaryList reads back as an empty list.
        SJMmkvUtil.set("diary_list", if (list.size == 0) "" else Gson().toJson(list))
    }
}
