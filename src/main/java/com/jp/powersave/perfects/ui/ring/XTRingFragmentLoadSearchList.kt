package com.jp.powersave.perfects.ui.ring

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.apix.VIDEO_URL
import com.jp.powersave.perfects.apix.XTRetrofitClient
import com.blankj.utilcode.util.LogUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kotlinx.coroutines.CancellationException
import java.util.UUID

/**
 * Loads one page of up to 20 search results for searchContent, starting at searchFrom. A
 * searchFrom of 0 replaces the list, and any other value appends to it.
 */
suspend fun XTRingFragment.loadSearchList() {
    try {
        // A new layout manager puts a new search at the top; a later page keeps the scroll position.
        if(searchFrom==0){
            requireView().findViewById<RecyclerView>(R.id.re_ring_sslb).layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        }

        val paramsMap = HashMap<String, Any>()
        paramsMap["a"] = "YOUR_APP_ID"
        // searchContent must be set before this runs. If it is null, "!!" throws, and the catch
        // below ends the spinner and calls toException.
        paramsMap["w"] = searchContent!!
        paramsMap["px"] = searchFrom
        paramsMap["ps"] = 20
        paramsMap["tc"] = UUID.randomUUID().toString().replace("-", "")

        val bean = XTRetrofitClient(VIDEO_URL).service.getSearchLbList(paramsMap)
        // The refresh or load-more gesture is ended before the result is checked, so the spinner
        // stops even when no data comes back.
        if(searchFrom==0){
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.finishRefresh()
        }
        else{
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.finishLoadMore()
        }
        // When the first page has null data, the not-found text is shown in place of the list.
        if(searchFrom==0&&bean.data==null){
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.re_ring_sslb).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.wss).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.wss).text = "未搜索到${searchContent}铃声"
        }
        else{
            LogUtils.e("get search list "+bean.data?.size)
            // A page shorter than the 20 requested, or a later page with no data, is taken as the
            // last one, so load-more is turned off. A full page of 20 keeps it on.
            if((bean.data?.size ?: 0) < 20){
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.setEnableLoadMore(false)
            }
            else{
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.setEnableLoadMore(true)
            }
            // Page 0 replaces searchList. Later pages are appended, and the whole list is passed
            // back to the adapter.
            if(searchFrom == 0){
                searchList = bean.data as MutableList<XTColumnListBean.Data>
                searchMPAdapter?.setNewInstance(searchList)
            }
            else{
                searchList.addAll(bean.data ?: emptyList())
                searchMPAdapter?.setList(searchList)
            }
            searchMPAdapter!!.setOnItemClickListener(XTRingFragmentSearchItemClick(this))
            searchMPAdapter!!.setSetListener(XTRingFragmentSearchListener(this))
        }

    }
    catch (e: Exception) {
        // A cancelled search has no view left to finish, so it ends here.
        if (e is CancellationException) throw e
        // On failure the gesture is still ended, so the refresh or load-more indicator does not
        // keep spinning.
        if(searchFrom==0){
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.finishRefresh()
        }
        else{
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.finishLoadMore()
            // The failed page is asked for again by the next load-more.
            searchFrom--
        }
        toException(e)
    }
}
