/*
 * Pins down the rules the diary jobs depend on. The five-a-day limit counts only the chosen day,
 * and storage replaces and deletes by id. New ids never reuse a taken one after an edit, and the
 * calendar view rolls across the year and marks days that have diaries. An unlocked diary faces
 * the same title and content checks as a new one. CalendarView is built on its own where only the
 * view matters.
 */
package com.jp.powersave.perfects.diary

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.diary.calcore.utils.CalendarUtil
import com.jp.powersave.perfects.diary.calcore.view.CalendarView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The rules the diary jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class DiaryRulesTest : DiaryTestKit() {
    private val today = CalendarUtil.getCurrentDate()

    @Test
    fun theFiveADayLimitCountsOnlyTheChosenDay() {
        // Day 21 holds five diaries and day 20 holds four. Adding on day 20 opens the writing
        // screen, while adding on day 21 is refused, so the count is per chosen day, not per
        // month.
        for (id in 1..5) saved(id, intArrayOf(today[0], today[1], 21))
        for (id in 6..9) saved(id, intArrayOf(today[0], today[1], 20))
        val cal = calendar()
        dayCell(cal.v(R.id.calendarView), 20).performClick()
        tap(cal.v(R.id.iv_add))
        writeFrom(cal)
        dayCell(cal.v(R.id.calendarView), 21).performClick()
        tap(cal.v(R.id.iv_add))
        assertEquals("同一天内，最多可写5篇日记", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(cal).nextStartedActivity)
    }

    @Test
    fun insertReplacesByIdInPlaceAndDeleteRemovesById() {
        // Saving id 1 again keeps its first position and replaces its title. Delete matches by id,
        // so a bean with only the id set is enough.
        saved(1, intArrayOf(2024, 5, 1), "a")
        saved(2, intArrayOf(2024, 5, 2), "b")
        saved(1, intArrayOf(2024, 5, 1), "a2")
        assertEquals(listOf(1 to "a2", 2 to "b"), DiaryUtils.getDiaryList().map { it.id to it.title })
        DiaryUtils.deleteDiaryList(WriteRecordBean(id = 1))
        assertEquals(listOf(2), DiaryUtils.getDiaryList().map { it.id })
        DiaryUtils.deleteDiaryList(WriteRecordBean(id = 2))
        assertTrue(DiaryUtils.getDiaryList().isEmpty())
    }

    @Test
    fun anEditNeverMakesANewDiaryReuseATakenId() {
        val cal = calendar()
        fun write(title: String) {
            tap(cal.v(R.id.iv_add))
            val w = writeFrom(cal)
            w.fill(title, "c")
            tap(w.v(R.id.iv_save))
        }
        // Three new diaries take ids 1 to 3. Editing the first and saving it must not move the
        // next id back, so n3 gets 4.
        listOf("n0", "n1", "n2").forEach { write(it) }
        clickRow(cal.v(R.id.rcv_diary), 0)
        val edit = writeFrom(cal)
        tap(edit.v(R.id.iv_save))
        // Save on a locked diary opens the menu. Choosing edit unlocks it, and the second save
        // writes it back unchanged.
        latestDialog().findViewById<View>(R.id.tv_edit_diary)!!.performClick()
        tap(edit.v(R.id.iv_save))
        write("n3")
        assertEquals(listOf(1, 2, 3, 4), DiaryUtils.getDiaryList().map { it.id })
        assertEquals(listOf("n0", "n1", "n2", "n3"), DiaryUtils.getDiaryList().map { it.title })
    }

    @Test
    fun calendarTurnsOverTheYearMarksDiaryDaysAndHandsOverTheChosenDay() {
        saved(1, intArrayOf(2024, 1, 5))
        val view = CalendarView(ApplicationProvider.getApplicationContext())
        // Starts at December 2023 with the 31st chosen, so nextMonth crosses into 2024.
        view.setInitDate("2023.12").setSingleDate("2023.12.31").init()
        val pages = ArrayList<Pair<Int, List<Int>>>()
        // Each page change reports a position of year times 12 plus month minus 1, with a date of
        // year, month and chosen day; the day is 0 when that page has no chosen day.
        view.setOnPagerChangeListener { position, date -> pages.add(position to date.toList()) }
        var chosen: IntArray? = null
        view.setOnSingleChooseListener { _, bean -> chosen = bean.solar }
        assertTrue(dayCell(view, 31).isSelected)
        view.nextMonth()
        // 1 January 2024 is a Monday: second cell of the first week row.
        val first = dayCell(view, 1)
        assertEquals(1, (first.parent as ViewGroup).indexOfChild(first))
        // Day 5 is marked because a diary is stored for it. The selection of 31 December does not
        // carry over to 31 January.
        assertTrue(dayCell(view, 5).isActivated)
        assertFalse(dayCell(view, 6).isActivated)
        assertFalse(dayCell(view, 31).isSelected)
        dayCell(view, 29).performClick()
        assertArrayEquals(intArrayOf(2024, 1, 29), chosen)
        assertTrue(dayCell(view, 29).isSelected)
        // Marks are read again on refreshDay, so removing the diary and refreshing clears day 5.
        DiaryUtils.deleteDiaryList(WriteRecordBean(id = 1))
        view.refreshDay()
        assertFalse(dayCell(view, 5).isActivated)
        view.lastMonth()
        view.nextMonth()
        // Three pages are reported. January 2024 comes first at 2024 times 12 with no chosen day,
        // then December 2023 at 2023 times 12 plus 11. January comes last, now with 29 chosen.
        assertEquals(listOf(2024 * 12 to listOf(2024, 1, 0), 2023 * 12 + 11 to listOf(2023, 12, 0),
            2024 * 12 to listOf(2024, 1, 29)), pages)
    }

    @Test
    fun anUnlockedDiaryIsNotSavedWithAnEmptyTitleOrContent() {
        saved(1, today, "原")
        val cal = calendar()
        clickRow(cal.v(R.id.rcv_diary), 0)
        val edit = writeFrom(cal)
        tap(edit.v(R.id.iv_save))
        latestDialog().findViewById<View>(R.id.tv_edit_diary)!!.performClick()
        // Clearing the title of an unlocked diary must be refused just as for a new one, and the
        // stored title stays 原 until a save passes both checks.
        edit.v<EditText>(R.id.et_title).setText("")
        tap(edit.v(R.id.iv_save))
        assertEquals("请编辑日记标题", ShadowToast.getTextOfLatestToast())
        edit.fill("新", "")
        tap(edit.v(R.id.iv_save))
        assertEquals("请编辑日记内容", ShadowToast.getTextOfLatestToast())
        assertFalse(edit.isFinishing)
        assertEquals("原", DiaryUtils.getDiaryList().single().title)
    }
}
