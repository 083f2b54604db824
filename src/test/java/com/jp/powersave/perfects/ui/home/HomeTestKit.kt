/*
 * Shared top-level helpers for the home tests. They cover the application context, main-looper
 * time, sticky battery broadcasts, the WRITE_SETTINGS grant through AppOps, polling with a
 * timeout, reading the latest toast, and looking up views and started activities. Most helpers
 * idle the main looper after they act, so the receivers and posted tasks have run before the
 * caller asserts.
 */
package com.jp.powersave.perfects.ui.home

import android.app.Activity
import android.app.AppOpsManager
import android.app.Application
import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import android.os.Process
import android.widget.ImageView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.jp.powersave.perfects.ui.MainActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Helpers of the home tests: battery broadcasts, the WRITE_SETTINGS grant, looper time, views. */
val app: Application get() = ApplicationProvider.getApplicationContext()

/**
 * idleFor moves the paused main looper's clock forward by ms and runs every task that falls due.
 */
fun idle(ms: Long = 10) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Sends the sticky ACTION_BATTERY_CHANGED the system would send. */
fun battery(level: Int, status: Int = BatteryManager.BATTERY_STATUS_DISCHARGING,
            health: Int = BatteryManager.BATTERY_HEALTH_GOOD, temp: Int = 315) {
    // The scale of 100 makes the level read directly as a percent. The temperature is in tenths of
    // a degree (315 = 31.5°C) and the voltage in millivolts.
    app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100)
        .putExtra("status", status).putExtra("health", health).putExtra("temperature", temp)
        .putExtra("voltage", 4123).putExtra("technology", "Li-ion"))
    idle()
}

const val CHARGING = BatteryManager.BATTERY_STATUS_CHARGING

/**
 * A denied grant is set as MODE_ERRORED rather than MODE_DEFAULT.
 */
fun canWrite(allowed: Boolean) = shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
    AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName,
    if (allowed) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED)

fun waitFor(what: String, cond: () -> Boolean) {
    // This polls up to 300 times. Each round runs 20 ms of looper time and sleeps 20 ms of real
    // time, so the wait lasts about 12 s at most. The final check fails with the name of the
    // awaited condition.
    repeat(300) { idle(20); if (cond()) return; Thread.sleep(20) }
    assertTrue("timed out waiting for $what", cond())
}

/**
 * It uses the toast's set text. If that is empty, it reads the message TextView of the toast's
 * view instead.
 */
fun toastText(): String? = ShadowToast.getLatestToast()?.let { t ->
    ShadowToast.getTextOfLatestToast()?.toString()?.takeIf { it.isNotEmpty() }
        ?: t.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
}

/**
 * This idles the looper for 100 ms after setup, so the home page's first posted tasks have run.
 */
fun startHome(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle(100) }

/**
 * This throws if no XTHomeFragment is attached.
 */
fun homeOf(main: MainActivity) = main.supportFragmentManager.fragments.first { it is XTHomeFragment } as XTHomeFragment

/**
 * This takes the next started intent off the queue, so a repeat call sees the one after it. It
 * returns null when nothing was started.
 */
fun next(a: Activity): String? = shadowOf(a).nextStartedActivity?.component?.className

fun Activity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

fun Activity.icon(id: Int) = shadowOf(findViewById<ImageView>(id)!!.drawable).createdFromResId
