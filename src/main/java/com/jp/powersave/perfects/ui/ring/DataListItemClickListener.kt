/*
 * Toggles playback of a tapped audio row: tapping the row that is playing pauses it, any other tap
 * plays that row's audiourl, and each row's isPlaying flag is reset before the adapter redraws.
 */
package com.jp.powersave.perfects.ui.ring

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

class DataListItemClickListener(private val fragment: XTRingFragment) : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (fragment.isPlaying()&&fragment.mPosition==position) {
            fragment.pause()

            fragment.columnList.forEach {
                it.isPlaying = false
            }
            fragment.columnMPListAdapter?.notifyDataSetChanged()

        }else{
            // 播放音频
            fragment.type = 0
            fragment.play(fragment.columnList[position].audiourl)

            fragment.columnList.forEach {
                it.isPlaying = it.id == fragment.columnList[position].id
            }
            fragment.columnMPListAdapter?.notifyDataSetChanged()
        }

        // Stored in both branches, so tapping the same playing row again takes the pause branch.
        fragment.mPosition = position
    }
}
