/*
 * Fetches the popular search terms and shows each one as a tag in the flow layout. Tapping a tag
 * runs a search for it: the term fills the search box, is added to the history list that is shown
 * again, searchFrom goes back to 0, playback is paused and toRefreshSearchData loads the results.
 */
package com.jp.powersave.perfects.ui.ring

import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.apix.VIDEO_URL
import com.jp.powersave.perfects.apix.XTRetrofitClient
import com.jp.powersave.perfects.ext.click
import java.util.UUID

suspend fun XTRingFragment.loadRmssList() {
    val bean: XTRmSearchBean
    try {
        val paramMap = HashMap<String, Any>()
        paramMap["a"] = "YOUR_APP_ID"
        paramMap["tc"] = UUID.randomUUID().toString().replace("-", "")
        bean = XTRetrofitClient(VIDEO_URL).service.getRmSearchList(paramMap)
    } catch (e: Exception) {
        // No indicator is involved here, so a failed fetch only goes to toException.
        toException(e)
        return
    }
    try {
        val flowLayout = requireView().findViewById<XTFlowLayout>(R.id.fl_jishenyiqu)
        // Old tags are removed first so a reload does not duplicate them.
        flowLayout.removeAllViews()


        // A missing data list throws here and ends up in toException below.
        val dataList: List<String> = bean.data!!
        for (i in dataList.indices) {
            val view =
                LayoutInflater.from(requireActivity()).inflate(R.layout.mp_flow_txt, null, false)
            val tvvalue = view.findViewById<TextView>(R.id.tv_value)
            tvvalue.text = dataList[i]
            flowLayout.addView(view)
            tvvalue.click {
                toHideSoft()
                // searchContent is set before toRefreshSearchData reads the new term.
                searchContent = dataList[i]
                requireView().findViewById<EditText>(R.id.ring_r).text =
                    Editable.Factory.getInstance().newEditable(dataList[i])
                // The term is inserted before the history is read, so the list always includes it.
                searchHiUtils!!.insertHistory(dataList[i])
                val histories = searchHiUtils!!.getHistoryList()
                if (histories.size <= 0) {
                    requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility =
                        View.VISIBLE
                    // The order returned by getHistoryList is reversed before the adapter receives
                    // it.
                    histories.reverse()
                    searchMPHistoryAdapter?.setNewInstance(histories)
                    searchMPHistoryAdapter?.notifyDataSetChanged()
                    val historyRecyclerView =
                        requireView().findViewById<RecyclerView>(R.id.re_ring_ssls)
                    historyRecyclerView.adapter = searchMPHistoryAdapter
                }
                // The search starts at its first page, and the "flow" status marks it as started
                // from a tag. Playback is paused before the results refresh.
                searchFrom = 0
                status = "flow"
                if (isPlaying()) {
                    pause()
                }
                toRefreshSearchData()

            }
        }
    } catch (e: Exception) {
        // An error partway through keeps the tags already added.
        toException(e)
    }
}
