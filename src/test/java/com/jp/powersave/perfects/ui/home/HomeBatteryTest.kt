/*
 * Drives the home screen and the charging screen with sticky battery broadcasts from battery(),
 * then checks the texts, icons and started activities. The figures fit a rate of ten minutes per
 * percent. Discharging at 45% gives 450 min ("7小时30分钟"), and charging at 70% gives (100−70)×10 =
 * 300 min. api.host points at local port 1, so the home page's network calls find no server. Koin
 * is stopped after each test so the next test's app start can start it again.
 */
package com.jp.powersave.perfects.ui.home

import android.os.BatteryManager.BATTERY_STATUS_FULL
import android.view.View
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.util.SJChargingHistoryUtils
import com.jp.powersave.perfects.util.SJMmkvUtil
import com.jp.powersave.perfects.view.CircularProgressView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class HomeBatteryTest {
    @Before
    fun setUp() {
        System.setProperty("api.host", "http://127.0.0.1:1/")
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun homeFollowsBatteryAndOpensChargingScreenOnLaterPlugIn() {
        battery(45)
        val main = startHome()
        assertEquals("45", main.text(R.id.tv_electricity_top))
        val ring = main.findViewById<CircularProgressView>(R.id.circular_progress)!!
        // The ring keeps its value in a private field, so the test reads it by reflection.
        assertEquals(45, CircularProgressView::class.java.getDeclaredField("progress").apply { isAccessible = true }.getInt(ring))
        assertEquals("预计可用7小时30分钟", main.text(R.id.tv_time))
        assertEquals("7小时30分钟", main.text(R.id.tv_time1))
        assertEquals(R.mipmap.ic_battery_two, main.icon(R.id.iv_electricity))
        // Discharging at start opens nothing; only the later charging broadcast starts the
        // charging screen.
        assertNull(next(main))
        battery(70, CHARGING)
        assertEquals("预计需要5小时0分钟充满", main.text(R.id.tv_time))
        assertEquals(XTChargingPowerActivity::class.java.name, next(main))
    }

    @Test
    fun iconThresholdsAndEstimateText() {
        battery(3)
        val main = startHome()
        // The icon bands this table implies are ≤4, 5–20, 21–50, 51–95 and 96 and above. Each pair
        // probes one edge of a band.
        for ((level, icon) in listOf(4 to R.mipmap.ic_battery, 5 to R.mipmap.ic_battery_one, 20 to R.mipmap.ic_battery_one,
                21 to R.mipmap.ic_battery_two, 50 to R.mipmap.ic_battery_two, 51 to R.mipmap.ic_battery_three,
                95 to R.mipmap.ic_battery_three, 96 to R.mipmap.ic_battery_four)) {
            battery(level)
            assertEquals("level $level", icon, main.icon(R.id.iv_electricity))
        }
        battery(33)
        // 33% discharging gives 33×10 = 330 min, shown as 5 h 30 min.
        assertEquals("预计可用5小时30分钟", main.text(R.id.tv_time))
        battery(97, CHARGING)
        // Charging at 97% leaves 3×10 = 30 min.
        assertEquals("0小时30分钟", main.text(R.id.tv_time1))
        battery(100, BATTERY_STATUS_FULL)
        assertEquals("已充满", main.text(R.id.tv_time))
        battery(100)
        assertEquals("已充满", main.text(R.id.tv_time1))
    }

    @Test
    fun chargerPluggedAtStartDoesNotOpenChargingScreen() {
        // When charging is already on at launch, no charging screen opens. Unplugging and then
        // plugging in again does open it.
        battery(50, CHARGING)
        val main = startHome()
        battery(51)
        assertNull(next(main))
        battery(52, CHARGING)
        assertEquals(XTChargingPowerActivity::class.java.name, next(main))
    }

    @Test
    fun chargingScreenShowsTimeToFullCountsOpeningsRecordsDayAndClosesOnUnplug() {
        battery(85, CHARGING)
        val c = Robolectric.buildActivity(XTChargingPowerActivity::class.java).setup().get()
        idle()
        assertEquals("85%", c.text(R.id.tv_electricity))
        // Charging at 85% leaves 15×10 = 150 min, shown as "2小时30分钟".
        assertEquals("2小时30分钟", c.text(R.id.tv_available_time))
        assertEquals("充电预估", c.text(R.id.tv_tip))
        assertEquals(R.mipmap.ic_battery_three, c.icon(R.id.iv_electricity))
        // Opening the screen adds 1 to the stored opening count. Since 85% is at least 80%, it
        // also records today in the history.
        assertEquals(1, SJMmkvUtil.getInt("open_power_charging_count"))
        assertEquals(1, SJChargingHistoryUtils.getHistorys().size)
        battery(100, BATTERY_STATUS_FULL)
        assertEquals("已充满", c.text(R.id.tv_tip))
        assertEquals(View.GONE, c.findViewById<View>(R.id.tv_available_time)!!.visibility)
        // On the unplugged broadcast that follows, the charging screen finishes itself.
        battery(100)
        assertTrue(c.isFinishing)
    }

    @Test
    fun historyKeepsOneDayADayAtEightyPercentAndResetsOnNewMonth() {
        val day = Calendar.getInstance().apply { set(2024, Calendar.MARCH, 10, 9, 0) }.timeInMillis
        val hour = 3_600_000L
        // At 79% nothing is recorded; 80% is the lowest level that counts.
        SJChargingHistoryUtils.updateHistory(day, 79)
        assertEquals(0, SJChargingHistoryUtils.getHistorys().size)
        SJChargingHistoryUtils.updateHistory(day, 80)
        // A second reading later on the same day adds no second entry.
        SJChargingHistoryUtils.updateHistory(day + 2 * hour, 95)
        assertEquals(1, SJChargingHistoryUtils.getHistorys().size)
        SJChargingHistoryUtils.updateHistory(day + 24 * hour, 90)
        assertEquals(2, SJChargingHistoryUtils.getHistorys().size)
        // 30 days after 10 March falls in April. The history then holds only that new entry, so
        // the March entries are dropped.
        SJChargingHistoryUtils.updateHistory(day + 24 * 30 * hour, 90)
        assertEquals(listOf(day + 24 * 30 * hour), SJChargingHistoryUtils.getHistorys())
    }
}
