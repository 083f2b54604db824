/*
 * Drives the home screen: battery LiveData from BatteryViewModel updates a progress ring, the
 * percentage text, an icon and time estimates, and a flip to connected after the first event opens
 * the charging screen. Tool entries open other activities, and the optimize entry does so only
 * after the write-settings permission is granted. That pending action waits in mthen until the
 * settings screen returns with request code 999. A paged list of five items per page loads over
 * Retrofit in a coroutine, first fetching and caching an appkey through KeyInfro when MMKV has
 * none, and update info from MainViewModel.data may show a new-version dialog.
 */
package com.jp.powersave.perfects.ui.home

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.NotificationCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.adapter.XTHomeGamesAdapter
import com.jp.powersave.perfects.apix.JISU_URL
import com.jp.powersave.perfects.apix.XTRetrofitClient
import com.jp.powersave.perfects.app.XTMyApplication
import com.jp.powersave.perfects.bean.BrainsBean
import com.jp.powersave.perfects.bean.XTBatteryChangeEvent
import com.jp.powersave.perfects.bean.XTBatteryConnectEvent
import com.jp.powersave.perfects.bean.XTUpdateInfoBean
import com.jp.powersave.perfects.dlog.XTNewVersionDialog
import com.jp.powersave.perfects.dlog.XTSettingPermissionDialog
import com.jp.powersave.perfects.ext.loadGGIn
import com.jp.powersave.perfects.ui.base.XTBaseVMFragment
import com.jp.powersave.perfects.ui.mine.XTMeActivity
import com.jp.powersave.perfects.ui.phonecool.XTPhoneCoolingActivity
import com.jp.powersave.perfects.util.SJAppSizeUtils
import com.blankj.utilcode.util.AppUtils
import com.jp.powersave.perfects.util.SJMmkvUtil
import com.jp.powersave.perfects.util.SJRxUtils
import com.jp.powersave.perfects.util.SJStatusBarUtil
import com.jp.powersave.perfects.view.CircularProgressView
import com.jp.powersave.perfects.vm.BatteryViewModel
import com.jp.powersave.perfects.vm.MainViewModel
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

import javax.net.ssl.SSLHandshakeException

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * 首页
 */
class XTHomeFragment : XTBaseVMFragment<MainViewModel>() {

    /**
     * Last connection state seen; it starts false, so a first event reporting disconnected counts
     * as no change.
     */
    private var isConnected = false
    /**
     * Stays false only until the first connect event is handled; after that each flip to connected
     * opens the charging screen. Example: launching while plugged in sets it true without opening
     * anything, and unplugging then plugging in again opens it.
     */
    var isFirstCharg = false // 解决开启应用进入时是第一次充电操作的问题

    var builder: NotificationCompat.Builder? = null
    override fun initVM(): MainViewModel = getViewModel()
    /**
     * -1 means no battery level has arrived yet; reftime skips its work while it holds that value,
     * and the first change event always differs from it.
     */
    private var percent = -1
    override fun setLayoutResId() =
        R.layout.zh_fragment_home_new

    override fun initView() {
        SJStatusBarUtil.setPaddingSmart(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.rl_title))

        // The ViewModel is scoped to this fragment, and LiveData delivers to both observers on the
        // main thread.
        var model = ViewModelProviders.of(this).get(BatteryViewModel::class.java)
        model.batteryConnectEventMutableLiveData.observe(
            this,
            object : Observer<XTBatteryConnectEvent> {
                override fun onChanged(it: XTBatteryConnectEvent) {
                    if (isConnected != it.isConnected) {
                        isConnected = it.isConnected
                        if (it.isConnected) {
                            // Reached only when the connection state has flipped to connected after
                            // the first connect event, which arms isFirstCharg below.
                            if (isFirstCharg) {
                                startActivity(
                                    Intent(
                                        requireActivity(),
                                        XTChargingPowerActivity::class.java
                                    )
                                )
                            } else {
                                isFirstCharg = true
                            }
                        }
                    }
                    // Set on every event, including disconnected ones, so whichever event arrives
                    // first arms the launch for the next flip to connected.
                    isFirstCharg = true
                    // Time estimates are recomputed only here, on connect events, using the last
                    // percent stored by the change observer; a level change alone does not refresh
                    // them.
                    reftime(it.isConnected)
                }
            })

        model.batteryChangeEventMutableLiveData.observe(
            this,
            object : Observer<XTBatteryChangeEvent> {
                override fun onChanged(it: XTBatteryChangeEvent) {
                    // Repeated events with the same level are dropped, so refreshUI runs once per
                    // distinct percentage.
                    if (percent != it.percent) {
                        percent = it.percent
                        refreshUI(it)
                    }
                }
            })

        SJRxUtils.doubleClick(requireView().findViewById<View>(R.id.rl_dcyj),
            object : SJRxUtils.OnEvent {
                override fun onEventClick() {
                    // The activity starts inside the block passed to loadGGIn rather than
                    // directly; request code 888 gets no handling in onActivityResult.
                    requireActivity().loadGGIn {
                        startActivityForResult(Intent(requireActivity(), XTBatteryLifeWarnActivity::class.java), 888)
                    }
                }

            })
        SJRxUtils.doubleClick(requireView().findViewById<View>(R.id.rl_wdgj),
            object : SJRxUtils.OnEvent {
                override fun onEventClick() {
                    requireActivity().loadGGIn {
                        startActivityForResult(Intent(requireActivity(), XTPhoneCoolingActivity::class.java), 888)
                    }
                }

            })

        SJRxUtils.doubleClick(requireView().findViewById<View>(R.id.rl_dcycjc),
            object : SJRxUtils.OnEvent {
                override fun onEventClick() {

                    // The write-settings check comes first; the block runs now if the permission
                    // is held, or later from onActivityResult after a grant.
                    checkAndRequestPermission {
                        requireActivity().loadGGIn {
                            startActivityForResult(Intent(requireActivity(), XTOptimizeBatteryActivity::class.java), 888)
                        }
                    }

                }

            })
        SJRxUtils.doubleClick(requireView().findViewById<View>(R.id.ll_history),
            object : SJRxUtils.OnEvent {
                override fun onEventClick() {
                    startActivity(Intent(requireActivity(), XTChargingHistoryActivity::class.java))
                }

            })
        SJRxUtils.doubleClick(requireView().findViewById<AppCompatImageView>(R.id.im_setting),
            object : SJRxUtils.OnEvent {
                override fun onEventClick() {
                    startActivity(Intent(requireActivity(), XTMeActivity::class.java))
                }

            })
        SJRxUtils.doubleClick(requireView().findViewById<LinearLayout>(R.id.ll_detail),
            object : SJRxUtils.OnEvent {
                override fun onEventClick() {
                    startActivity(Intent(requireActivity(), XTPhoneDetailActivity::class.java))
                }

            })
        // Vertical scrolling of the list itself is turned off; new items arrive through the
        // SmartRefreshLayout refresh and load-more callbacks set below.
        val layoutManager: LinearLayoutManager =
            object : LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false) {
                override fun canScrollVertically(): Boolean {
                    //禁止用户上下滑动
                    return false
                }
            }


        requireView().findViewById<RecyclerView>(R.id.rcv_games).layoutManager = layoutManager
        homeGamesAdapter = XTHomeGamesAdapter()
        requireView().findViewById<RecyclerView>(R.id.rcv_games).adapter = homeGamesAdapter
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onRefresh(p0: RefreshLayout) {
                // A refresh restarts at page 1, which makes getJiShu replace the list and finish
                // the refresh indicator instead of appending.
                from = 1
                getGamesList()
            }

            override fun onLoadMore(p0: RefreshLayout) {
                // The page is advanced before the request; getJiShu steps it back if the request
                // throws.
                from++
                getGamesList() //网络获取
            }

        })

        loadGGN()

    }


    private var mthen: (() -> Unit)? = null
    val permissions = arrayOf(
        Manifest.permission.WRITE_SETTINGS
    )

    /**
     * Runs then at once when the app may write system settings. Otherwise it shows a dialog whose
     * agree button opens the system settings page for this package with code 999. A refusal is
     * kept in MMKV, so later calls made without the permission only show a toast and do not run
     * then.
     */
    fun checkAndRequestPermission(then: (() -> Unit)? = null) {
        // Saved before any branch so onActivityResult can run the same action once the user comes
        // back from settings.
        mthen = then
        if (Settings.System.canWrite(XTMyApplication.CONTEXT)) {
            then?.invoke()
        } else {
            if(SJMmkvUtil.getBoolean("isRefuse")){
                ToastUtils.showLong("请到设置-应用-权限管理中开启修改系统设置权限")
                return
            }
            XTSettingPermissionDialog(requireContext()).also {
                it.setOnClickListen(object : XTSettingPermissionDialog.OnClickListen {
                    override fun onClickAgree() {
                        val intent: Intent =
                            Intent(
                                Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                Uri.parse("package:" + requireContext().packageName)
                            )
                        startActivityForResult(intent, 999)
                    }

                    override fun onClickRefuse() {
                        SJMmkvUtil.set("isRefuse",true)
                    }

                })
            }.show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the settings round trip is handled, and the permission is read again here because
        // the result code from that screen is not used.
        if (requestCode == 999) {
            if (Settings.System.canWrite(XTMyApplication.CONTEXT)) {
                //已经有权限
                mthen?.invoke()
            } else {
                ToastUtils.showLong("此功能需要开启权限才可使用")
                //没有权限
            }
        }

    }

    private var versionDialog: XTNewVersionDialog? = null

    fun loadGGN() {
    }

    override fun startObserve() {

        // configValue is JSON parsed with Gson; a null result or a status other than 1 shows
        // nothing.
        mViewModel.data.observe(this) { bean ->
            val versionInfo: XTUpdateInfoBean? =
                Gson().fromJson(bean.configValue, XTUpdateInfoBean::class.java)
            if (bean.status == 1 && versionInfo != null) {
                if (versionInfo.versionId != null) {
                    // The dialog appears only when SJAppSizeUtils.isUpdata returns true for the
                    // installed version name and the server versionId.
                    if (AppUtils.getAppVersionName().let {
                            SJAppSizeUtils.isUpdata(
                                it,versionInfo.versionId!!
                            )
                        }) {
                        // A new dialog is built on each qualifying emission and replaces the
                        // previous reference in versionDialog.
                        versionDialog = XTNewVersionDialog(
                            requireActivity(),
                            versionInfo.versionId,
                            versionInfo.versionBody,
                            versionInfo.downloadUrl,
                            versionInfo.mustUpdate
                        )
                        versionDialog!!.show()
                    }
                }

            }
        }

    }


    private var homeGamesAdapter: XTHomeGamesAdapter? = null

    /**
     * Icon bands go by the stored percent: 0–4, 5–20, 21–50, 51–95 and above 95, each with its own
     * image. Example: 20 falls in the second band, 21 in the third and 96 in the last; a negative
     * value changes no icon.
     */
    private fun refreshUI(it: XTBatteryChangeEvent) {
        requireView().findViewById<CircularProgressView>(R.id.circular_progress).setProgress(it.percent)
        requireView().findViewById<TextView>(R.id.tv_electricity_top).text = it.percent.toString()
        if (percent >= 0 && percent < 5) {
            requireView().findViewById<ImageView>(R.id.iv_electricity)
                .setImageResource(R.mipmap.ic_battery)
        } else if (percent >= 5 && percent <= 20) {
            requireView().findViewById<ImageView>(R.id.iv_electricity)
                .setImageResource(R.mipmap.ic_battery_one)
        } else if (percent > 20 && percent <= 50) {
            requireView().findViewById<ImageView>(R.id.iv_electricity)
                .setImageResource(R.mipmap.ic_battery_two)
        } else if (percent > 50 && percent <= 95) {
            requireView().findViewById<ImageView>(R.id.iv_electricity)
                .setImageResource(R.mipmap.ic_battery_three)
        } else if (percent > 95) {
            requireView().findViewById<ImageView>(R.id.iv_electricity)
                .setImageResource(R.mipmap.ic_battery_four)
        }
    }

    /**
     * Estimates assume ten minutes per percent: charging uses the missing percent, discharging the
     * remaining one, and 100 shows the full text in both cases. Example: charging at 40 gives 60 ×
     * 10 / 60 = 10.0 hours, shown as 10 hours 0 minutes; discharging at 45 gives 7.5 hours, shown
     * as 7 hours 30 minutes.
     */
    private fun reftime(connected: Boolean) {
        if (percent == -1) return

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (connected) {
                if (percent == 100) {
                    requireView().findViewById<TextView>(R.id.tv_time).text = "已充满"
                    requireView().findViewById<TextView>(R.id.tv_time1).text = "已充满"
                } else {
                    requireView().findViewById<TextView>(R.id.tv_time).text =
                        "预计需要${((100 - percent) * 10f / 60f).getTime()}充满"

                    requireView().findViewById<TextView>(R.id.tv_time1).text =
                        ((100 - percent) * 10f / 60f).getTime()
                }
            } else {
                if (percent == 100) {
                    requireView().findViewById<TextView>(R.id.tv_time).text = "已充满"
                    requireView().findViewById<TextView>(R.id.tv_time1).text = "已充满"
                } else {
                    requireView().findViewById<TextView>(R.id.tv_time).text =
                        "预计可用${(percent * 10f / 60f).getTime()}"

                    requireView().findViewById<TextView>(R.id.tv_time1).text =
                        (percent * 10f / 60f).getTime()
                }
            }
        }
    }

    /**
     * Whole hours come from truncating the float, and minutes come from the fractional part times
     * 60, also truncated. Example: 1.6667 gives 1 hour, and 0.6667 × 60 = 40.002 gives 40 minutes.
     */
    private fun Float.getTime(): String {
        return Math.abs(this.toInt()).toString() + "小时" + Math.abs(
            ((this - toInt()) * 60).toInt()
        ).toString() + "分钟"
    }

    override fun initData() {
        getGamesList() //网络获取

    }

    /**
     * 1-based page number sent as pagenum; shared by refresh, load-more and the failure path.
     */
    private var from = 1

    /**
     * Read from MMKV before every load; an empty value triggers the account lookup.
     */
    private var appkey: String? = ""
    private var gamesJob: Job? = null

    /**
     * Holds the loaded items: page 1 replaces it with the list from the response, and later pages
     * append to it.
     */
    private var dataList: MutableList<BrainsBean>? = ArrayList()
    /**
     * Entry point for both the first load and paging: with a cached appkey it requests at once,
     * otherwise the account callback supplies one first.
     */
    private fun getGamesList() {
        appkey = SJMmkvUtil.getString("appkey")
        if (StringUtils.isEmpty(appkey)) {
            getAccountInfro()
        } else {
            getJiShu()
        }
    }

    private fun getAccountInfro() {
        KeyInfro.getAcccount(
            "YOUR_APP_ID",
            false,
            "YOUR_ACCOUNT_KEY",
            object :
                AccountCallBack {
                override fun jishuInfro(iky: String?) {
                    // A null key is stored as "" in the field. The next getGamesList reads MMKV,
                    // finds it empty and asks for the account again.
                    appkey = iky ?: ""
                    // With the key cached, later loads skip the account lookup.
                    SJMmkvUtil.set("appkey", iky)
                    getJiShu()
                }

            })
    }

    private fun getJiShu() {
        // The coroutine runs on the main dispatcher, so view calls after the request need no
        // thread switch; the job is kept so onDestroyView can cancel it.
        gamesJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val params: MutableMap<String, Any> = HashMap()
                params["appkey"] = appkey ?: ""
                params["pagenum"] = from
                // The page size of 5 is also the threshold below: a page shorter than this is
                // taken as the last.
                params["pagesize"] = 5
                val data = XTRetrofitClient(JISU_URL).service.getGamesList(params)
                // The indicator is finished before msg is checked, so a response that is not ok
                // still ends the refresh or load-more animation.
                if (from == 1) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                }
                if (data.msg == "ok") {
                    // Example: a page of 3 items turns load-more off, while a full page of 5 keeps
                    // it on even if nothing follows it.
                    if (data.result.list!!.size < 5) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            ?.setEnableLoadMore(false)
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            ?.setEnableLoadMore(true)
                    }
                    if (from == 1) {
                        // The adapter gets the same list object that later pages append to.
                        dataList = data.result.list
                        homeGamesAdapter?.setNewInstance(dataList)

                    } else {
                        dataList?.addAll(data.result.list!!)
                        homeGamesAdapter?.setList(dataList)

                    }

                    // The listener is set again after each successful page; a tap on the tv_answer
                    // child passes its position to addClick.
                    homeGamesAdapter?.setOnItemChildClickListener(object :
                        OnItemChildClickListener {
                        override fun onItemChildClick(
                            adapter: BaseQuickAdapter<*, *>,
                            view: View,
                            position: Int
                        ) {
                            if (view.id == R.id.tv_answer) {
                                homeGamesAdapter?.addClick(position)
                            }
                        }

                    })
                }
            } catch (e: Exception) {
                // A cancelled request has no view left to finish, so it ends here.
                if (e is CancellationException) throw e
                if (from == 1) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                    // A failed load-more steps the page back so the next attempt repeats it.
                    // Example: onLoadMore moves from 2 to 3, the request throws, from returns to
                    // 2, and the next load-more asks for 3 again.
                    from--
                }
                // Only these network failures produce a toast; other exceptions just stop the
                // indicator.
                if (e is UnknownHostException || e is TimeoutException || e is SSLHandshakeException) {
                    //当前网络不可用
                    ToastUtils.showShort("请检查网络是否连接!")
                }
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The list request runs in a scope not tied to the fragment, so it is cancelled with the
        // view it writes to. A new view loads the list again in initData.
        gamesJob?.cancel()
    }
}
