/*
 * Handles taps on the search results the same way the column list handles its own taps. Tapping
 * the playing row pauses it, and tapping any other row plays it with type 1 and clears the column
 * list's flags. A row's own control stores its bean and asks for permission.
 */
package com.jp.powersave.perfects.ui.ring

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

/**
 * mSearchPosition plays the part that mPosition plays for the column list.
 */
class XTRingFragmentSearchItemClick(private val fragment: XTRingFragment) : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Tapping the search row that is playing pauses it; any other tap plays that row, marks
        // the rows with its id and clears the column list's flags.
        if (fragment.isPlaying() && fragment.mSearchPosition == position) {
            fragment.pause()
            fragment.searchList.forEach {
                it.isPlaying = false
            }
            fragment.searchMPAdapter?.notifyDataSetChanged()
        } else {
            fragment.type = 1
            fragment.play(fragment.searchList[position].audiourl)
            fragment.searchList.forEach {
                it.isPlaying = it.id == fragment.searchList[position].id
            }
            fragment.searchMPAdapter?.notifyDataSetChanged()
            fragment.columnList.forEach {
                it.isPlaying = false
            }
            fragment.columnMPListAdapter?.notifyDataSetChanged()
        }
        // Recorded on both paths, so the next tap on this row pauses it.
        fragment.mSearchPosition = position
    }
}

/**
 * Passes the tapped bean to the fragment before the permission check.
 */
class XTRingFragmentSearchListener(private val fragment: XTRingFragment) : XTSearchAdapter.Linstener {
    override fun onClick(bean: XTColumnListBean.Data) {
        fragment.mAudioBean = bean
        fragment.checkAndRequestPermission()
    }
}
