/*
 * Tests the ring tab's search. Empty input is refused; a keyword lists results and goes into
 * history; results play; a miss shows a message; cancel restores the tab. History entries and hot
 * words start searches, and paging restarts for each new keyword. search() types into the box and
 * fires the IME search action, which is what starts a query. history reads the fragment's adapter
 * and stored() reads the list saved by XTSearchHiUtils, so a test can compare what is shown with
 * what is saved.
 */
package com.jp.powersave.perfects.ui.ring

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.util.SJMmkvUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RingSearchTest : RingTestBase() {
    private val results get() = v<RecyclerView>(R.id.re_ring_sslb)
    private val history get() = frag.searchMPHistoryAdapter!!.data
    private fun stored() = XTSearchHiUtils().getHistoryList()

    private fun search(word: String) {
        v<EditText>(R.id.ring_r).setText(word)
        v<EditText>(R.id.ring_r).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    @Test
    fun searchListsResultsKeepsHistoryAndCancelReturns() {
        openRingTab()
        v<View>(R.id.rr_ring).performClick()
        // Opening search hides the yc1 group and shows yc2 and yc3. The result list stays hidden
        // until a search returns.
        assertEquals(listOf(View.GONE, View.VISIBLE, View.VISIBLE, View.GONE),
            listOf(R.id.yc1, R.id.yc2, R.id.yc3, R.id.refreshLayout2).map { v<View>(it).visibility })
        search("")
        assertEquals("搜索内容不能为空！", toast())

        search("林小溪")
        waitFor("results") { frag.searchList.size == 7 }
        assertEquals(listOf("林小溪"), stored())
        assertEquals(View.VISIBLE, v<View>(R.id.refreshLayout2).visibility)
        assertEquals("晨光", row(results, 0).text(R.id.iv_close_ti))
        pullUp(v(R.id.refreshLayout2), results)
        // 7 results are fewer than a page of 20, so the pull does not move searchFrom past 0.
        assertEquals("a short page ends paging", 0, frag.searchFrom)

        row(results, 0).performClick()
        waitFor("playing") { frag.isPlaying() }
        // type 1 marks the search list as the source that is playing.
        assertEquals(listOf(1, true), listOf(frag.type, frag.searchList[0].isPlaying))
        // 1.5 s is past the 1000 ms length that RingTestBase gives every track, so the end of the
        // track clears the flag.
        idle(1500)
        assertFalse(frag.searchList[0].isPlaying)

        search("不存在")
        waitFor("not found") { v<TextView>(R.id.wss).visibility == View.VISIBLE }
        assertEquals("未搜索到不存在铃声", v<TextView>(R.id.wss).text.toString())
        // On a miss the result list is hidden and only the message shows.
        assertEquals(View.GONE, results.visibility)

        v<View>(R.id.tv_cancel).performClick()
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE),
            listOf(R.id.yc1, R.id.yc2, R.id.yc3).map { v<View>(it).visibility })
        assertEquals("", v<EditText>(R.id.ring_r).text.toString())
    }

    @Test
    fun hotWordsAndHistoryEntriesSearchAndHistoryIsEdited() {
        // History is saved oldest first under ssls_lb, and the adapter shows it reversed.
        SJMmkvUtil.set("ssls_lb", Gson().toJson(listOf("星", "风")))
        openRingTab()
        assertEquals("newest first", listOf("风", "星"), history)
        v<View>(R.id.rr_ring).performClick()
        // Row 1 is "星". Deleting it updates both the saved list and the adapter.
        row(v(R.id.re_ring_ssls), 1).findViewById<View>(R.id.iv_delete)!!.performClick()
        idle()
        assertEquals(listOf("风"), stored())
        assertEquals(listOf("风"), history)
        row(v(R.id.re_ring_ssls), 0).performClick()
        waitFor("风") { frag.searchList.size == 3 }
        assertEquals("风", v<EditText>(R.id.ring_r).text.toString())

        waitFor("hot words") { v<XTFlowLayout>(R.id.fl_jishenyiqu).childCount == 6 }
        v<XTFlowLayout>(R.id.fl_jishenyiqu).getChildAt(1).findViewById<View>(R.id.tv_value)!!.performClick()
        // The second hot word is "海". Searching it puts it in front of the shown history.
        waitFor("海") { frag.searchContent == "海" && frag.searchList.size == 5 }
        assertEquals(listOf("海", "风"), history)
        v<View>(R.id.ll_ring_qkls).performClick()
        // Clearing history writes an empty string under the key rather than an empty list.
        assertEquals("", SJMmkvUtil.getString("ssls_lb"))
        assertEquals(View.GONE, v<View>(R.id.ll_no_search_history).visibility)
    }

    @Test
    fun searchPagesKeepTheScrollAndEachNewKeywordStartsAtItsFirstPage() {
        // "精选" returns a full page of 20, and one pull adds a second page of 1.
        fun twoPages() {
            search("精选")
            waitFor("page 1") { frag.searchList.size == 20 }
            pullUp(v(R.id.refreshLayout2), results)
            waitFor("page 2") { frag.searchList.size == 21 }
        }
        openRingTab()
        v<View>(R.id.rr_ring).performClick()
        twoPages()
        // The appended page keeps the scroll position instead of jumping back to the top.
        assertTrue("scroll kept", (results.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() > 0)
        // A new keyword replaces the list with its own first page of 7 instead of appending to the
        // 21.
        search("林小溪")
        waitFor("typed keyword") { frag.searchList.size == 7 }
        twoPages()
        waitFor("hot words") { v<XTFlowLayout>(R.id.fl_jishenyiqu).childCount == 6 }
        v<XTFlowLayout>(R.id.fl_jishenyiqu).getChildAt(1).findViewById<View>(R.id.tv_value)!!.performClick()
        waitFor("hot word") { frag.searchList.size == 5 }
        twoPages()
        Thread.sleep(2100) // the search bar lets one tap through every 2 s
        v<View>(R.id.rr_ring).performClick()
        // Saved history goes 精选, 林小溪, 精选, 海, 精选 → 林小溪, 海, 精选. It is shown reversed, so row 2 is
        // 林小溪.
        row(v(R.id.re_ring_ssls), 2).performClick()
        waitFor("history entry") { frag.searchContent == "林小溪" && frag.searchList.size == 7 }
    }

    @Test
    fun historyKeepsEachTermOnceNewestLast() {
        val h = XTSearchHiUtils()
        // Inserting "a" again moves it to the end, so a, b, c, a becomes b, c, a.
        // deleteHistoryList returns the list that remains.
        listOf("a", "b", "c", "a").forEach { h.insertHistory(it) }
        assertEquals(listOf("b", "c", "a"), h.getHistoryList())
        assertEquals(listOf("b", "a"), h.deleteHistoryList("c"))
        h.clearHistory()
        assertTrue(h.getHistoryList().isEmpty())
    }
}
