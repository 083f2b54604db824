/*
 * Fetches the fragment's sub-columns from the video service and drops the one named 轮播图. It
 * selects the first remaining column, hands the list to the sub adapter, and then loads that
 * column's data. It also installs a tap handler that switches the selected sub-column, pauses
 * playback, resets from to 0 and refreshes. Any exception from the request or the processing goes
 * to toException.
 */
package com.jp.powersave.perfects.ui.ring

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.jp.powersave.perfects.apix.VIDEO_URL
import com.jp.powersave.perfects.apix.XTRetrofitClient
import com.blankj.utilcode.util.LogUtils
import java.util.HashMap
import java.util.UUID

internal suspend fun XTRingFragment.loadColumnSub() {
    try {
        val parameter = HashMap<String, Any>()
        parameter["a"] = "YOUR_APP_KEY"
        parameter["id"] = "324821"
        parameter["px"] = 0
        parameter["ps"] = 20
        // tc is a fresh random UUID with its dashes removed, which gives 32 hex characters, so
        // each request differs.
        parameter["tc"] = UUID.randomUUID().toString().replace("-", "")
        val result = XTRetrofitClient(VIDEO_URL).service.getColumnSub(parameter)
        if (result.data?.cols != null) {
            cloumnSub = result.data.cols.filter {
                it.name != "轮播图"
            }
            // If filtering leaves the list empty, this index throws, and the catch below hands the
            // exception to toException.
            cloumnSub!![0].selected = true
            subId = cloumnSub!![0].id
            LogUtils.d("subid ${cloumnSub!![0].id}")
            cloumnSub!!.forEach {
                // Only these three fixed ids are recognised; other columns leave subNewId,
                // subHotId and subCoolId unchanged.
                when (it.id) {
                    "310301" -> {
                        subNewId = it.id
                    }

                    "315497" -> {
                        subHotId = it.id
                    }

                    "317137" -> {
                        subCoolId = it.id
                    }
                }
            }
            columnMPSubAdapter?.setNewInstance(cloumnSub as MutableList<XTColumnSutBean.Data.Col>?)
            getDataList()
            columnMPSubAdapter?.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(
                    adapter: BaseQuickAdapter<*, *>,
                    view: View,
                    position: Int
                ) {
                    // Tapping the current column again does nothing, so playback and the loaded
                    // list stay as they are.
                    if (mSubPosition == position) {
                        return
                    }
                    if (isPlaying()) {
                        pause()
                    }
                    mSubPosition = position
                    subId = cloumnSub!![position].id
                    cloumnSub!!.forEach {
                        it.selected = it.id == subId
                    }
                    from = 0
                    LogUtils.d("subid click $subId")
                    toRefreshGetData()
                    columnMPSubAdapter?.notifyDataSetChanged()
                }
            })
        }
    } catch (e: Exception) {
        toException(e)
    }
}
