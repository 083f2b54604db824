/*
 * Shows a dialog with a 4-column grid of twelve fixed mood choices and hands the tapped one to a
 * listener. init retitles the shared dialog_add_weather layout, fills its RecyclerView from
 * feelList through DiaryFeelAdapter, and wires item taps. A tap looks up the same position in
 * feelList, passes that FeelBean to lisenter.select, then closes the dialog.
 */
package com.jp.powersave.perfects.diary

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.dlog.XTBaseDialog

/**
 * 添加心情的对话框
 */
class AddFeelDialog(private val activity: Activity) : XTBaseDialog(activity) {

    /**
     * Optional; with no listener set, a tap still closes the dialog but the chosen mood goes
     * nowhere.
     */
    var lisenter: OnSelectClickListence? = null

    private var adapter: DiaryFeelAdapter? = null

    override fun init() {
        findViewById<TextView>(R.id.tv_weather).text = "添加心情"
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        findViewById<RecyclerView>(R.id.rcv_weather).layoutManager =
            GridLayoutManager(context, 4, RecyclerView.VERTICAL, false)
        adapter = DiaryFeelAdapter()
        findViewById<RecyclerView>(R.id.rcv_weather).adapter = adapter
        // The adapter is given feelList itself, so a tapped position indexes straight back into
        // feelList.
        adapter?.setNewInstance(feelList)
        adapter?.setOnItemClickListener { adapter, view, position ->
            lisenter?.select(feelList.get(position))
            dismiss()
        }
    }

    fun setOnSelectClickListence(lisenter: OnSelectClickListence) {
        this.lisenter = lisenter
    }

    private val feelList = arrayListOf(
        FeelBean(R.mipmap.icon_feel_1, "开心"),
        FeelBean(R.mipmap.icon_feel_2, "调皮"),
        FeelBean(R.mipmap.icon_feel_3, "得意"),
        FeelBean(R.mipmap.icon_feel_4, "幸福"),
        FeelBean(R.mipmap.icon_feel_5, "恐惧"),
        FeelBean(R.mipmap.icon_feel_6, "伤心"),
        FeelBean(R.mipmap.icon_feel_7, "焦虑"),
        FeelBean(R.mipmap.icon_feel_8, "生气"),
        FeelBean(R.mipmap.icon_feel_9, "思考"),
        FeelBean(R.mipmap.icon_feel_10, "失望"),
        FeelBean(R.mipmap.icon_feel_11, "恶心"),
        FeelBean(R.mipmap.icon_feel_12, "平静"),
    )

    /**
     * Receives the chosen mood at most once per dialog, because each tap also dismisses the
     * dialog.
     */
    interface OnSelectClickListence {
        fun select(bean: FeelBean)
    }

    override fun getContentViewId(): Int {
        return R.layout.dialog_add_weather
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }

    override fun setEnterAnim(): Nothing? {
        return null
    }

    override fun setExitAnim(): Nothing? {
        return null
    }
}
