/*
 * Calendar screen that lists the diaries written on the selected day and opens the editor for new
 * or existing ones. cDate holds the selected day; showAdapter filters every saved diary down to
 * those whose time equals cDate and stores the result in realList for the list and the add limit.
 * Choosing a day replaces cDate and refilters, while paging months only changes the title. The
 * activity passes itself to WriteDiaryActivity as EditDiaryInterface, and edit() refilters and
 * redraws the calendar.
 */
package com.jp.powersave.perfects.diary

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.diary.calcore.utils.CalendarUtil
import com.jp.powersave.perfects.diary.calcore.view.CalendarView
import com.jp.powersave.perfects.ui.base.XTBaseActivity
import com.jp.powersave.perfects.util.SJMmkvUtil
import com.jp.powersave.perfects.util.SJRxUtils
import com.jp.powersave.perfects.util.SJStatusBarUtil

import java.util.Arrays

/**
 * 日记日历
 */
class DiaryCalendarActivity : XTBaseActivity(), EditDiaryInterface {

    /**
     * Selected day as a date array; positions 0, 1 and 2 are used as year, month and day for the
     * title and calendar setup, and the whole array is compared in showAdapter.
     */
    private var cDate = CalendarUtil.getCurrentDate()
    private var diaryListAdapter: DiaryListAdapter? = null

    override fun setLayoutId(): Int {
        return R.layout.activity_diary_calendar
    }

    override fun initView(savedInstanceState: Bundle?) {
        SJStatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_calendar_top))
        SJStatusBarUtil.darkMode(this, true)
        // Stores the isFirst2 flag as true each time this screen is created.
        SJMmkvUtil.set("isFirst2",true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        SJRxUtils.doubleClick(findViewById(R.id.iv_left), object : SJRxUtils.OnEvent {
            override fun onEventClick() {
                findViewById<CalendarView>(R.id.calendarView).lastMonth()
            }
        })
        SJRxUtils.doubleClick(findViewById(R.id.iv_right), object : SJRxUtils.OnEvent {
            override fun onEventClick() {
                findViewById<CalendarView>(R.id.calendarView).nextMonth()
            }
        })
        SJRxUtils.doubleClick(findViewById(R.id.iv_add), object : SJRxUtils.OnEvent {
            override fun onEventClick() {
                // realList is null only before the first showAdapter call; once it holds five
                // entries for the day, a toast is shown and the editor is not opened.
                realList?.let {
                    if (it.size >= 5) {
                        Toast.makeText(this@DiaryCalendarActivity, "同一天内，最多可写5篇日记", Toast.LENGTH_SHORT).show()
                        return
                    }
                }
                // A new entry starts with time set to the current cDate, and this activity is
                // passed as the edit callback.
                WriteDiaryActivity.actionStart(this@DiaryCalendarActivity, WriteRecordBean(time = cDate), this@DiaryCalendarActivity)
            }
        })
        // This layout manager never reports vertical scrolling, so the diary list does not scroll
        // by itself.
        val layoutManager = object : LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        findViewById<RecyclerView>(R.id.rcv_diary).layoutManager = layoutManager
        diaryListAdapter = DiaryListAdapter()
        findViewById<RecyclerView>(R.id.rcv_diary).adapter = diaryListAdapter
        // Positions index realList, which holds the same dayList last handed to the adapter.
        diaryListAdapter?.setOnItemClickListener { adapter, view, position ->
            WriteDiaryActivity.actionStart(this, realList!!.get(position), this)
        }
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_solar).text = "${cDate[0]}年${cDate[1]}月"
        // Opens the calendar on the current month with today as the single selection, written as
        // year.month and year.month.day.
        findViewById<CalendarView>(R.id.calendarView).setInitDate("${cDate[0]}.${cDate[1]}").setSingleDate("${cDate[0]}.${cDate[1]}.${cDate[2]}").init()

        showAdapter()

        // Selecting a day swaps cDate to that day's date array and reloads its diaries.
        findViewById<CalendarView>(R.id.calendarView).setOnSingleChooseListener { view, calendar ->
            this.cDate = calendar.solar
            showAdapter()
        }
        findViewById<CalendarView>(R.id.calendarView).setOnPagerChangeListener { position, dates ->
            Log.e("position", position.toString())
            // Paging only updates the title; cDate stays on the last chosen day, so the add button
            // still targets that day.
            findViewById<TextView>(R.id.tv_solar).text = "${dates[0]}年${dates[1]}月"

        }
    }

    private var realList: List<WriteRecordBean>? = null

    /**
     * An entry matches only when its time array equals cDate at every position, so a difference in
     * any one of year, month or day excludes it. With no match the list is hidden, and the adapter
     * keeps its old data.
     */
    private fun showAdapter() {
        val list = DiaryUtils.getDiaryList()
        val dayList = arrayListOf<WriteRecordBean>()
        list.forEach {
            if (Arrays.equals(it.time, this@DiaryCalendarActivity.cDate)) {
                dayList.add(it)
            }
        }
        realList = dayList
        if (realList!!.isNotEmpty()) {
            findViewById<RecyclerView>(R.id.rcv_diary).visibility = View.VISIBLE
            diaryListAdapter?.setNewInstance(dayList)
        } else {
            findViewById<RecyclerView>(R.id.rcv_diary).visibility = View.GONE
        }
    }

    /**
     * Called through EditDiaryInterface; reloads the selected day's list and asks the calendar to
     * redraw its days.
     */
    override fun edit(status: String) {
        showAdapter()
        findViewById<CalendarView>(R.id.calendarView).refreshDay()
    }

    override fun onResume() {
        super.onResume()
    }


}
