/*
 * Tests the cooling flow in three parts. The scan screen lists installed apps, then shows CPU
 * rows, then opens the result screen, whose reported drop depends on battery temperature. A second
 * run within half an hour skips the scan. The home card shows the temperature and refreshes when a
 * result comes back. Time moves only when idle(ms) advances the main looper, so each checkpoint
 * below sits just past one of the activity's timers. finish builds the result screen with a given
 * type extra and idles once so that its first work runs.
 */
package com.jp.powersave.perfects.ui.phonecool

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.ui.home.app
import com.jp.powersave.perfects.ui.home.battery
import com.jp.powersave.perfects.ui.home.idle
import com.jp.powersave.perfects.ui.home.startHome
import com.jp.powersave.perfects.ui.home.text
import com.jp.powersave.perfects.util.SJMmkvUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PhoneCoolingTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    private fun finish(type: Int) = Robolectric.buildActivity(XTPhoneColingFinshActivity::class.java,
        Intent(app, XTPhoneColingFinshActivity::class.java).putExtra("type", type)).setup().get().also { idle() }

    @Test
    fun coolingScansAppsThenCpuRowsAndReportsTheDrop() {
        // Installing one package gives the app list at least one row.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.game"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.game" }
        })
        battery(50, temp = 350)
        val c = Robolectric.buildActivity(XTPhoneCoolingActivity::class.java).setup().get()
        assertTrue(c.findViewById<RecyclerView>(R.id.ry_app)!!.adapter!!.itemCount >= 1)
        // The progress reads 20% right after setup, before any time has passed.
        assertEquals("20%", c.text(R.id.tV_scan_progress))
        // After 2.1 s the scan has moved on to the CPU phase.
        idle(2100)
        assertEquals("手机CPU硬件降温", c.text(R.id.tv_scan_tip))
        assertEquals(View.VISIBLE, c.findViewById<View>(R.id.ry_phone_cpu)!!.visibility)
        // A further 7.1 s completes every CPU row and starts the result screen.
        idle(7100)
        assertTrue(c.cpus.all { it.isComplate })
        val result = shadowOf(c).nextStartedActivity
        assertEquals(XTPhoneColingFinshActivity::class.java.name, result.component!!.className)
        // The saved start time is what the half-hour rule in the next test reads.
        assertTrue(c.isFinishing && SJMmkvUtil.getLong("start_cooling_time") > 0)
        assertTrue(finish(result.getIntExtra("type", 0)).text(R.id.tv_tem) in listOf("成功降温1°C", "成功降温2°C"))
    }

    @Test
    fun secondCoolingWithinHalfHourFindsNothingToDo() {
        // 29 minutes ago falls inside the 30-minute window. The activity then shows only the
        // animation and skips the scan.
        SJMmkvUtil.set("start_cooling_time", System.currentTimeMillis() - 29 * 60_000L)
        val c = Robolectric.buildActivity(XTPhoneCoolingActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, c.findViewById<View>(R.id.lav_cooling)!!.visibility)
        assertEquals(View.GONE, c.findViewById<View>(R.id.al_scan)!!.visibility)
        // 3.1 s runs out the animation's timer, and the result screen is started.
        idle(3100)
        val result = shadowOf(c).nextStartedActivity
        // The type extra, read with 1 as the default, decides which message the result screen
        // shows.
        val done = finish(result.getIntExtra("type", 1))
        assertEquals("无可优化项目，稍后再来吧～", done.text(R.id.tv_tem))
        assertEquals(View.GONE, done.findViewById<View>(R.id.tv_tip)!!.visibility)
    }

    @Test
    fun coolingResultFollowsTemperature() {
        // At 250 the drop is 0, at 300 and at 400 it is 1 or 2, and at 410 it is 4 or 5. The bands
        // therefore change between 250 and 300 and between 400 and 410. Either value in a band is
        // accepted.
        for ((temp, drops) in listOf(250 to listOf(0), 300 to listOf(1, 2), 400 to listOf(1, 2), 410 to listOf(4, 5))) {
            battery(50, temp = temp)
            assertTrue("$temp", finish(1).text(R.id.tv_tem) in drops.map { "成功降温${it}°C" })
        }
    }

    @Test
    fun homeCoolingCardShowsTemperatureAndOpensCooling() {
        // Home's API calls go to a closed local port, so they fail at once and leave the cooling
        // card to be checked alone.
        System.setProperty("api.host", "http://127.0.0.1:1/")
        battery(50, temp = 365)
        val main = startHome()
        // The temperature is given in tenths of a degree and shown without its fraction, so 365
        // reads as 36.
        assertEquals("36", main.text(R.id.tv_temp_one))
        assertEquals("当前手机温度36°，降温可缓解手机发热", main.text(R.id.tv_tem_tip))
        main.findViewById<View>(R.id.tv_to_cooling)!!.performClick()
        idle()
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(XTPhoneCoolingActivity::class.java.name, request.intent.component!!.className)
        battery(50, temp = 301)
        // Sending back result code 301 makes home read the temperature again, so the new reading
        // of 301 shows as 30.
        shadowOf(main).receiveResult(request.intent, 301, null)
        idle()
        assertEquals("30", main.text(R.id.tv_temp_one))
    }
}
