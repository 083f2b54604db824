/*
 * Runs each job of the diary tab end to end, starting from where the app opens it: the tab in
 * MainActivity, the calendar screen or the writing screen. The inherited DiaryTestKit helpers
 * build screens, tap views and store diaries, so each test reads as a user's steps. today is read
 * once per instance. Every expected date is built from it, so the tests hold on whatever day they
 * run. A stub server is started only by the test that builds MainActivity.
 */
package com.jp.powersave.perfects.diary

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.diary.calcore.utils.CalendarUtil
import com.jp.powersave.perfects.diary.calcore.view.CalendarView
import com.jp.powersave.perfects.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.ApiStubServer

/** One test a job of the diary tab, each from where the app starts it. */
@RunWith(RobolectricTestRunner::class)
class DiaryJobsTest : DiaryTestKit() {
    /**
     * Year, month and day sit at indices 0, 1 and 2, as the header and date assertions below read
     * them.
     */
    private val today = CalendarUtil.getCurrentDate()
    private var server: ApiStubServer? = null

    @After
    fun stopServer() {
        // The ?. call skips tests that never started a server.
        server?.stop()
    }

    @Test
    fun diaryTabOpensCalendarAndTodaysDiaryAndShowsWhatWasSaved() {
        // The server is running and api.host is set before MainActivity is built, so requests made
        // during its start go to the stub.
        server = ApiStubServer.start(0).also { System.setProperty("api.host", it.baseUrl) }
        val mainCtl = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = mainCtl.get()
        main.v<View>(R.id.ll_two).performClick()
        idle()
        main.v<View>(R.id.tv_diary_calendar).performClick()
        // The calendar link is checked only through the intent it started; this test does not open
        // that activity.
        assertEquals(DiaryCalendarActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        main.v<View>(R.id.tv_write_today).performClick()
        val write = writeFrom(main)
        // A new diary opened from the tab is dated today, written as month, 月, day, 日 with no
        // padding; 5 March gives 3月5日.
        assertEquals("${today[1]}月${today[2]}日", write.v<TextView>(R.id.tv_date).text.toString())
        write.fill("今天", "晴")
        tap(write.v(R.id.iv_save))
        // The list is checked after a pause and a resume, the same path as returning from the
        // writing screen, and must then show the saved diary.
        mainCtl.pause().resume()
        idle()
        val list = main.v<RecyclerView>(R.id.rcv_diary_all)
        assertEquals(1, list.adapter!!.itemCount)
        assertTrue(today.contentEquals(DiaryUtils.getDiaryList()[0].time))
    }

    @Test
    fun calendarChangesMonthChoosesDayAndOpensWritingForIt() {
        val cal = calendar()
        assertEquals("${today[0]}年${today[1]}月", cal.v<TextView>(R.id.tv_solar).text.toString())
        tap(cal.v(R.id.iv_right))
        // The expected next month wraps December to January of the following year, so a run in
        // December 2024 expects 2025 and 1.
        val next = if (today[1] == 12) intArrayOf(today[0] + 1, 1) else intArrayOf(today[0], today[1] + 1)
        assertEquals("${next[0]}年${next[1]}月", cal.v<TextView>(R.id.tv_solar).text.toString())
        // Day 15 exists in every month, so choosing it never lands on a missing cell.
        dayCell(cal.v(R.id.calendarView), 15).performClick()
        tap(cal.v(R.id.iv_add))
        // The new diary takes the chosen day in the next month, not today.
        assertEquals("${next[1]}月15日", writeFrom(cal).v<TextView>(R.id.tv_date).text.toString())
        tap(cal.v(R.id.iv_left))
        assertEquals("${today[0]}年${today[1]}月", cal.v<TextView>(R.id.tv_solar).text.toString())
    }

    @Test
    fun calendarRefusesASixthDiaryOnTheChosenDay() {
        // Five diaries stored for today fill the limit. The calendar lists all five and refuses a
        // sixth without starting the writing screen.
        for (id in 1..5) saved(id, today)
        val cal = calendar()
        assertEquals(View.VISIBLE, cal.v<View>(R.id.rcv_diary).visibility)
        assertEquals(5, cal.v<RecyclerView>(R.id.rcv_diary).adapter!!.itemCount)
        tap(cal.v(R.id.iv_add))
        assertEquals("同一天内，最多可写5篇日记", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(cal).nextStartedActivity)
    }

    @Test
    fun newDiaryNeedsTitleAndContentTakesWeatherMoodBackgroundAndSaves() {
        val cal = calendar()
        tap(cal.v(R.id.iv_add))
        val write = writeFrom(cal)
        // Save checks the title first, then the content, each with its own toast, and writes
        // nothing until both are filled.
        tap(write.v(R.id.iv_save))
        assertEquals("请编辑日记标题", ShadowToast.getTextOfLatestToast())
        write.fill("标题", "")
        tap(write.v(R.id.iv_save))
        assertEquals("请编辑日记内容", ShadowToast.getTextOfLatestToast())
        write.v<View>(R.id.ll_select_weather).performClick()
        // The weather and mood dialogs both use the rcv_weather list id. Weather row 3, mood row 0
        // and background row 2 give the names and icon_bg_3 asserted below.
        clickRow(latestDialog().findViewById(R.id.rcv_weather)!!, 3)
        write.v<View>(R.id.ll_select_feel).performClick()
        clickRow(latestDialog().findViewById(R.id.rcv_weather)!!, 0)
        write.v<View>(R.id.ll_img).performClick()
        clickRow(latestDialog().findViewById(R.id.rcv_bg)!!, 2)
        assertEquals("小雨", write.v<TextView>(R.id.tv_add_weather).text.toString())
        assertEquals("开心", write.v<TextView>(R.id.tv_add_feel).text.toString())
        assertEquals(View.VISIBLE, write.v<ImageView>(R.id.iv_select).visibility)
        write.fill("标题", "内容")
        tap(write.v(R.id.iv_save))
        assertTrue(write.isFinishing)
        // The first diary saved gets id 1. Once the writing screen finishes, the calendar's list
        // and today's activated cell both show it.
        val d = DiaryUtils.getDiaryList().single()
        assertEquals(listOf(1, "标题", "内容", "小雨", "开心", R.mipmap.icon_bg_3),
            listOf(d.id, d.title, d.content, d.weatherBean!!.name, d.feelBean!!.name, d.imageBean!!.iconId))
        assertEquals(1, cal.v<RecyclerView>(R.id.rcv_diary).adapter!!.itemCount)
        assertTrue(dayCell(cal.v(R.id.calendarView), today[2]).isActivated)
    }

    @Test
    fun savedDiaryOpensLockedThenEditsAndDeletes() {
        // A stored diary opens with its title field disabled. Pressing save then opens a menu with
        // edit and delete instead of writing.
        saved(1, today, "旧标题")
        val cal = calendar()
        clickRow(cal.v(R.id.rcv_diary), 0)
        var write = writeFrom(cal)
        assertFalse(write.v<EditText>(R.id.et_title).isEnabled)
        assertEquals("晴天", write.v<TextView>(R.id.tv_add_weather).text.toString())
        tap(write.v(R.id.iv_save))
        latestDialog().findViewById<View>(R.id.tv_edit_diary)!!.performClick()
        assertTrue(write.v<EditText>(R.id.et_title).isEnabled)
        // After unlocking, save writes the change under the same id, so the store still holds a
        // single diary.
        write.fill("新标题", "c1")
        tap(write.v(R.id.iv_save))
        assertEquals("新标题", DiaryUtils.getDiaryList().single().title)
        clickRow(cal.v(R.id.rcv_diary), 0)
        write = writeFrom(cal)
        tap(write.v(R.id.iv_save))
        // Delete from the same menu removes the diary, finishes the writing screen, hides the
        // calendar's list and clears today's mark.
        latestDialog().findViewById<View>(R.id.tv_delete_diary)!!.performClick()
        assertTrue(write.isFinishing)
        assertTrue(DiaryUtils.getDiaryList().isEmpty())
        assertEquals(View.GONE, cal.v<View>(R.id.rcv_diary).visibility)
        assertFalse(dayCell(cal.v(R.id.calendarView), today[2]).isActivated)
    }

    @Test
    fun leavingAFilledUnsavedDiaryAsksFirst() {
        val cal = calendar()
        tap(cal.v(R.id.iv_add))
        val write = writeFrom(cal)
        write.fill("标题", "内容")
        // With title and content typed, the back icon does not leave the screen; it asks first,
        // and cancel keeps the screen open.
        write.v<View>(R.id.iv_back).performClick()
        assertFalse(write.isFinishing)
        latestDialog().findViewById<View>(R.id.tv_out_cancel)!!.performClick()
        // Back is sent as a down and up pair, as a real key press is. It must bring the question
        // back rather than close the screen.
        for (action in intArrayOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) write.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_BACK))
        idle()
        assertTrue(latestDialog().isShowing)
        assertFalse(write.isFinishing)
        // Only confirming leaves, and leaving this way stores nothing.
        latestDialog().findViewById<View>(R.id.tv_out_sure)!!.performClick()
        assertTrue(write.isFinishing)
        assertTrue(DiaryUtils.getDiaryList().isEmpty())
    }

    @Test
    fun diariesStayForAFreshCalendar() {
        // A diary saved from one calendar screen must be listed, marked and opened with its title
        // by a fresh calendar screen, so diaries are kept in storage, not in the activity.
        val first = calendar()
        tap(first.v(R.id.iv_add))
        writeFrom(first).apply { fill("留下", "内容") }.also { tap(it.v(R.id.iv_save)) }
        first.finish()
        val again = calendar()
        val rv = again.v<RecyclerView>(R.id.rcv_diary)
        clickRow(rv, 0)
        assertEquals("留下", rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_diary_title)!!.text.toString())
        assertTrue(dayCell(again.v<CalendarView>(R.id.calendarView), today[2]).isActivated)
        assertEquals("留下", writeFrom(again).v<TextView>(R.id.et_title).text.toString())
    }
}
