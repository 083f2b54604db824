/*
 * Binds each `XTColumnSutBean.Data.Col` into a row showing its name in `tv_name_r`. `isSelected`
 * picks the accent text colour and copies the name into `tv_name_bj`. Unselected rows use
 * `color333333` and clear `tv_name_bj`.
 */
package com.jp.powersave.perfects.ui.ring

import android.text.TextUtils
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jp.powersave.perfects.R

class  XTColumnSubAdapter : BaseQuickAdapter<XTColumnSutBean.Data.Col, BaseViewHolder>(R.layout.mp_item_column_sub)  {
    override fun convert(holder: BaseViewHolder, item: XTColumnSutBean.Data.Col) {
        // A row whose name is empty gets no text or colour set here.
        if (!TextUtils.isEmpty(item.name)) {
            holder.setText(R.id.tv_name_r, item.name)
            if (item.isSelected) {
                holder.getView<TextView>(R.id.tv_name_r).setTextColor(context.resources.getColor(R.color.colorAccent))
                holder.setText(R.id.tv_name_bj, item.name)
            } else {
                holder.getView<TextView>(R.id.tv_name_r).setTextColor(context.resources.getColor(R.color.color333333))
                // Clearing this view keeps a recycled row from showing a previous selection's
                // name.
                holder.setText(R.id.tv_name_bj, "")
            }
        }
    }
}
