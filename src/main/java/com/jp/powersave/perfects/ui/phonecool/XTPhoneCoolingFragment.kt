/*
 * Shows the phone temperature stored in `XTAConfig.getInstance().tem` as a number, a circular
 * progress and a tip line. It also starts `XTPhoneCoolingActivity` from the `tv_to_cooling`
 * button. `showData` redraws all three views at three points: during `initView`, whenever the
 * fragment is shown again after being hidden, and when that activity returns request code 300 with
 * result 301. The activity is started inside the block passed to `loadGGIn`.
 */
package com.jp.powersave.perfects.ui.phonecool

import android.content.Intent
import android.widget.TextView
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.config.XTAConfig
import com.jp.powersave.perfects.ext.loadGGIn
import com.jp.powersave.perfects.ui.base.XTBaseFragment
import com.jp.powersave.perfects.util.SJRxUtils
import com.jp.powersave.perfects.view.CircleProgressView

class XTPhoneCoolingFragment : XTBaseFragment() {
    override fun setLayoutResId(): Int = R.layout.zh_fragment_phone_cooling

    override fun initView() {
        // `showData` uses `requireView()`, which throws if the fragment has no view yet.
        showData()
        SJRxUtils.doubleClick(requireView().findViewById<TextView>(R.id.tv_to_cooling),
            object : SJRxUtils.OnEvent{
                override fun onEventClick() {
                    loadGGIn(requireActivity()){
                        val intent = Intent(requireActivity(), XTPhoneCoolingActivity::class.java)
                        // Request code 300 is the value `onActivityResult` matches.
                        startActivityForResult(intent, 300)
                    }
                }
            })
    }

    override fun initData() {
        loadGGN()
    }

    fun loadGGN() {
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The values are reread only when the fragment becomes visible, so a temperature changed
        // while hidden appears on return.
        if (!hidden) {
            showData()
        }
    }

    private fun showData() {
        requireView().findViewById<TextView>(R.id.tv_temp_one).text =
            XTAConfig.getInstance().tem.toInt().toString()
        requireView().findViewById<CircleProgressView>(R.id.circle_progress)
            .setProgress(XTAConfig.getInstance().tem.toFloat() * 2, true)
        requireView().findViewById<TextView>(R.id.tv_tem_tip).text =
            "当前手机温度${XTAConfig.getInstance().tem.toInt()}°，降温可缓解手机发热"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 300) {
            loadGGN()
        }
        // Only result 301 refreshes the display, and any other result code leaves the shown values
        // as they were.
        if (requestCode == 300 && resultCode == 301) {
            refreshUi()
        }
    }

    private fun refreshUi() {
        showData()
    }
}
