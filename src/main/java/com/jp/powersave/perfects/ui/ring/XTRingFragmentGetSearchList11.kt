package com.jp.powersave.perfects.ui.ring

import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.apix.XTRetrofitClient
import java.util.UUID

/**
 * Fetches one page of search results for searchContent at offset from. No page size is sent, and
 * results keep the server's order.
 */
suspend fun XTRingFragment.getSearchList() {
    val bean: XTColumnListBean
    try {
        val paramMap = HashMap<String, Any>()
        paramMap["a"] = "YOUR_APP_ID"
        paramMap["ss"] = searchContent
        paramMap["px"] = from
        paramMap["tc"] = UUID.randomUUID().toString().replace("-", "")
        bean = XTRetrofitClient(3).service.getSearchList(paramMap)
    } catch (e: Exception) {
        requireView().findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.refreshLayout)?.apply {
            if (from == 0) finishRefresh()
            else finishLoadMore()
        }
        e.toException()
        return
    }

    try {
        requireView().findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.refreshLayout)?.apply {
            if (from == 0) finishRefresh()
            else finishLoadMore()
        }
        val data = bean.data ?: return
        // Load-more stays enabled only when the page held at least 20 items.
        requireView().findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(data.size >= 20)
        if (from == 0) {
            // The first page replaces searchList, and later pages are appended to it.
            searchList = data as MutableList<XTColumnListBean.Data>
            searchMPAdapter!!.setNewInstance(searchList)
        } else {
            searchList.addAll(data)
            searchMPAdapter!!.setList(searchList)
        }

        // Uses the same toggle as the column list. Items are marked as playing by id, and the
        // column list's flags are cleared.
        searchMPAdapter!!.setOnItemClickListener { _, _, position ->
            if (isPlaying() && mSearchPosition == position) {
                pause()
                for (audio in searchList) {
                    audio.playing = false
                }
                searchMPAdapter?.notifyDataSetChanged()
            } else {
                type = 1
                play(searchList[position].audiourl)

                for (audio in searchList) {
                    audio.playing = audio.id == searchList[position].id
                }
                searchMPAdapter?.notifyDataSetChanged()
                for (audio in columnList) {
                    audio.playing = false
                }
                columnMPListAdapter?.notifyDataSetChanged()
            }
            // mSearchPosition is tracked separately from mPosition, so each list's
            // pause-on-second-tap works on its own.
            mSearchPosition = position


        }

        searchMPAdapter!!.setSetListener(object : XTSearchAdapter.Linstener {
            override fun onClick(bean: XTColumnListBean.Data) {
                mAudioBean = bean
                checkAndRequestPermission()
            }
        })

    } catch (e: Exception) {
        requireView().findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.refreshLayout)?.apply {
            if (from == 0) finishRefresh()
            else finishLoadMore()
        }
        e.toException()
    }

}
