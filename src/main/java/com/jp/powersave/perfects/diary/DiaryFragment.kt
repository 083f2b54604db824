/*
 * Wires the calendar and write-today buttons and the diary list in initView, then fills the list
 * from DiaryUtils on initData, on onResume while the tab is visible, and whenever the tab is shown
 * again. The write-today button counts the stored diaries dated today and opens the writer only
 * while that count is below five.
 */
package com.jp.powersave.perfects.diary

import android.content.Intent
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.diary.calcore.utils.CalendarUtil
import com.jp.powersave.perfects.ui.base.XTBaseFragment
import java.util.Arrays

/**
 * 日记首页: opens the diary calendar or today's new diary, and lists the saved diaries, read again
 * each time the tab is shown or the app comes back to it.
 */
class DiaryFragment : XTBaseFragment() {

    /**
     * Null until initView creates it; showList does nothing before then.
     */
    private var diaryListAdapter: DiaryListAdapter? = null

    override fun setLayoutResId(): Int {
        return R.layout.fragment_diary
    }

    override fun initView() {
        requireView().findViewById<TextView>(R.id.tv_diary_calendar).setOnClickListener {
            startActivity(Intent(requireActivity(), DiaryCalendarActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.tv_write_today).setOnClickListener {
            // Today as [year, month, day]; Arrays.equals compares it element by element, because
            // IntArray equality with == only matches the same array.
            val today = CalendarUtil.getCurrentDate()
            // The same five-a-day limit as the calendar's add button.
            if (DiaryUtils.getDiaryList().count { Arrays.equals(it.time, today) } >= 5) {
                Toast.makeText(requireContext(), "同一天内，最多可写5篇日记", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // A bean with the default id 0 starts a new, not yet saved diary for today.
            WriteDiaryActivity.actionStart(requireActivity(), WriteRecordBean(time = today))
        }
        requireView().findViewById<RecyclerView>(R.id.rcv_diary_all).layoutManager = LinearLayoutManager(requireContext())
        diaryListAdapter = DiaryListAdapter()
        requireView().findViewById<RecyclerView>(R.id.rcv_diary_all).adapter = diaryListAdapter
    }

    override fun initData() {
        showList()
    }

    private fun showList() {
        // Reads the whole stored list again and replaces the adapter's data, so edits made in
        // other screens show up.
        diaryListAdapter?.setNewInstance(DiaryUtils.getDiaryList())
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs while the fragment is hidden behind another tab, so the list is
        // reloaded only when it is visible.
        if (!isHidden) showList()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Tab switches don't trigger onResume, so showing the tab again reloads the list here.
        if (!hidden) showList()
    }
}
