package com.jp.powersave.perfects.ext

import com.jp.powersave.perfects.util.SJMmkvUtil

/**
 * The last id given to a diary (0 before any).
 */
fun getDiaryId(): Int = SJMmkvUtil.getInt("diary_id")

/**
 * Writes the same key that getDiaryId reads.
 */
fun setDiaryId(id: Int) {
    SJMmkvUtil.set("diary_id", id)
}
