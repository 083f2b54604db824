/*
 * Checks what the application sets up when it starts, and the value stores the start relies on,
 * under Robolectric. The application starts Koin for each test, and tearDown stops it. tearDown
 * also resets api.host to port 1 on the local host, so no later test inherits a stub server that
 * this test has already stopped.
 */
package com.jp.powersave.perfects.app

import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import org.robolectric.RuntimeEnvironment
import com.chad.library.adapter.base.module.LoadMoreModuleConfig
import com.jp.powersave.perfects.config.XTAConfig
import com.jp.powersave.perfects.util.SJMmkvUtil
import com.jp.powersave.perfects.view.roundview.CustomLodMoreView
import com.jp.powersave.perfects.vm.MainViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import stubserver.ApiStubServer

/** Rules the start rests on: the main-process start, the stores' defaults, the update config. */
@RunWith(RobolectricTestRunner::class)
class XTAppRulesTest {

    private val app: Context = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        stopKoin()
        System.setProperty("api.host", "http://127.0.0.1:1/")
    }

    @Test
    fun mainProcessStartsKoinChannelAndLoadMoreView() {
        assertTrue(GlobalContext.getOrNull() != null)
        // The channel key already reads official right after start, with nothing written by the
        // test, so the channel is stored while the application starts.
        assertEquals("official", SJMmkvUtil.getString("dst_chl"))
        assertTrue(LoadMoreModuleConfig.defLoadMoreView is CustomLodMoreView)
    }

    @Test
    fun mmkvDefaultsAndRoundTrip() {
        // Missing keys read as an empty string, 0, 0L and false. Writing a null string reads back
        // as an empty string, not as null.
        assertEquals("", SJMmkvUtil.getString("none"))
        assertEquals(0, SJMmkvUtil.getInt("none"))
        assertEquals(0L, SJMmkvUtil.getLong("none"))
        assertFalse(SJMmkvUtil.getBoolean("none"))
        SJMmkvUtil.set("s", null as String?)
        assertEquals("", SJMmkvUtil.getString("s"))
        SJMmkvUtil.set("i", 7); SJMmkvUtil.set("l", 8L); SJMmkvUtil.set("b", true)
        assertEquals(7, SJMmkvUtil.getInt("i"))
        assertEquals(8L, SJMmkvUtil.getLong("l"))
        assertTrue(SJMmkvUtil.getBoolean("b"))
    }

    @Test
    fun pushOnUntilTurnedOffAndTemperatureFromBattery() {
        // push starts true, and a change is read back at once. tem is the battery temperature
        // extra divided by ten, so 356 gives 35.6 degrees.
        assertTrue(XTAConfig.getInstance().push)
        XTAConfig.getInstance().push = false
        assertFalse(XTAConfig.getInstance().push)
        // The broadcast is sent sticky, so a later read of the battery intent finds it without
        // waiting for a live broadcast.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 356))
        assertEquals(35.6f, XTAConfig.getInstance().tem, 0.001f)
    }

    @Test
    fun mainViewModelLoadsUpdateConfigWhenCreated() {
        val server = ApiStubServer.start()
        try {
            System.setProperty("api.host", server.baseUrl)
            // The view model comes from Koin, and its init already starts the update request, so
            // the test makes no call itself.
            val vm: MainViewModel = GlobalContext.get().get()
            // Waits up to 10 s. Idling the main looper lets the posted result be set, and the
            // sleep gives the IO thread time to answer.
            val end = System.currentTimeMillis() + 10000
            while (vm.data.value == null && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper()
                Thread.sleep(50)
            }
            val bean = vm.data.value!!
            // The stub's answer must reach the bean intact: status 1 and a configValue that
            // contains versionId.
            assertEquals(1, bean.status)
            assertTrue(bean.configValue!!.contains("versionId"))
        } finally {
            server.stop()
        }
    }
}
