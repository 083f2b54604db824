package com.jp.powersave.perfects.diary

/**
 * Told after a diary is saved ("add") or deleted ("delete").
 */
interface EditDiaryInterface {
    /**
     * status is a plain string, so match it exactly: "add" or "delete".
     */
    fun edit(status: String)
}
