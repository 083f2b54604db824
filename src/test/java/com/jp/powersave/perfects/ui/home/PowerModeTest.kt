/*
 * Checks the four power modes on the home page and the custom-mode page, by reading the system
 * settings and the stored flags they write. setUp grants WRITE_SETTINGS and turns the GPS provider
 * off. pickMode clicks a mode row, expects the switch dialog and confirms it. Mode 1 instead opens
 * the custom page for a result. A mode is only stored once the grant is present; without it, a
 * permission dialog shows and mode_type stays 0.
 */
package com.jp.powersave.perfects.ui.home

import android.app.Activity
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import android.widget.SeekBar
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.dlog.XTModeSwitchDialog
import com.jp.powersave.perfects.dlog.XTSettingPermissionDialog
import com.jp.powersave.perfects.util.SJMmkvUtil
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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PowerModeTest {
    @Before
    fun setUp() {
        System.setProperty("api.host", "http://127.0.0.1:1/")
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        canWrite(true)
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun sys(name: String) = Settings.System.getInt(app.contentResolver, name)

    /**
     * The lists are in mode order, so mode n uses index n−1.
     */
    private val rows = listOf(R.id.ll_mode1, R.id.ll_mode2, R.id.ll_mode3, R.id.ll_mode4)
    private val icons = listOf(R.id.image_mode1, R.id.image_mode2, R.id.image_mode3, R.id.image_mode4)

    private fun pickMode(main: Activity, n: Int) {
        main.findViewById<View>(rows[n - 1])!!.performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is XTModeSwitchDialog)
        dialog.findViewById<View>(R.id.tv_sure)!!.performClick()
        idle()
    }

    @Test
    fun homeModesOpenCustomPageOrSwitchAndShowTheSelection() {
        val main = startHome()
        main.findViewById<View>(rows[0])!!.performClick()
        idle()
        val custom = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(XTModeCustomActivity::class.java.name, custom.component!!.className)
        // An OK result from the custom page marks mode 1's icon as selected.
        shadowOf(main).receiveResult(custom, Activity.RESULT_OK, null)
        idle()
        assertTrue(main.findViewById<View>(icons[0])!!.isSelected)
        pickMode(main, 2)
        assertEquals(2, SJMmkvUtil.getInt("mode_type"))
        assertEquals(listOf(false, true, false, false), icons.map { main.findViewById<View>(it)!!.isSelected })
    }

    @Test
    fun eachModeWritesItsSettings() {
        val main = startHome()
        // Each list holds the brightness mode, auto-rotation, light_level and the vibration flag.
        // Mode 2 gives auto brightness, rotation off, level 4 and vibration on. Mode 3 gives the
        // same with vibration off. Mode 4 sets all four to 0.
        for ((n, expect) in listOf(2 to listOf(1, 0, 4, 1), 3 to listOf(1, 0, 4, 0), 4 to listOf(0, 0, 0, 0))) {
            // Rotation is set back to on before each pick, so every mode must turn it off itself.
            Settings.System.putInt(app.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 1)
            pickMode(main, n)
            val shock = if (SJMmkvUtil.getBoolean("shock")) 1 else 0
            assertEquals("mode $n", expect, listOf(sys(Settings.System.SCREEN_BRIGHTNESS_MODE),
                sys(Settings.System.ACCELEROMETER_ROTATION), SJMmkvUtil.getInt("light_level"), shock))
            assertTrue(!SJMmkvUtil.getBoolean("synchro") && !SJMmkvUtil.getBoolean("bluetooth"))
        }
        // The brightness value ends at 63 after all three modes.
        assertEquals(63, sys(Settings.System.SCREEN_BRIGHTNESS))
    }

    @Test
    fun modesWaitForWriteSettingsGrant() {
        canWrite(false)
        val main = startHome()
        main.findViewById<View>(R.id.ll_mode3)!!.performClick()
        idle()
        assertTrue(ShadowDialog.getLatestDialog() is XTSettingPermissionDialog)
        assertEquals(0, SJMmkvUtil.getInt("mode_type"))
    }

    @Test
    fun customPageTogglesAreKeptAndWritten() {
        // A stored light_level of 3 puts the seekbar at 254 and keeps brightness manual.
        SJMmkvUtil.set("light_level", 3)
        val c = Robolectric.buildActivity(XTModeCustomActivity::class.java).setup().get()
        val bar = c.findViewById<SeekBar>(R.id.seekbar)!!
        assertEquals(254, bar.progress)
        assertEquals(0, sys(Settings.System.SCREEN_BRIGHTNESS_MODE))
        for (id in listOf(R.id.iv_check_2, R.id.iv_check_3, R.id.iv_check_4, R.id.iv_check_5)) {
            c.findViewById<View>(id)!!.performClick()
            assertTrue(c.findViewById<View>(id)!!.isSelected)
        }
        // The four toggles store their flags, and the rotation toggle also writes auto-rotation
        // into the system settings.
        assertEquals(listOf(true, true, true, true), listOf("shock", "synchro", "bluetooth", "screen_rotation").map { SJMmkvUtil.getBoolean(it) })
        assertEquals(1, sys(Settings.System.ACCELEROMETER_ROTATION))
        // Setting the bar in code still writes the settings. A value of 100 gives manual
        // brightness 100 and level 1, and 255 switches to auto brightness with level 4.
        bar.progress = 100
        assertEquals(listOf(0, 100, 1), listOf(sys(Settings.System.SCREEN_BRIGHTNESS_MODE), sys(Settings.System.SCREEN_BRIGHTNESS), SJMmkvUtil.getInt("light_level")))
        bar.progress = 255
        assertEquals(listOf(1, 4), listOf(sys(Settings.System.SCREEN_BRIGHTNESS_MODE), SJMmkvUtil.getInt("light_level")))
        // The location toggle opens the location source settings, since setUp turned GPS off.
        c.findViewById<View>(R.id.iv_check_6)!!.performClick()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(c).nextStartedActivity.action)
    }
}
