/*
 * Shows a dialog with a 4-column grid of twelve fixed weather choices and reports the tapped one
 * to a listener. init sets the title, wires the close icon, and fills the RecyclerView from
 * weatherList through DiaryWeatherAdapter. On an item tap, the same index in weatherList is looked
 * up, that WeatherBean goes to lisenter.select, and the dialog is dismissed.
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
 * 添加天气的对话框
 */
class AddWeatherDialog(private val activity: Activity) : XTBaseDialog(activity) {

    /**
     * May stay null; taps then only close the dialog and the selection is lost.
     */
    var lisenter: OnSelectClickListence? = null

    private var adapter: DiaryWeatherAdapter? = null

    override fun init() {
        findViewById<TextView>(R.id.tv_weather).text = "添加天气"
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        findViewById<RecyclerView>(R.id.rcv_weather).layoutManager =
            GridLayoutManager(context, 4, RecyclerView.VERTICAL, false)
        adapter = DiaryWeatherAdapter()
        findViewById<RecyclerView>(R.id.rcv_weather).adapter = adapter
        // Handing weatherList itself to the adapter keeps list positions and weatherList indices
        // the same, which the tap handler relies on.
        adapter?.setNewInstance(weatherList)
        adapter?.setOnItemClickListener { adapter, view, position ->
            lisenter?.select(weatherList.get(position))
            // Closing follows the callback on every tap, so one dialog yields at most one
            // selection.
            dismiss()
        }
    }

    fun setOnSelectClickListence(lisenter: OnSelectClickListence) {
        this.lisenter = lisenter
    }

    private val weatherList = arrayListOf(
        WeatherBean(R.mipmap.icon_weather_1, "晴天"),
        WeatherBean(R.mipmap.icon_weather_2, "多云"),
        WeatherBean(R.mipmap.icon_weather_3, "阴天"),
        WeatherBean(R.mipmap.icon_weather_4, "小雨"),
        WeatherBean(R.mipmap.icon_weather_5, "中雨"),
        WeatherBean(R.mipmap.icon_weather_6, "大雨"),
        WeatherBean(R.mipmap.icon_weather_7, "闪电"),
        WeatherBean(R.mipmap.icon_weather_8, "大风"),
        WeatherBean(R.mipmap.icon_weather_9, "雪"),
        WeatherBean(R.mipmap.icon_weather_10, "雾"),
        WeatherBean(R.mipmap.icon_weather_11, "沙尘暴"),
        WeatherBean(R.mipmap.icon_weather_12, "未知"),
    )

    /**
     * Implemented by the caller to receive the WeatherBean the user picked.
     */
    interface OnSelectClickListence {
        fun select(bean: WeatherBean)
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
