/*
 * Holds one scan step's text and whether that step has finished.
 */
package com.jp.powersave.perfects.ui.phonecool

data class PhoneCpuScanBean(var content: String, var isComplate: Boolean)
