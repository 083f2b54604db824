/*
 * Shows the cooling scan's step rows from PhoneCpuScanBean items, each with its text and either a
 * progress spinner or a done icon; the cooling screen marks items complete and refreshes their
 * rows.
 */
package com.jp.powersave.perfects.ui.phonecool

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jp.powersave.perfects.R

class XTPhohoCpuAdapter(val mcontext: Context) : BaseQuickAdapter<PhoneCpuScanBean, BaseViewHolder>(
    R.layout.zh_item_phone_cpu
) {
    override fun convert(holder: BaseViewHolder, item: PhoneCpuScanBean) {
        holder.setText(R.id.tv_content, item.content)
        // Both branches set both views, so a reused row never keeps the other state's icon.
        if (!item.isComplate) {
            holder.setVisible(R.id.progress, true)
            holder.setGone(R.id.iv_complate, true)
        } else {
            holder.setGone(R.id.progress, true)
            holder.setVisible(R.id.iv_complate, true)
        }
    }
}
