/*
 * Shows the app icons gathered by the cooling screen: each item is a Drawable that Glide loads
 * into the row's icon view, using the context passed in at construction.
 */
package com.jp.powersave.perfects.ui.phonecool

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jp.powersave.perfects.R

class XTAppListAdapter(val mcontext: Context) :
    BaseQuickAdapter<Drawable, BaseViewHolder>(R.layout.zh_item_app) {

    override fun convert(holder: BaseViewHolder, item: Drawable) {
        Glide.with(mcontext)
            .load(item)
            .into(holder.getView<View>(R.id.iv_app_icon) as ImageView)
    }
}
