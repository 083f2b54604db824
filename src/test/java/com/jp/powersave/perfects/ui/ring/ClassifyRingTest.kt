/*
 * Tests the column list screen. Opened from the ring tab's shortcut, it shows a first page of 20
 * and a pull-up page that brings it to 23; a tap previews a row, a second tap stops it, and the
 * player is released on destroy. Opened with no network and only a column name, it offers a retry
 * that finds the column by that name. ctl keeps the ActivityController so the test can run the
 * later lifecycle steps itself. list and data look up the views again on each use, so they always
 * read the current adapter.
 */
package com.jp.powersave.perfects.ui.ring

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jp.powersave.perfects.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class ClassifyRingTest : RingTestBase() {
    private lateinit var ctl: ActivityController<XTClassifyRingActivity>
    private lateinit var act: XTClassifyRingActivity
    private val list get() = act.findViewById<RecyclerView>(R.id.rcv_video)!!
    private val data get() = (list.adapter as XTColumnListAdapter).data

    private fun start(intent: Intent) {
        ctl = Robolectric.buildActivity(XTClassifyRingActivity::class.java, intent).setup()
        act = ctl.get()
    }

    @Test
    fun shortcutOpensItsColumnWithPagingAndPreview() {
        openRingTab()
        v<View>(R.id.tv_new_ring).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(XTClassifyRingActivity::class.java.name, intent.component!!.className)
        // The shortcut passes the column's subid and name as extras, and this intent is what
        // start() replays.
        assertEquals(listOf("310301", "每日铃声"), listOf(intent.getStringExtra("subid"), intent.getStringExtra("name")))
        start(intent)
        waitFor("list") { data.size == 20 }
        assertEquals("每日铃声", act.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        assertEquals("晨光", row(list, 0).text(R.id.iv_close_ti))
        pullUp(act.findViewById(R.id.refreshLayout)!!, list)
        waitFor("page 2") { data.size == 23 }
        // The second page adds 3 items, so its last item sits at index 22.
        assertEquals("600123", data[22].id)

        row(list, 3).performClick()
        // Both the row's flag and the activity's player must report playing before the second tap.
        waitFor("playing") { data[3].isPlaying && act.isPlaying() }
        row(list, 3).performClick()
        idle()
        assertFalse(act.isPlaying())
        assertTrue(data.none { it.isPlaying })
        // The player is taken before destroy so that its shadow state can still be read
        // afterwards.
        val player = player(act)
        // Destroy releases the player, which leaves it in the END state.
        ctl.pause().stop().destroy()
        assertEquals("released at destroy", ShadowMediaPlayer.State.END, shadowOf(player).state)
    }

    @Test
    fun withoutNetworkRetryFindsTheColumnByName() {
        online(false)
        // Only a name is given, with no subid, so the retry must look the column up by name.
        start(Intent(app, XTClassifyRingActivity::class.java).putExtra("name", "闹铃榜"))
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.ll_no_network)!!.visibility)
        online(true)
        act.findViewById<View>(R.id.tv_try_again)!!.performClick()
        // The 5 items arrive only once the retry has resolved the name to a column.
        waitFor("闹铃榜") { data.size == 5 }
        assertEquals("起床号", data[0].title)
        assertEquals(View.GONE, act.findViewById<View>(R.id.ll_no_network)!!.visibility)
    }
}
