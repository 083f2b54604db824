// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which is not served: a pull down at the top refreshes
// (AndroidX SwipeRefreshLayout's gesture, onRefresh on release), a pull up at the end of the content (or on content that
// can't scroll) loads more; neither starts while the other runs.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwipeRefreshLayout(context, attrs), RefreshLayout {
    private var listener: OnRefreshLoadMoreListener? = null
    private var enableLoadMore = false
    private var manualLoadMore = false
    private var loadingMore = false
    private var lastY = 0f
    private var pull = 0f
    private val trigger = 48 * resources.displayMetrics.density
    private val spinner = getChildAt(0)

    fun setOnRefreshLoadMoreListener(listener: OnRefreshLoadMoreListener?): RefreshLayout {
        this.listener = listener
        if (!manualLoadMore) enableLoadMore = listener != null
        return this
    }

    override fun setEnableLoadMore(enabled: Boolean): RefreshLayout {
        manualLoadMore = true
        enableLoadMore = enabled
        return this
    }

    /**
     * Stops at once; SmartRefreshLayout closes its header with an animation.
     */
    override fun finishRefresh(): RefreshLayout {
        isRefreshing = false
        return this
    }

    override fun finishLoadMore(): RefreshLayout {
        loadingMore = false
        return this
    }

    override fun canChildScrollUp(): Boolean = loadingMore || super.canChildScrollUp()

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> pull = 0f
            MotionEvent.ACTION_MOVE -> {
                val content = (0 until childCount).map(::getChildAt).firstOrNull { it !== spinner }
                if (ev.y > lastY || content?.canScrollVertically(1) == true) pull = 0f else pull += lastY - ev.y
                if (pull >= trigger && enableLoadMore && !loadingMore && !isRefreshing) {
                    pull = 0f
                    loadingMore = true
                    listener?.onLoadMore(this)
                }
            }
        }
        lastY = ev.y
        val wasRefreshing = isRefreshing
        val handled = super.dispatchTouchEvent(ev)
        if (!wasRefreshing && isRefreshing) listener?.onRefresh(this)
        return handled
    }
}
