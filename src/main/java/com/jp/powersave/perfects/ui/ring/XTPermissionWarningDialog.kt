package com.jp.powersave.perfects.ui.ring

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.widget.TextView

import com.jp.powersave.perfects.R

/**
 * Tells that the storage permission was refused, so the ring can't be saved; 去设置 opens the
 * app's system settings page.
 */
class XTPermissionWarningDialog(private val activity: Activity) : Dialog(activity, R.style.UpdateDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mp_dialog_permission_warning)
        // Only the two buttons close it by tap; the back key still cancels it.
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.tv_warning_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_warning_setting).setOnClickListener {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // The package: URI opens this app's own details page.
            intent.data = Uri.parse("package:" + activity.packageName)
            activity.startActivity(intent)
            // The dialog is dismissed after settings is started, so it is gone when the user
            // returns.
            dismiss()
        }
    }
}
