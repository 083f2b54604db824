package com.jp.powersave.perfects.bean

/**
 * Outcome of a repository call: the data, or the exception that stopped it.
 */
sealed class XTResultData<out T> {
    data class Success<out T>(val data: T) : XTResultData<T>()
    /**
     * Error is an XTResultData<Nothing>, so one Error fits any expected result type.
     */
    data class Error(val exception: Exception) : XTResultData<Nothing>()
}
