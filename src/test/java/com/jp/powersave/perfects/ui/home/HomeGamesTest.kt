/*
 * Runs the home page against ApiStubServer and checks the brain-teaser list, the network-error
 * toast and the update dialog. It also checks the version comparison in SJAppSizeUtils. Each test
 * sets the api.host system property before the home page starts. The tests poll with waitFor,
 * because the responses arrive on other threads and are only shown after the main looper runs.
 */
package com.jp.powersave.perfects.ui.home

import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.dlog.XTNewVersionDialog
import com.jp.powersave.perfects.ui.MainActivity
import com.jp.powersave.perfects.ui.base.XTBaseVMFragment
import com.jp.powersave.perfects.util.SJAppSizeUtils
import com.jp.powersave.perfects.util.SJMmkvUtil
import com.jp.powersave.perfects.vm.MainViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.ApiStubServer

@RunWith(RobolectricTestRunner::class)
class HomeGamesTest {
    /**
     * Port 0 lets the system pick a free port. JUnit makes a new instance for each test, so each
     * test gets its own server.
     */
    private val server = ApiStubServer.start(0)

    @After
    fun tearDown() {
        server.stop()
        // This removes the handler that one test installs to collect uncaught errors.
        Thread.currentThread().uncaughtExceptionHandler = null
        stopKoin()
    }

    private fun games(main: MainActivity) = main.findViewById<RecyclerView>(R.id.rcv_games)!!

    private fun answer(main: MainActivity, row: Int) =
        games(main).findViewHolderForAdapterPosition(row)!!.itemView.findViewById<TextView>(R.id.tv_answer)!!

    /** Scrolls to the end of the home page and drags up, as a user asking for more rows does. */
    private fun pullUp(main: MainActivity) {
        // The scroll view is taken to be the refresh layout's last child. It is scrolled far past
        // its end, so the drag that follows reads as a pull for more rows.
        val refresh = main.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!
        (refresh.getChildAt(refresh.childCount - 1) as NestedScrollView).scrollTo(0, 100_000)
        val t = SystemClock.uptimeMillis()
        // A touch down at y=400, a move to y=200 and a release make an upward drag of 200 px.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 400f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_UP to 200f)) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0))
        }
    }

    @Test
    fun brainTeasersLoadByPagesOfFiveAndRevealOneAnswer() {
        System.setProperty("api.host", server.baseUrl)
        val main = startHome()
        waitFor("first page") { games(main).adapter!!.itemCount == 5 }
        assertEquals("YOUR_ACCOUNT_KEY", SJMmkvUtil.getString("appkey"))
        pullUp(main)
        waitFor("second page") { games(main).adapter!!.itemCount == 10 }
        pullUp(main)
        // Rows come five per page. After 5 and 10, the third page adds only 2. A further pull adds
        // nothing, and the list stays at 12.
        waitFor("short last page") { games(main).adapter!!.itemCount == 12 }
        pullUp(main)
        idle(300)
        assertEquals(12, games(main).adapter!!.itemCount)
        assertEquals("查看答案", answer(main, 0).text.toString())
        answer(main, 0).performClick()
        idle(100)
        assertEquals("水", answer(main, 0).text.toString())
        answer(main, 1).performClick()
        idle(100)
        assertEquals("冤家路窄", answer(main, 1).text.toString())
        // Revealing row 1's answer sets row 0 back to "查看答案", so only one answer shows at a time.
        assertEquals("查看答案", answer(main, 0).text.toString())
    }

    @Test
    fun leavingWhileMoreRowsLoadDoesNotCrash() {
        System.setProperty("api.host", server.baseUrl)
        val errors = mutableListOf<Throwable>()
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> errors += e }
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor("first page") { games(home.get()).adapter!!.itemCount == 5 }
        pullUp(home.get())
        idle()
        home.destroy()
        // After the activity is destroyed, about 1.4 s of real time and looper time pass. This
        // lets the pending page request come back and its callback run.
        repeat(20) { idle(20); Thread.sleep(50) }
        assertEquals(emptyList<Throwable>(), errors)
    }

    @Test
    fun networkFailureToasts() {
        // Names under the .invalid top-level domain never resolve, so the request fails.
        System.setProperty("api.host", "http://nohost.invalid/")
        startHome()
        waitFor("toast") { toastText() == "请检查网络是否连接!" }
    }

    @Test
    fun aFailedPageIsAskedForAgain() {
        System.setProperty("api.host", server.baseUrl)
        val main = startHome()
        waitFor("first page") { games(main).adapter!!.itemCount == 5 }
        // The test relies on the next page request reading the new host. After a failed page, the
        // next pull asks for that same page again rather than skipping it.
        System.setProperty("api.host", "http://nohost.invalid/")
        pullUp(main)
        waitFor("toast") { toastText() == "请检查网络是否连接!" }
        System.setProperty("api.host", server.baseUrl)
        pullUp(main)
        waitFor("second page") { games(main).adapter!!.itemCount == 10 }
    }

    @Test
    fun newerVersionOpensUpdateDialog() {
        System.setProperty("api.host", server.baseUrl)
        startHome()
        waitFor("update dialog") { ShadowDialog.getLatestDialog() is XTNewVersionDialog }
    }

    @Test
    fun sameVersionShowsNoDialog() {
        System.setProperty("api.host", server.baseUrl)
        // With the installed version at 1.1.0, no update dialog must appear once the config has
        // loaded.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.1.0"
        // The view model is read by reflection, so the test can wait until the config data has
        // arrived.
        val vm = XTBaseVMFragment::class.java.getDeclaredField("mViewModel").apply { isAccessible = true }
            .get(homeOf(startHome())) as MainViewModel
        waitFor("update config") { vm.data.value != null }
        idle(100)
        assertFalse(ShadowDialog.getLatestDialog() is XTNewVersionDialog)
    }

    @Test
    fun versionComparisonBySegments() {
        // Segments are compared as numbers, so 1.9 is older than 1.10, and 1.0 is older than
        // 1.0.1. A null current version never reports an update.
        assertTrue(SJAppSizeUtils.isUpdata("1.0.0", "1.1.0"))
        assertTrue(SJAppSizeUtils.isUpdata("1.9", "1.10"))
        assertTrue(SJAppSizeUtils.isUpdata("1.0", "1.0.1"))
        assertFalse(SJAppSizeUtils.isUpdata("1.1.0", "1.1.0"))
        assertFalse(SJAppSizeUtils.isUpdata("1.2.0", "1.1.9"))
        assertFalse(SJAppSizeUtils.isUpdata("1.2.1", "1.2"))
        assertFalse(SJAppSizeUtils.isUpdata(null, "1.0"))
    }
}
