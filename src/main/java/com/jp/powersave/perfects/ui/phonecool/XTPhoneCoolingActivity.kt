/*
 * Runs a timed cooling sequence in stages, each driven by one CountDownTimer. A visit within 30
 * minutes of the last completed run shows the cooling animation and, after 3 seconds, runs
 * loadGGVideo and opens the result screen with type 0 from its callback. Otherwise it lists up to
 * 24 non-system app icons and waits 2 seconds. It then plays 14 scripted step rows over 7 seconds
 * while raising the progress text, stores the finish time and opens the result screen with type 1.
 * The type passed to startTimer picks the stage, and the finish handler starts the next one.
 */
package com.jp.powersave.perfects.ui.phonecool

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.talrevo.base.YSky
import com.talrevo.base.yuts.YMmkvUtils
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.ext.loadGGVideo
import com.jp.powersave.perfects.ui.base.XTBaseActivity
import com.jp.powersave.perfects.util.SJMmkvUtil
import com.jp.powersave.perfects.util.SJStatusBarUtil
import com.jp.powersave.perfects.view.NumberAnimTextView
import java.util.Date

class XTPhoneCoolingActivity : XTBaseActivity() {
    /**
     * The running timer; each startTimer call replaces it, and only the latest one is cancelled on
     * destroy.
     */
    private var cdTimer: CountDownTimer? = null
    private val appIcons: MutableList<Drawable> = mutableListOf()
    private val mAdapter: XTAppListAdapter by lazy { XTAppListAdapter(this) }
    /**
     * The 14 scan rows built by scanProces; the type 2 tick math assumes exactly 14 entries in
     * this order.
     */
    val cpus = mutableListOf<PhoneCpuScanBean>()

    override fun setLayoutId(): Int = R.layout.zh_activity_phone_cooling

    private val mCpuAdapter: XTPhohoCpuAdapter by lazy { XTPhohoCpuAdapter(this) }
    override fun initData() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        YMmkvUtils.set("isFirst", true)
        SJStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_cooling))
        val currentTime = Date().time
        // A run finished 10 minutes ago (600,000 ms) is under 1,800,000 ms, so the scan is skipped
        // and only the 3-second type 1 timer runs.
        if (currentTime - SJMmkvUtil.getLong("start_cooling_time") < 1000 * 60 * 30L) {
            findViewById<RelativeLayout>(R.id.al_scan).visibility = View.GONE
            findViewById<LottieAnimationView>(R.id.lav_cooling).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_cooling_one).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_cooling_two).visibility = View.VISIBLE
            startTimer(3000L, 1)
        } else {
            findViewById<RelativeLayout>(R.id.al_scan).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.lav_cooling).visibility = View.GONE
            findViewById<TextView>(R.id.tv_cooling_one).visibility = View.GONE
            findViewById<TextView>(R.id.tv_cooling_two).visibility = View.GONE
            getAppList()
        }
    }

    /**
     * Fills the icon list from installed packages, skipping those with FLAG_SYSTEM, then starts
     * the 2-second type 3 stage that leads to scanProces.
     */
    private fun getAppList() {
        findViewById<TextView>(R.id.tv_scan_tip).text = "正在扫描中"
        findViewById<RecyclerView>(R.id.ry_app).adapter = mAdapter
        mAdapter.setNewInstance(appIcons)
        for (packageInfo in packageManager.getInstalledPackages(0)) {
            if (packageInfo.applicationInfo.flags.and(ApplicationInfo.FLAG_SYSTEM) != 0) {
                /**过滤系统应用*/
            } else {
                // The icon is loaded before the size check, so the loop ends on the first
                // non-system package found once 24 icons are held.
                val applicationIcon: Drawable = packageInfo.applicationInfo.loadIcon(packageManager)
                if (appIcons.size == 24) {
                    break
                } else {
                    appIcons.add(applicationIcon)
                    mAdapter.notifyDataSetChanged()
                }
            }
        }
        findViewById<TextView>(R.id.tv_scan_tip).text = "正在清理运行程序"
        findViewById<NumberAnimTextView>(R.id.tV_scan_progress).text = "20%"
        startTimer(2000L, 3)
    }

    /**
     * Swaps the icon list for the step list, seeds 14 rows with only the first one done, and
     * starts the 7-second type 2 stage that completes the rest.
     */
    internal fun scanProces() {
        findViewById<TextView>(R.id.tv_scan_tip).text = "手机CPU硬件降温"
        findViewById<RecyclerView>(R.id.ry_app).visibility = View.GONE
        findViewById<RecyclerView>(R.id.ry_phone_cpu).visibility = View.VISIBLE
        cpus.add(PhoneCpuScanBean("正在初始化手机内存控制程序", true))
        cpus.add(PhoneCpuScanBean("正在进行手机内存检测", false))
        cpus.add(PhoneCpuScanBean("The program began to work", false))
        cpus.add(PhoneCpuScanBean("phone menory performance test", false))
        cpus.add(PhoneCpuScanBean("Memory framents are finishing", false))
        cpus.add(PhoneCpuScanBean("Adjusting performance", false))
        cpus.add(PhoneCpuScanBean("Re acquisition memory data", false))
        cpus.add(PhoneCpuScanBean("正在初始化显示芯片散热程序", false))
        cpus.add(PhoneCpuScanBean("正在进行显示芯片检测", false))
        cpus.add(PhoneCpuScanBean("Display chip proofreading", false))
        cpus.add(PhoneCpuScanBean("Display chip performance test", false))
        cpus.add(PhoneCpuScanBean("Test are intelligent", false))
        cpus.add(PhoneCpuScanBean("The intelligent control", false))
        cpus.add(PhoneCpuScanBean("Re read the display chip data", false))
        findViewById<RecyclerView>(R.id.ry_phone_cpu).adapter = mCpuAdapter
        mCpuAdapter.setNewInstance(cpus)
        startTimer(7000L, 2)
    }

    /**
     * Back is ignored without calling super, so the screen leaves only through the timer's finish
     * paths or the system.
     */
    override fun onBackPressed() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // A destroyed screen that was not finishing (a recreated one starts its own timer) must
        // not run the next stage or open the result.
        cdTimer?.cancel()
    }

    /**
     * Type 1 is the wait after a recent cooling, type 3 the pause after the icon list, and type 2
     * the step animation; only type 2 acts on ticks. progress is local, so each timer starts
     * counting from 30.
     */
    private fun startTimer(time: Long, type: Int) {
        var progress = 30
        cdTimer = object : CountDownTimer(time, 500) {
            override fun onTick(millisUntilFinished: Long) {
                when (type) {
                    2 -> {
                        // Remaining time maps to a row: 4400 ms left gives 4400 / 500 = 8, so s =
                        // 6, the seventh row, and the text becomes 30%. Under 500 ms left gives s
                        // = 14, one past the last index, which the next check skips.
                        val s = 14 - ((millisUntilFinished / 500).toInt())
                        if (s < 14) {
                            cpus[s].isComplate = true
                            mCpuAdapter.notifyItemChanged((s))
                            findViewById<RecyclerView>(R.id.ry_phone_cpu).smoothScrollToPosition(s)
                            if (s == 3) {
                                findViewById<NumberAnimTextView>(R.id.tV_scan_progress).text = "25%"
                            } else if (s == 6) {
                                findViewById<NumberAnimTextView>(R.id.tV_scan_progress).text = "30%"
                            } else if (s > 6) {
                                // Rows 7 through 13 each add 10, so if all seven ticks arrive the
                                // text reaches 100%; a missed tick leaves it lower.
                                progress += 10
                                findViewById<NumberAnimTextView>(R.id.tV_scan_progress).text = "$progress%"
                            }
                        }

                    }
                }
            }

            override fun onFinish() {
                // No next stage or new screen is started once the activity is already finishing.
                if (isFinishing) {
                    return
                }
                if (type == 3) {
                    scanProces()
                    return
                }
                // The condition is true for every type other than 2, and type 3 has already
                // returned, so the first inner branch serves type 1; type 2 takes the same steps
                // in either outer branch, so the YSky checks do not change its outcome.
                if (YSky.getYIsShow() && YSky.isYTagApp() || type != 2) {
                    if (type != 2) {
                        loadGGVideo {
                            startActivity(Intent(this@XTPhoneCoolingActivity, XTPhoneColingFinshActivity::class.java).putExtra("type", 0));
                            finish()
                        }
                    } else {
                        // Saving the time here makes the next visit within 30 minutes take the
                        // type 1 path; result code 301 is returned to the caller.
                        SJMmkvUtil.set("start_cooling_time", System.currentTimeMillis())
                        setResult(301, Intent())
                        startActivity(Intent(this@XTPhoneCoolingActivity, XTPhoneColingFinshActivity::class.java).putExtra("type", 1));
                        finish()
                    }
                } else {
                    if (type == 2) {
                        SJMmkvUtil.set("start_cooling_time", System.currentTimeMillis())
                        setResult(301, Intent())
                        startActivity(Intent(this@XTPhoneCoolingActivity, XTPhoneColingFinshActivity::class.java).putExtra("type", 1));
                        finish()
                    }
                }
            }

        }.start()
    }
}
