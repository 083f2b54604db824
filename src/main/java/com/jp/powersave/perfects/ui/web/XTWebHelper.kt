package com.jp.powersave.perfects.ui.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.jp.powersave.perfects.util.SJMmkvUtil

object XTWebHelper {

    /**
     * Opens the page whose URL is stored under key; type 1 = opened from the consent dialog (the
     * page opens the same way).
     */
    fun showWebByKey(context: Context, key: String, title: String, type: Int = 0) {
        // The URL is whatever SJMmkvUtil holds under key at the moment of the call.
        context.startActivity(intent(context, SJMmkvUtil.getString(key), title))
    }

    fun showWeb(context: Context, url: String, title: String) {
        context.startActivity(intent(context, url, title))
    }

    private fun intent(context: Context, url: String, title: String): Intent {
        val intent = Intent(context, XTWebActivity::class.java)
            .putExtra(XTWebActivity.URL, url)
            .putExtra(XTWebActivity.TITLE, title)
        // Starting an activity from a non-activity context needs NEW_TASK.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return intent
    }
}
