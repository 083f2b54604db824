package com.jp.powersave.perfects.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.ui.splash.SplashActivityZs

/**
 * The resident status-bar notification; tapping it opens the app.
 */
object XTFrontNotify {

    const val CHANNEL_ID = "front_notify"
    const val NOTIFY_ID = 1001

    fun showNotification(context: Context) {
        // Channels exist only from Android O; creating one that already exists changes nothing, so
        // this can run on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, "常驻通知", NotificationManager.IMPORTANCE_LOW)
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }
        // It carries the launcher icon's action and category, with NEW_TASK because a notification
        // has no task of its own.
        val intent = Intent(context, SplashActivityZs::class.java)
            .setAction(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // FLAG_IMMUTABLE exists from API 23, and Android 12 and later require a mutability flag on
        // every PendingIntent.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText("省电守护中，点击打开")
            .setOngoing(true)
            .setContentIntent(PendingIntent.getActivity(context, 0, intent, flags))
            .build()
        // The fixed id makes a repeated call replace the notification rather than add a second
        // one.
        NotificationManagerCompat.from(context).notify(NOTIFY_ID, notification)
    }
}
