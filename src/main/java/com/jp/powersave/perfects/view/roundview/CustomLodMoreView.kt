/*
 * Supplies the load-more footer for a BRVAH adapter from a custom layout: getRootView inflates the
 * footer row, and the other methods look up the loading, complete, end and fail views inside it by
 * id, so each id must exist in that layout.
 */
package com.jp.powersave.perfects.view.roundview

import android.view.View
import android.view.ViewGroup

import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.util.getItemView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jp.powersave.perfects.R

class CustomLodMoreView : BaseLoadMoreView() {
    override fun getRootView(parent: ViewGroup): View {
        return parent.getItemView(R.layout.zh_brvah_quick_view_loa_more)
    }

    override fun getLoadingView(holder: BaseViewHolder): View {
        return holder.getView(R.id.loa_more_loaing_view)
    }

    override fun getLoadComplete(holder: BaseViewHolder): View {
        return holder.getView(R.id.loa_more_loa_complete_view)
    }

    override fun getLoadEndView(holder: BaseViewHolder): View {
        return holder.getView(R.id.loa_more_loa_end_view)
    }

    override fun getLoadFailView(holder: BaseViewHolder): View {
        return holder.getView(R.id.loa_more_loa_fail_view)
    }
}
