/*
 * Full-screen dimmed dialog explaining why a permission is requested: code "0" fills in the
 * device-permission text and "1" the storage text. show and dismiss are overridden so that, once
 * the dialog has been dismissed for its code, later show calls do nothing. Any other code never
 * shows. The back key closes it and finishes the owner activity if one is set.
 */
package com.jp.powersave.perfects.ui.splash

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.TextView

import com.jp.powersave.perfects.R

class XTPermissionDialog(context: Context, private var code: String?) : Dialog(context) {
    /**
     * Each flag latches to true on dismiss for its code and is never reset, so once dismissed,
     * that instance never shows again.
     */
    private var isDeviceDismissed: Boolean = false
    private var isStorageDismissed: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.zh_splash_dialog_permission)
        // An ARGB colour at about half alpha dims the screen behind the full-screen window.
        window!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#80000000")))
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }

    private fun initView() {
        // Codes other than "0" and "1" keep the layout's default texts.
        when (code) {
            "0" -> {
                findViewById<TextView>(R.id.tv_permission_name).text = "设备权限"
                findViewById<TextView>(R.id.tv_permission_content).text = "用于识别设备，进行设备安全保障等功能"
            }
            "1" -> {
                findViewById<TextView>(R.id.tv_permission_name).text = "存储权限"
                findViewById<TextView>(R.id.tv_permission_content).text = "用于缓存图片，存储相关必要信息"
            };
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                dismiss()
                ownerActivity?.finish()
            }
        }
        return true
    }

    override fun show() {
        Log.e("Permissdialog", "show:${System.currentTimeMillis()} code = $code")
        when (code) {
            "0" -> {
                if(!isDeviceDismissed) {
                    super.show()
                    // initView comes after super.show because the first show runs onCreate, which
                    // sets the content view; before that, findViewById would find nothing.
                    initView()
                }
            }
            "1" -> {
                if(!isStorageDismissed) {
                    super.show()
                    initView()
                }
            }
        }
    }

    override fun dismiss() {
        Log.e("Permissdialog", "dismiss:${System.currentTimeMillis()} code = $code")
        when (code) {
            "0" -> {
                isDeviceDismissed = true
            }
            "1" -> {
                isStorageDismissed = true
            }
        }
        // The flag is set even when the dialog was never shown, so a dismiss before the first show
        // blocks it permanently.
        super.dismiss()
    }
}
