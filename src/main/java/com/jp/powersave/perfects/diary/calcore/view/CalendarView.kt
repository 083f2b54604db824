/*
 * Builds a fixed grid, one weekday header row plus six week rows of seven TextViews, and refills
 * it for whichever month is current. setInitDate and setSingleDate only change state, so they take
 * effect on the next draw, normally the one from init. lastMonth, nextMonth, a tap on a day and
 * refreshDay all redraw through show, which reads the stored diaries from DiaryUtils again. A tap
 * stores the day as chosen and tells the single-choose listener; turning the month tells the pager
 * listener.
 */
package com.jp.powersave.perfects.diary.calcore.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.diary.DiaryUtils
import com.jp.powersave.perfects.diary.calcore.bean.DateBean
import com.jp.powersave.perfects.diary.calcore.utils.CalendarUtil

/**
 * One month at a time, weeks starting on Sunday. The chosen day is drawn selected, days that hold
 * diaries are drawn activated (see diary_day_bg).
 */
class CalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    fun interface OnSingleChooseListener {
        fun onSingleChoose(view: View, date: DateBean)
    }

    /**
     * position counts months from year 0; date is [year, month, chosen day or 0 when the chosen
     * day lies in another month].
     */
    fun interface OnPagerChangeListener {
        fun onPagerChanged(position: Int, date: IntArray)
    }

    /**
     * Starts as today's [year, month, day]; only indexes 0 and 1 are read, as year and month.
     */
    private var month = CalendarUtil.getCurrentDate()
    /**
     * Null means no day is chosen; set by setSingleDate or by tapping a day.
     */
    private var chosen: IntArray? = null
    /**
     * The 42 day cells in grid order, row by row, with Sunday first; filled once by init.
     */
    private val days = ArrayList<TextView>()
    private var singleListener: OnSingleChooseListener? = null
    private var pagerListener: OnPagerChangeListener? = null

    init {
        orientation = VERTICAL
    }

    /** "year.month" of the first month shown. */
    fun setInitDate(date: String): CalendarView {
        month = CalendarUtil.strToArray(date)
        return this
    }

    /** "year.month.day" chosen at the start. */
    fun setSingleDate(date: String): CalendarView {
        chosen = CalendarUtil.strToArray(date)
        return this
    }

    fun init() {
        // Guards against a second init adding another set of rows; a later call only redraws.
        if (days.isEmpty()) {
            addView(row(7) { cell(arrayOf("日", "一", "二", "三", "四", "五", "六")[it]) })
            // Forty-two cells cover any month: a 31-day month starting on Saturday needs 6 + 31 =
            // 37.
            repeat(6) { addView(row(7) { cell("").also { days.add(it) } }) }
        }
        show()
    }

    fun lastMonth() = turn(-1)

    fun nextMonth() = turn(1)

    fun setOnSingleChooseListener(l: OnSingleChooseListener) {
        singleListener = l
    }

    fun setOnPagerChangeListener(l: OnPagerChangeListener) {
        pagerListener = l
    }

    /** Redraws the month, reading again which days hold diaries. */
    fun refreshDay() = show()

    private fun turn(step: Int) {
        // Counts months from year 0 to step across years, e.g. [2024, 1] with step -1 gives
        // 2024*12 + 0 - 1 = 24287, which is 2023 rem 11, so [2023, 12].
        val position = month[0] * 12 + month[1] - 1 + step
        month = intArrayOf(position / 12, position % 12 + 1)
        show()
        val c = chosen
        // The chosen day is passed only when it lies in the new month, otherwise 0.
        val day = if (c != null && c[0] == month[0] && c[1] == month[1]) c[2] else 0
        pagerListener?.onPagerChanged(position, intArrayOf(month[0], month[1], day))
    }

    private fun show() {
        val y = month[0]
        val m = month[1]
        // The day numbers of this month that have at least one diary; times shorter than three
        // entries are skipped.
        val marked = DiaryUtils.getDiaryList().mapNotNull { it.time }
            .filter { it.size > 2 && it[0] == y && it[1] == m }.map { it[2] }.toSet()
        // Offset of day 1 in the grid, e.g. a month starting on Wednesday gives 3, so cells 0-2
        // stay empty and cell 3 shows day 1.
        val first = CalendarUtil.getFirstWeek(y, m)
        val count = CalendarUtil.getMonthDays(y, m)
        days.forEachIndexed { i, tv ->
            val d = i - first + 1
            // Cells before day 1 or after the last day get d outside 1..count and are left blank.
            val inMonth = d in 1..count
            tv.text = if (inMonth) d.toString() else ""
            // False whenever chosen is null, because null == true is false.
            tv.isSelected = inMonth && chosen?.let { it[0] == y && it[1] == m && it[2] == d } == true
            tv.isActivated = inMonth && d in marked
            // Cells are reused for every month, so each one gets its listener set or cleared on
            // every draw.
            if (inMonth) tv.setOnClickListener { choose(it, intArrayOf(y, m, d)) } else {
                tv.setOnClickListener(null)
                // setOnClickListener makes the view clickable even when given null, so
                // clickability is cleared afterwards.
                tv.isClickable = false
            }
        }
    }

    private fun choose(view: View, date: IntArray) {
        // Replaces the chosen day, and the redraw moves the selected state to it.
        chosen = date
        show()
        // The listener gets a copy, so changing it leaves chosen untouched.
        singleListener?.onSingleChoose(view, DateBean(date.clone()))
    }

    private fun row(n: Int, make: (Int) -> View) = LinearLayout(context).apply {
        // Each cell has zero width and weight 1, which splits the row evenly into n columns 40dp
        // tall.
        repeat(n) { addView(make(it), LayoutParams(0, dp(40), 1f)) }
    }

    private fun cell(text: String) = TextView(context).apply {
        this.text = text
        gravity = Gravity.CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        // The colour list and background react to the selected and activated states that show
        // sets.
        setTextColor(resources.getColorStateList(R.color.diary_day_text, null))
        setBackgroundResource(R.drawable.diary_day_bg)
    }

    /**
     * Converts dp to pixels, truncated, e.g. 40dp at density 2.75 gives 110 px.
     */
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()
}
