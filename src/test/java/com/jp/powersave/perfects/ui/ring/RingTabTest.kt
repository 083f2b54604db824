/*
 * Tests the ring tab itself: its column tabs, hot words and first list; the offline retry; paging
 * until a short page; switching columns; preview playback and how it stops; the web page for one
 * row; and failed or abandoned loads. Every test opens the tab through RingTestBase and then
 * inspects XTRingFragment's fields and views. list re-reads the column RecyclerView on each use.
 */
package com.jp.powersave.perfects.ui.ring

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.ui.web.XTWebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class RingTabTest : RingTestBase() {
    private val list get() = v<RecyclerView>(R.id.rcv_video_ring)

    @Test
    fun ringTabShowsColumnsHotWordsAndFirstColumnList() {
        openRingTab()
        assertEquals(listOf("每日铃声", "铃声榜", "闹铃榜"), frag.columnMPSubAdapter!!.data.map { it.name })
        // Only the first column starts selected.
        assertEquals(listOf(true, false, false), frag.columnMPSubAdapter!!.data.map { it.isSelected })
        assertEquals("每日铃声", row(v(R.id.rcv_sub_ring), 0).text(R.id.tv_name_bj))
        // The three ids are kept in separate fields and match the columns in the order shown
        // above.
        assertEquals(listOf("310301", "315497", "317137"), listOf(frag.subNewId, frag.subHotId, frag.subCoolId))
        waitFor("hot words") { v<XTFlowLayout>(R.id.fl_jishenyiqu).childCount == 6 }
        assertEquals("晨光", v<XTFlowLayout>(R.id.fl_jishenyiqu).getChildAt(0).text(R.id.tv_value))
        assertEquals("萤火", row(list, 0).text(R.id.iv_close_ti))
        // iv_close_t holds the row's rank, counted from 1.
        assertEquals("1", row(list, 0).text(R.id.iv_close_t))
    }

    @Test
    fun noNetworkShowsRetryThatReloads() {
        online(false)
        // Offline the columns never load, so the tab is opened without waiting for them.
        openRingTab(waitColumns = false)
        assertEquals(View.VISIBLE, v<View>(R.id.ll_no_network).visibility)
        assertEquals(View.GONE, v<View>(R.id.yc1).visibility)
        v<TextView>(R.id.tv_try_again).performClick()
        idle()
        // Tapping retry while still offline only shows this toast.
        assertEquals("请检查网络是否连接!", toast())
        online(true)
        Thread.sleep(2100) // the retry button lets one tap through every 2 s
        v<TextView>(R.id.tv_try_again).performClick()
        waitFor("columns") { frag.columnList.size == 20 }
        assertEquals(View.GONE, v<View>(R.id.ll_no_network).visibility)
        assertEquals(View.VISIBLE, v<View>(R.id.yc1).visibility)
    }

    @Test
    fun columnListPagesUntilAShortPageAndReloadsOnAnotherColumn() {
        openRingTab()
        pullUp(v(R.id.refreshLayout), list)
        // The second page adds 3 items to the first 20, and from moves to 1.
        waitFor("page 2") { frag.columnList.size == 23 }
        assertEquals(1, frag.from)
        assertEquals("600121", frag.columnList[20].id)
        pullUp(v(R.id.refreshLayout), list)
        // 3 items are fewer than a page of 20, so a further pull leaves from at 1.
        assertEquals("a short page ends paging", 1, frag.from)

        row(v(R.id.rcv_sub_ring), 1).performClick()
        // Picking another column reloads the list with that column's 6 items, sets from back to 0
        // and moves the selection.
        waitFor("铃声榜") { frag.columnList.size == 6 }
        assertEquals("315497", frag.subId)
        assertEquals(0, frag.from)
        assertEquals(listOf(false, true, false), frag.columnMPSubAdapter!!.data.map { it.isSelected })
    }

    @Test
    fun rowTapPlaysAndMarksItTapAgainPausesLeavingStops() {
        openRingTab()
        row(list, 0).performClick()
        waitFor("playing") { frag.isPlaying() }
        assertTrue(frag.columnList[0].isPlaying)
        // The playing row shows both its indicator views.
        assertEquals(View.VISIBLE, row(list, 0).findViewById<View>(R.id.iv_close_im)!!.visibility)
        assertEquals(View.VISIBLE, row(list, 0).findViewById<View>(R.id.arb_start)!!.visibility)
        row(list, 0).performClick()
        idle()
        assertFalse(frag.isPlaying())
        assertTrue(frag.columnList.none { it.isPlaying })

        row(list, 1).performClick()
        waitFor("leaving") { frag.isPlaying() }
        // ll_one switches to the first tab. Leaving the ring tab stops playback and clears the
        // row's mark.
        main.findViewById<View>(R.id.ll_one)!!.performClick()
        idle()
        assertFalse(frag.isPlaying())
        assertFalse(frag.columnList[1].isPlaying)
        val player = player(frag)
        // Removing the fragment destroys its view, which releases the player.
        main.supportFragmentManager.beginTransaction().remove(frag).commitNow()
        assertEquals("released with the view", ShadowMediaPlayer.State.END, shadowOf(player).state)
    }

    @Test
    fun playTogglesBetweenRowsAndTrackEndClearsTheMark() {
        openRingTab()
        row(list, 1).performClick()
        waitFor("row 1") { frag.isPlaying() }
        row(list, 2).performClick()
        waitFor("row 2") { frag.isPlaying() }
        assertEquals(listOf(false, true), listOf(frag.columnList[1].isPlaying, frag.columnList[2].isPlaying))
        // mPosition follows the row that is playing now.
        assertEquals(2, frag.mPosition)
        // 1.5 s is past the 1000 ms track, so the end of the track clears both the state and the
        // mark.
        idle(1500)
        assertFalse(frag.isPlaying())
        assertFalse(frag.columnList[2].isPlaying)
    }

    @Test
    fun setCaiLingOpensItsWebPage() {
        openRingTab()
        row(list, 0).findViewById<View>(R.id.tv_set_cl)!!.performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(XTWebActivity::class.java.name, intent.component!!.className)
        // The web page URL ends with row 0's id given as wno.
        assertTrue(intent.getStringExtra(XTWebActivity.URL)!!.endsWith("?wno=600120"))
    }

    @Test
    fun aFailedPageEndsItsLoadAndIsAskedForAgain() {
        openRingTab()
        // A host under .invalid never resolves, so this page request fails. The failure sets from
        // back to 0.
        System.setProperty("api.host", "http://nohost.invalid/")
        pullUp(v(R.id.refreshLayout), list)
        waitFor("failed page") { frag.from == 0 }
        // With the host restored, the same pull asks for page 2 again and adds the same items.
        System.setProperty("api.host", server.baseUrl)
        pullUp(v(R.id.refreshLayout), list)
        waitFor("page 2") { frag.columnList.size == 23 }
        assertEquals("600121", frag.columnList[20].id)
    }

    @Test
    fun leavingWhileAListLoadsDoesNotCrash() {
        val errors = mutableListOf<Throwable>()
        // Collects uncaught exceptions on the test thread, which runs the main looper, so a crash
        // delivered after the fragment is gone is recorded instead of ending the run.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> errors += e }
        try {
            openRingTab()
            frag.getDataList()
            main.supportFragmentManager.beginTransaction().remove(frag).commitNow()
            // 20 rounds of 20 ms looper time plus 50 ms of real sleep give a load started before
            // the removal about a second to come back.
            repeat(20) { idle(20); Thread.sleep(50) }
            assertEquals(emptyList<Throwable>(), errors)
        } finally {
            // The handler is cleared in finally so it never outlives this test.
            Thread.currentThread().uncaughtExceptionHandler = null
        }
    }
}
