package com.jp.powersave.perfects.ui.start

import android.os.Bundle

import androidx.recyclerview.widget.GridLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.ui.base.XTBaseActivity
import com.jp.powersave.perfects.util.SJMmkvUtil
import com.jp.powersave.perfects.util.SJRxUtils
import com.jp.powersave.perfects.util.SJStatusBarUtil

import kotlinx.android.synthetic.main.activity_star_select.*

/**
 * 选择星座：保存 star_position(1..12，StarTools 的顺序)后返回
 */
class QHStarSelectActivityHLWC : XTBaseActivity() {

    override fun setLayoutId(): Int {
        return R.layout.activity_star_select
    }

    override fun initView(savedInstanceState: Bundle?) {
        SJStatusBarUtil.setPaddingSmart(this, rl_top)
        SJRxUtils.doubleClick(iv_back, object : SJRxUtils.OnEvent {
            override fun onEventClick() {
                finish()
            }
        })
        val adapter = StarAdapter()
        // Three columns give four rows for the twelve signs.
        rcv_star.layoutManager = GridLayoutManager(this, 3)
        rcv_star.adapter = adapter
        adapter.setNewInstance(StarTools.getList()?.toMutableList())
        adapter.setOnItemClickListener { _, _, position ->
            SJMmkvUtil.set("star_position", position + 1)
            // RESULT_OK tells the caller a sign was chosen; leaving by back keeps the result
            // cancelled.
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun initData() {}

    class StarAdapter : BaseQuickAdapter<StarBean, BaseViewHolder>(R.layout.item_star) {
        override fun convert(holder: BaseViewHolder, item: StarBean) {
            // A null icon falls back to 0, which shows no image.
            holder.setImageResource(R.id.iv_star, item.getIconId() ?: 0)
            holder.setText(R.id.tv_star_name, item.name)
            holder.setText(R.id.tv_star_time, item.time)
        }
    }
}
