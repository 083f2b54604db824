/*
 * Fetches one page of column audio items, settles the refresh or load-more indicator and fills the
 * column adapter. The shared page index from decides which indicator finishes and whether the page
 * replaces columnList or is appended to it. Each successful load sets the row tap handler again;
 * it drives playback through play and pause and keeps the playing flags of both lists in step.
 */
package com.jp.powersave.perfects.ui.ring

import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.apix.VIDEO_URL
import com.jp.powersave.perfects.apix.XTRetrofitClient
import kotlinx.coroutines.CancellationException
import java.util.UUID

suspend fun XTRingFragment.loadDataList() {
    val bean: XTColumnListBean
    try {
        val paramMap = HashMap<String, Any>()
        paramMap["a"] = "YOUR_APP_ID"
        paramMap["id"] = subId!!
        paramMap["px"] = from
        // Page size 20; the same number at the setEnableLoadMore call decides if another page may
        // exist.
        paramMap["ps"] = 20
        // A UUID without its four dashes gives a 32-character hex token.
        paramMap["tc"] = UUID.randomUUID().toString().replace("-", "")
        bean = XTRetrofitClient(VIDEO_URL).service.getColumnList(paramMap)
    } catch (e: Exception) {
        // A cancelled load has no view left to finish, so it ends here.
        if (e is CancellationException) throw e
        requireView().findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.refreshLayout)?.apply {
            if (from == 0) finishRefresh()
            else finishLoadMore()
        }
        // The failed page is asked for again by the next load-more.
        if (from > 0) from--
        toException(e)
        return
    }
    try {
        requireView().findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.refreshLayout)?.apply {
            if (from == 0) finishRefresh()
            else finishLoadMore()
        }
        // With no data the indicator is already finished and the list is left unchanged.
        val data = bean.data ?: return
        // A short page, such as 12 items, turns load-more off.
        requireView().findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(data.size >= 20)
        if (from == 0) {
            // The first page becomes columnList itself and is reversed in place, so the last item
            // returned is shown first.
            columnList = data as MutableList<XTColumnListBean.Data>
            columnList.reverse()
            columnMPListAdapter?.setNewInstance(columnList)
        } else {
            // Later pages are appended in their returned order after the reversed first page.
            columnList.addAll(data)
            columnMPListAdapter?.setList(columnList)
        }

        columnMPListAdapter!!.setOnItemClickListener { _, _, position ->
            if (isPlaying() && mPosition == position) {
                pause()
                for (audio in columnList) {
                    audio.isPlaying = false
                }
                columnMPListAdapter?.notifyDataSetChanged()
            } else {
                // Type 0 marks the column list as the playback source; search taps set 1.
                type = 0
                play(columnList[position].audiourl)

                for (audio in columnList) {
                    audio.isPlaying = audio.id == columnList[position].id
                }
                columnMPListAdapter?.notifyDataSetChanged()
                for (audio in searchList) {
                    audio.isPlaying = false
                }
                searchMPAdapter?.notifyDataSetChanged()
            }
            mPosition = position


        }
        // The row's own control stores its bean before the permission check.
        columnMPListAdapter!!.setSetListener(object : XTColumnListAdapter.Linstener {
            override fun onClick(bean: XTColumnListBean.Data) {
                mAudioBean = bean
                checkAndRequestPermission()
            }
        })

    } catch (e: Exception) {
        // A cancelled load has no view left to finish, so it ends here.
        if (e is CancellationException) throw e
        // Unlike a failed fetch, an error here leaves from unchanged.
        requireView().findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.refreshLayout)?.apply {
            if (from == 0) finishRefresh()
            else finishLoadMore()
        }
        toException(e)
    }

}
