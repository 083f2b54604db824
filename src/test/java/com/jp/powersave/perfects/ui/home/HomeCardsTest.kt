/*
 * Opens each card and screen of the home page and checks the started activities and the figures
 * shown. The shared helpers supply the battery broadcasts (4123 mV, 315 tenths of a degree, GOOD
 * health) and the WRITE_SETTINGS grant. One test covers the permission gate in XTHomeFragment: it
 * runs the action at once, asks through a dialog and the system settings screen, or only shows a
 * toast once the user has refused. The RxJava 2 plugins are reset after each test because the
 * optimize test installs a virtual computation scheduler.
 */
package com.jp.powersave.perfects.ui.home

import android.app.Activity
import android.content.Intent
import android.os.BatteryManager
import android.os.Build
import android.provider.Settings
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.ui.mine.XTMeActivity
import com.jp.powersave.perfects.ui.phonecool.XTPhoneCoolingActivity
import com.jp.powersave.perfects.util.SJChargingHistoryUtils
import com.jp.powersave.perfects.util.SJMmkvUtil
import com.jp.powersave.perfects.view.BatteryPowerView
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HomeCardsTest {
    @Before
    fun setUp() {
        System.setProperty("api.host", "http://127.0.0.1:1/")
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        stopKoin()
    }

    /**
     * setup() takes the activity through create, start and resume. The short idle then lets posted
     * work and receivers run before any assertion.
     */
    private fun <T : Activity> start(cls: Class<T>): T = Robolectric.buildActivity(cls).setup().get().also { idle() }

    private fun Activity.click(id: Int) = findViewById<View>(id)!!.performClick().also { idle() }

    @Test
    fun cardsOpenTheirScreens() {
        canWrite(true)
        val main = startHome()
        // Each click must start exactly the paired activity. next() takes that intent off the
        // queue, so each round sees only its own click.
        for ((id, cls) in listOf(R.id.rl_dcyj to XTBatteryLifeWarnActivity::class.java, R.id.rl_wdgj to XTPhoneCoolingActivity::class.java,
                R.id.rl_dcycjc to XTOptimizeBatteryActivity::class.java, R.id.ll_history to XTChargingHistoryActivity::class.java,
                R.id.ll_detail to XTPhoneDetailActivity::class.java, R.id.im_setting to XTMeActivity::class.java)) {
            main.click(id)
            assertEquals(cls.name, next(main))
        }
    }

    @Test
    fun lifeWarnCheckOpensHealthScreenWithFigures() {
        val warn = start(XTBatteryLifeWarnActivity::class.java)
        warn.click(R.id.tv_jiance)
        assertEquals(XTBatteryHealthyActivity::class.java.name, next(warn))
        assertTrue(warn.isFinishing)
        SJMmkvUtil.set("open_power_charging_count", 3)
        // A current of −1,234,567 µA shows as "1234mA": the sign is dropped and the value divided
        // by 1000 is truncated. In the same way, 4123 mV shows as "4.1V" and 315 tenths of a
        // degree as "31°C".
        shadowOf(app.getSystemService(BatteryManager::class.java)).setLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, -1_234_567)
        battery(50)
        val h = start(XTBatteryHealthyActivity::class.java)
        assertEquals("3次", h.text(R.id.tv_charging_count))
        assertEquals("4.1V", h.text(R.id.tv_voltage))
        assertEquals("31°C", h.text(R.id.tv_temp))
        assertEquals("1234mA", h.text(R.id.tv_electricity))
        assertEquals("正在放电：50%", h.text(R.id.tv_percent))
        assertEquals("放电中", h.text(R.id.tv_charging_way))
        // The power-connected broadcast goes first; the next charging broadcast then switches the
        // label to "正在充电".
        app.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED))
        battery(60, CHARGING)
        assertEquals("正在充电：60%", h.text(R.id.tv_percent))
    }

    @Test
    fun healthWordIconAndBackgroundFollowHealth() {
        battery(40)
        val h = start(XTBatteryHealthyActivity::class.java)
        // Only HEALTH_GOOD maps to "优秀" and COLD to "良好". OVERHEAT and UNKNOWN both fall to "较差",
        // which also switches the icon and the background to the red versions.
        val cases = listOf(BatteryManager.BATTERY_HEALTH_GOOD to "优秀", BatteryManager.BATTERY_HEALTH_COLD to "良好",
            BatteryManager.BATTERY_HEALTH_OVERHEAT to "较差", BatteryManager.BATTERY_HEALTH_UNKNOWN to "较差")
        for ((i, case) in cases.withIndex()) {
            battery(41 + i, health = case.first)
            assertEquals(case.second, h.text(R.id.tv_health))
            assertEquals(case.second, h.text(R.id.tv_healthy_state))
            val good = case.second != "较差"
            assertEquals(if (good) R.mipmap.iv_battery_healthy_zan else R.mipmap.iv_battery_healthy_zan_red, h.icon(R.id.iv_healthy))
            assertEquals(if (good) R.drawable.shape_primary_r8 else R.drawable.shape_healthy_red,
                shadowOf(h.findViewById<View>(R.id.ll_health)!!.background).createdFromResId)
        }
    }

    @Test
    fun permissionGateRunsAtOnceAsksOrOnlyToasts() {
        val main = startHome()
        val home = homeOf(main)
        // Trace: granted → ran=1. Denied, then "sure" and a granted result → ran=2. Denied, "sure"
        // and a denied result → no run, and a toast appears. "Cancel" stores isRefuse. After that,
        // calls open no dialog, only show the settings toast, and ran stays 2.
        var ran = 0
        canWrite(true)
        home.checkAndRequestPermission { ran++ }
        assertEquals(1, ran)
        for (granted in listOf(true, false)) {
            canWrite(false)
            home.checkAndRequestPermission { ran++ }
            idle()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure)!!.performClick()
            // The dialog's confirm button starts the write-settings screen for a result. The
            // fragment then checks the grant again once that result comes back.
            val asked = shadowOf(main).nextStartedActivityForResult.intent
            assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.action)
            canWrite(granted)
            shadowOf(main).receiveResult(asked, Activity.RESULT_OK, null)
            idle()
        }
        assertEquals(2, ran)
        assertEquals("此功能需要开启权限才可使用", toastText())
        home.checkAndRequestPermission { ran++ }
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_cancel)!!.performClick()
        assertTrue(SJMmkvUtil.getBoolean("isRefuse"))
        val shown = ShadowDialog.getShownDialogs().size
        home.checkAndRequestPermission { ran++ }
        idle()
        // Once a refusal is stored, no new dialog is shown at all.
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
        assertEquals("请到设置-应用-权限管理中开启修改系统设置权限", toastText())
        assertEquals(2, ran)
    }

    @Test
    fun optimizeWritesSettingsThenFinishLeadsToHistoryOrDetail() {
        // The test swaps the computation scheduler for a TestScheduler. Advancing it 5 s then
        // fires the screen's timed steps at once, without waiting in real time.
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val opt = start(XTOptimizeBatteryActivity::class.java)
        clock.advanceTimeBy(5, TimeUnit.SECONDS)
        idle()
        val r = app.contentResolver
        // The optimize step sets a screen timeout of 15000 ms, manual brightness at 63 and no
        // auto-rotation. It also turns off the sync, vibration and Bluetooth flags.
        assertEquals(15000, Settings.System.getInt(r, Settings.System.SCREEN_OFF_TIMEOUT))
        assertEquals(0, Settings.System.getInt(r, Settings.System.SCREEN_BRIGHTNESS_MODE))
        assertEquals(63, Settings.System.getInt(r, Settings.System.SCREEN_BRIGHTNESS))
        assertEquals(0, Settings.System.getInt(r, Settings.System.ACCELEROMETER_ROTATION))
        assertEquals(listOf(false, false, false), listOf("synchro", "shock", "bluetooth").map { SJMmkvUtil.getBoolean(it) })
        assertEquals(XTOptFinishActivity::class.java.name, next(opt))
        assertTrue(opt.isFinishing)
        for ((id, cls) in listOf(R.id.tv_history to XTChargingHistoryActivity::class.java, R.id.tv_detail to XTPhoneDetailActivity::class.java)) {
            val done = start(XTOptFinishActivity::class.java)
            done.click(id)
            assertEquals(cls.name, next(done))
        }
    }

    @Test
    @Config(qualifiers = "w400dp-h1600dp")
    fun historyMarksThisMonthsHealthyDays() {
        val now = Calendar.getInstance()
        SJChargingHistoryUtils.updateHistory(now.timeInMillis, 90)
        battery(60)
        val h = start(XTChargingHistoryActivity::class.java)
        idle(100)
        val month = now.get(Calendar.MONTH) + 1
        assertEquals("${month}月健康充电1天", h.text(R.id.tv_month))
        assertEquals("60%", h.text(R.id.tv_percent))
        // DAY_OF_WEEK counts Sunday as 1. In a grid that starts on Sunday, with blank leading
        // cells, day d sits at (first−1)+(d−1). For example, in a month starting on Wednesday (4),
        // the 10th sits at position 12.
        val first = (now.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, 1) }.get(Calendar.DAY_OF_WEEK)
        val cell = h.findViewById<RecyclerView>(R.id.recycle_view)!!
            .findViewHolderForAdapterPosition(first - 2 + now.get(Calendar.DAY_OF_MONTH))!!.itemView
        assertEquals(View.VISIBLE, cell.findViewById<View>(R.id.iv_is_charging)!!.visibility)
        // The history becomes a single entry from 40 days ago. That day is not in this month, so
        // the count drops to 0.
        SJMmkvUtil.set("charging_history_date", "[${now.timeInMillis - 40L * 24 * 3_600_000}]")
        assertEquals("${month}月健康充电0天", start(XTChargingHistoryActivity::class.java).text(R.id.tv_month))
    }

    @Test
    fun phoneDetailShowsBatteryAndDevice() {
        battery(64, CHARGING)
        val d = start(XTPhoneDetailActivity::class.java)
        assertEquals(64, d.findViewById<BatteryPowerView>(R.id.battery_power)!!.progress)
        assertEquals(listOf("充电中", "交流电源", "良好", "31°C", "4.1V", "Li-ion", Build.BRAND, Build.MODEL, "Android ${Build.VERSION.RELEASE}"),
            listOf(R.id.tv_status, R.id.tv_plug, R.id.tv_health, R.id.tv_temp, R.id.tv_voltage, R.id.tv_technology,
                R.id.tv_brand, R.id.tv_model, R.id.tv_android).map { d.text(it) })
        battery(64)
        // Without the charging status, the plug line falls back to "未充电".
        assertEquals(listOf("放电中", "未充电"), listOf(R.id.tv_status, R.id.tv_plug).map { d.text(it) })
        d.click(R.id.iv_back)
        assertTrue(d.isFinishing)
    }
}
