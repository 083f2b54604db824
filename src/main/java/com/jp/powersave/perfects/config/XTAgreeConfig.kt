/*
 * Keeps three app-wide boolean flags (first run, agreement accepted, notice style) in the SPUtils
 * store named by CONFIG_NAME, each getter reading back the key its save method writes.
 */
package com.jp.powersave.perfects.config

import com.blankj.utilcode.util.SPUtils

object XTAgreeConfig {

    private const val AGREEMENT_STATUS = "agreement_status"

    private const val CONFIG_NAME = "app_config"

    private const val IS_FIRST_APP = "is_first_app"

    private const val NOTICE_STYLE = "notice_style"


    /**
     * 是否是第一次運行app
     */
    fun isFirstApp(): Boolean {
        // Reads true until saveFirstApp stores a value, so a fresh install counts as a first run.
        return SPUtils.getInstance(CONFIG_NAME).getBoolean(IS_FIRST_APP, true)
    }


    fun saveFirstApp(first: Boolean) {
        SPUtils.getInstance(CONFIG_NAME).put(IS_FIRST_APP, first)
    }

    fun saveAgreement(agree: Boolean) {
        SPUtils.getInstance(CONFIG_NAME).put(AGREEMENT_STATUS, agree)
    }

    fun isAgree(): Boolean {
        // Stays false until saveAgreement(true) is stored.
        return SPUtils.getInstance(CONFIG_NAME).getBoolean(AGREEMENT_STATUS, false)
    }


    fun saveNotice(isWhite: Boolean) {
        SPUtils.getInstance(CONFIG_NAME).put(NOTICE_STYLE, isWhite)
    }

    fun isWhite(): Boolean {
        // With nothing saved, the notice style reads as white (true).
        return SPUtils.getInstance(CONFIG_NAME).getBoolean(NOTICE_STYLE, true)
    }
}
