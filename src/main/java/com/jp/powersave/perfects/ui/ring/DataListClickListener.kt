/*
 * Stores the tapped list item as the fragment's audio bean, then runs the fragment's permission
 * check.
 */
package com.jp.powersave.perfects.ui.ring

class DataListClickListener constructor(private val fragment: XTRingFragment) : XTColumnListAdapter.Linstener {
    override fun onClick(bean: XTColumnListBean.Data) {
        fragment.mAudioBean = bean
        fragment.checkAndRequestPermission()
    }
}
