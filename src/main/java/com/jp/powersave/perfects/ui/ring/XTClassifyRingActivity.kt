/*
 * Shows a paged, pull-to-refresh list of ringtone entries for one category and plays a tapped
 * entry through a single MediaPlayer. On request it downloads an entry and sets it as the default
 * ringtone. When the intent carries no sub-column id, getData first fetches a fixed column's
 * sub-columns and picks an id by matching the page title. toRefreshGetData then checks
 * connectivity and calls getDataList, which loads pages of 20 using the `from` index. The
 * adapter's set listener stores mAudioBean and runs checkAndRequestPermission, downloadVideo,
 * toRing, toSetRing and a success dialog in turn, while onDestroy cancels both jobs and releases
 * the player.
 */
package com.jp.powersave.perfects.ui.ring

import android.Manifest
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.apix.VIDEO_URL
import com.jp.powersave.perfects.apix.XTRetrofitClient
import com.jp.powersave.perfects.download.DownloadHelper
import com.jp.powersave.perfects.download.DownloadTask
import com.jp.powersave.perfects.download.IDownloadTaskListener
import com.jp.powersave.perfects.ui.base.XTBaseActivity
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ObjectUtils
import com.jp.powersave.perfects.util.SJMmkvUtil
import com.jp.powersave.perfects.util.SJRxUtils
import com.jp.powersave.perfects.util.SJStatusBarUtil
import com.blankj.utilcode.util.ThreadUtils
import com.jp.powersave.perfects.util.isInternetAvailable
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.functions.Consumer

import java.io.IOException
import java.util.HashMap
import java.util.UUID
import java.util.concurrent.TimeoutException

import javax.net.ssl.SSLHandshakeException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

//分类铃声的页面
class XTClassifyRingActivity : XTBaseActivity(), MediaPlayer.OnCompletionListener {
    /**
     * One player is reused for every preview; it is created in initView, then released and nulled
     * in onDestroy.
     */
    private var mMideaPlayer: MediaPlayer? = null
    private var mSubPosition: Int = 0
    private var ringListAdapter: XTColumnListAdapter? = null
    /**
     * Zero-based page index sent as "px". It is reset to 0 on refresh and incremented before
     * load-more, and finishRefreshOrLoadMore reads it to tell which gesture to end.
     */
    private var from = 0
    /**
     * Sub-column id taken from the "subid" extra; when it is empty, getData fills it by title
     * match before any list request.
     */
    private var subId: String? = null
    private var name: String? = ""
    /**
     * Sub-columns from the last getData response, minus the entry whose name equals the fixed
     * string in the filter.
     */
    private var cloumnSub: List<XTColumnSutBean.Data.Col>? = null
    /**
     * Backing list for the adapter. It is replaced on page 0 and appended to on later pages, and
     * the click and completion handlers index it by item position.
     */
    private var columnList: MutableList<XTColumnListBean.Data> = mutableListOf()
    /**
     * Position of the last clicked item, -1 before any click; compared with the tapped position to
     * choose pause or play.
     */
    private var mPosition = -1
    /**
     * Entry chosen for download and ringtone setting. downloadVideo, toSetRing and
     * toSetSuccessDialog read it, so it must be set before checkAndRequestPermission runs.
     */
    var mAudioBean: XTColumnListBean.Data? = null
    /**
     * Request code that onActivityResult matches to the write-settings screen.
     */
    private val REQUEST_CODE_GENERAL_SET_RING: Int = 10001
    /**
     * True from prepareAsync until the prepared callback runs; pause returns early while it holds.
     */
    private var isPreparing = false
    /**
     * Kept so onDestroy can cancel requests still running in their main-thread scopes.
     */
    private var columnSubJob: Job? = null
    private var dataListJob: Job? = null

    override fun setLayoutId() = R.layout.activity_classify_video

    /**
     * Reads the title and sub-column id from the intent, builds the player and list, and wires the
     * back, retry and refresh handlers; loading itself starts in initData.
     */
    override fun initView(savedInstanceState: Bundle?) {
        SJStatusBarUtil.setPaddingSmart(
            this,
            findViewById<RelativeLayout>(R.id.rl_classify_top)
        )
        SJStatusBarUtil.darkMode(this, true)
        subId = intent.getStringExtra("subid")
        name = intent.getStringExtra("name")
        findViewById<TextView>(R.id.tv_title).text = name
        mMideaPlayer = MediaPlayer()
        val rcv_video = findViewById<RecyclerView>(R.id.rcv_video)
        rcv_video.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        ringListAdapter = XTColumnListAdapter()
        findViewById<RecyclerView>(R.id.rcv_video).adapter = ringListAdapter
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // Retry passes isClick=true so a device that is still offline also gets a toast.
        SJRxUtils.doubleClick(
            findViewById<TextView>(R.id.tv_try_again),
            object : SJRxUtils.OnEvent {
                override fun onEventClick() {
                    toGetData(true)
                }
            })
        //添加刷新控制
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshLoadMoreListener(
            object : OnRefreshLoadMoreListener {
                // from is incremented before the request so getDataList asks for the next page;
                // after pages 0 and 1 have loaded, for example, from becomes 2.
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    from += 1
                    if (ObjectUtils.isEmpty(subId)) {
                        toGetData()
                    } else {
                        toRefreshGetData()
                    }

                }

                // Resetting from to 0 makes getDataList replace the list rather than append to it.
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    from = 0
                    if (ObjectUtils.isEmpty(subId)) {
                        toGetData()
                    } else {
                        toRefreshGetData()
                    }
                }
            })
    }

    /**
     * When online, shows the list and fetches the current page; offline, it swaps in the
     * no-network view and makes no request. subId must already be set, because getDataList
     * dereferences it.
     */
    private fun toRefreshGetData() {
        if (isInternetAvailable()) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
            getDataList()
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
        }
    }

    override fun initData() {
        toGetData()
    }

    /**
     * Entry point for the first load and for retry. With no subId it resolves one through getData;
     * otherwise it goes straight to toRefreshGetData.
     */
    private fun toGetData(isClick: Boolean = false) {
        if (isInternetAvailable()) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
            if (TextUtils.isEmpty(subId)) {
                getData()
            } else {
                toRefreshGetData()
            }
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
            if (isClick) {
                Toast.makeText(this, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun getData() {
        // The launch runs on Dispatchers.Main, so the view updates after the call need no thread
        // switch.
        columnSubJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val paramMap: MutableMap<String, Any> = HashMap()
                paramMap.put("a", "YOUR_API_KEY")
                paramMap.put("id", "324821")
                paramMap.put("px", 0)
                paramMap.put("ps", 20)
                // "tc" is a fresh 32-character hex string for each request: a random UUID with its
                // four hyphens removed.
                paramMap.put("tc", UUID.randomUUID().toString().replace("-", ""))
                val columnSutBean = XTRetrofitClient(VIDEO_URL).service.getColumnSub(paramMap)
                val data = columnSutBean.data
                // With no cols in the response, subId stays as it was and no list request follows.
                if (data?.cols != null) {
                    cloumnSub = columnSutBean.data?.cols?.filter {
                        it.name != "轮播图"
                    }
                    // Each fixed title is paired with one fixed id. If none matches, subId keeps
                    // its previous value, and toRefreshGetData still runs.
                    cloumnSub!!.forEach {
                        if (name == "每日铃声" && it.id == "310301") {
                            subId = it.id
                        } else if (name == "铃声榜" && it.id == "315497") {
                            subId = it.id
                        } else if (name == "闹铃榜" && it.id == "317137") {
                            subId = it.id
                        }

                    }
                    toRefreshGetData()
                }
            } catch (e: Exception) {
                finishRefreshOrLoadMore()
                // Every exception ends the gesture, but only timeouts and SSL handshake failures
                // switch to the no-network view.
                if (e is TimeoutException || e is SSLHandshakeException) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }
            }
        }
    }


    /**
     * Fetches page `from` of 20 entries for subId and updates the adapter. Every successful load
     * also registers the item and set listeners again, replacing the previous ones.
     */
    private fun getDataList() {
        dataListJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val paramMap: MutableMap<String, Any> = HashMap()
                paramMap.put("a", "YOUR_API_KEY")
                paramMap.put("id", subId!!)
                paramMap.put("px", from)
                paramMap.put("ps", 20)
                paramMap.put("tc", UUID.randomUUID().toString().replace("-", ""))
                val columnListBean = XTRetrofitClient(VIDEO_URL).service.getColumnList(paramMap)
                // The gesture is ended before the null check so a null payload does not leave the
                // spinner running.
                finishRefreshOrLoadMore()
                if (columnListBean.data == null) {
                    return@launch
                }
                val data = columnListBean.data!!
                // A short page marks the end: 20 entries keeps load-more on, while 13 turns it
                // off.
                if (data.size < 20) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(true)
                }
                // Page 0 adopts the response's own list as columnList; later pages append to it
                // and pass the same list to setList.
                if (from == 0) {
                    columnList = columnListBean.data as MutableList<XTColumnListBean.Data>
                    ringListAdapter?.setNewInstance(columnList)
                } else {
                    columnList.addAll(data)
                    ringListAdapter?.setList(columnList)
                }

                ringListAdapter!!.setOnItemClickListener(object :
                    OnItemClickListener {
                    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                        // Tapping the item that is playing pauses it and clears every flag. Any
                        // other tap, including the same item while paused, restarts playback from
                        // its URL and flags only the entry whose id matches.
                        if (isPlaying() && mPosition == i) {
                            pause()
                            for (item in columnList) {
                                item.isPlaying = false
                            }
                            ringListAdapter?.notifyDataSetChanged()
                        } else {
                            play(columnList.get(i).audiourl)
                            //只标记当前点击的条目为播放中
                            for (item in columnList) {
                                item.isPlaying = item.id == columnList.get(i).id
                            }
                            ringListAdapter?.notifyDataSetChanged()
                        }
                        // Set in both branches, so onCompletion and the next tap refer to this
                        // position.
                        mPosition = i
                    }
                })
                ringListAdapter!!.setSetListener(object : XTColumnListAdapter.Linstener {
                    // The bean is stored first because the permission callback and the download
                    // listener read mAudioBean, not a parameter.
                    override fun onClick(bean: XTColumnListBean.Data) {
                        mAudioBean = bean
                        checkAndRequestPermission()
                    }
                })

            } catch (e: Exception) {
                // Any failure in the request or in the list handling shows the no-network view.
                finishRefreshOrLoadMore()
                findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
            }
        }
    }

    /**
     * Ends the gesture of the page just asked for: the refresh for page 0, the load-more otherwise.
     */
    private fun finishRefreshOrLoadMore() {
        if (from == 0) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
        }
    }

    /**
     * requestEachCombined emits one combined result for both storage permissions. If it is granted
     * the download starts; otherwise a warning dialog is shown.
     */
    internal fun checkAndRequestPermission() {
        val rxPermission =
            RxPermissions(this)
        rxPermission
            .requestEachCombined(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .subscribe(object : Consumer<Permission> {
                override fun accept(permission: Permission) {
                    if (permission.granted) {
                        downloadVideo()
                    } else {
                        XTPermissionWarningDialog(this@XTClassifyRingActivity).show()
                    }

                }
            })
    }

    private fun downloadVideo() {
        // Most callbacks post their view changes to the UI thread through ThreadUtils;
        // onAlreadyDownload calls toRing directly.
        DownloadHelper.downloadAudioUrl(mAudioBean?.audiourl,object : IDownloadTaskListener {
            override fun onAlreadyDownload() {
                LogUtils.d("download onAlreadyDownload")
                toRing()
            }

            override fun onPrepare(downloadTask: DownloadTask?) {
                LogUtils.d("download onPrepare")

            }

            override fun onStart(downloadTask: DownloadTask?) {
                LogUtils.d("download onStart")
                ThreadUtils.runOnUiThread(Runnable {
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.VISIBLE
                })
            }

            override fun onDownloading(downloadTask: DownloadTask?) {
                LogUtils.d("download onDownloading")
                ThreadUtils.runOnUiThread(Runnable {
                    findViewById<TextView>(R.id.tv_load_percent).text = "${downloadTask?.percent?.toInt()}%"
                })
            }

            override fun onPause(downloadTask: DownloadTask?) {
                LogUtils.d("download onPause")
                ThreadUtils.runOnUiThread(Runnable {
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                })
            }

            override fun onCancel(downloadTask: DownloadTask?) {
                LogUtils.d("download onCancel")
                ThreadUtils.runOnUiThread(Runnable {
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                })
            }

            override fun onCompleted(downloadTask: DownloadTask?) {
                LogUtils.d("download onCompleted")
                ThreadUtils.runOnUiThread(Runnable {
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                    toRing()
                })
            }

            override fun onError(downloadTask: DownloadTask?, errorCode: Int) {
                LogUtils.d("download onError")
                ThreadUtils.runOnUiThread(Runnable {
                    // The toast appears only when connectivity is also lost, but the progress view
                    // is hidden in every case.
                    if (!isInternetAvailable()) {
                        Toast.makeText(this@XTClassifyRingActivity, "网络连接异常！", Toast.LENGTH_LONG).show()
                    }
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                })
            }

        })
    }

    internal fun toRing() {
        toRequestRing()
    }

    /**
     * On API 23 and later, setting the ringtone needs the WRITE_SETTINGS grant. Without it, the
     * system page for this package opens and onActivityResult resumes the flow.
     */
    private fun toRequestRing() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                val intent =
                    Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                intent.data = Uri.parse("package:" + getPackageName())
                startActivityForResult(intent, REQUEST_CODE_GENERAL_SET_RING)
            } else {
                toSetRing()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is ignored; only whether canWrite now holds decides between setting the
        // ring and showing the failure dialog.
        if (requestCode == REQUEST_CODE_GENERAL_SET_RING) {
            if (Settings.System.canWrite(this)) {
                toSetRing()
            } else {
                toShowPermissionFail()
            }
        }
    }

    /**
     * Passes the chosen entry's url, title and singer; only success has a callback here.
     */
    private fun toSetRing() {
        XTRingSetUtil.setDefaultRing(
            this, mAudioBean?.audiourl,
            mAudioBean?.title,
            mAudioBean?.singer,
            object : XTRingSetUtil.Listener {
                override fun onSuccess() {
                    toSetSuccessDialog()
                }

            }
        )
    }

    /**
     * Confirming the dialog stores the downloaded file's path under "CallShowRing" through
     * SJMmkvUtil.
     */
    private fun toSetSuccessDialog() {
        val dialog = XTSetTingShowDialog(this)
        dialog.setSureListener(object : XTSetTingShowDialog.Linstener {
            override fun onClick() {
                SJMmkvUtil.set(
                    "CallShowRing",
                    DownloadHelper.getRingSavePath(mAudioBean?.audiourl)
                )
            }

        })
        dialog.show()
    }

    /**
     * Builds the same dialog class with the extra argument 1; its confirm handler does nothing.
     */
    private fun toShowPermissionFail() {
        val dialog = XTSetTingShowDialog(this, 1)
        dialog.setSureListener(object : XTSetTingShowDialog.Linstener {
            override fun onClick() {

            }

        })
        dialog.show()
    }

    /**
     * The preparing flag is cleared before start so pause takes effect once playback is running.
     */
    private val mPreparedListener = MediaPlayer.OnPreparedListener {
        isPreparing = false
        mMideaPlayer?.start()
    }

    override fun onDestroy() {
        // The player is paused if it is playing at this point, then released and dropped.
        if (isPlaying()) {
            pause()
        }
        mMideaPlayer?.release()
        mMideaPlayer = null
        // Cancelling both jobs keeps pending requests from updating this activity after it is
        // destroyed.
        columnSubJob?.cancel()
        dataListJob?.cancel()
        super.onDestroy()
    }

    /**
     * Leaving the screen stops the preview and calls onCompletion directly, so the playing flag of
     * the item at mPosition is cleared.
     */
    override fun onPause() {
        super.onPause()
        if (isPlaying()) {
            pause()
            onCompletion(mMideaPlayer)
        }
    }


    /**
     * MediaPlayer.pause is not valid while the player is still preparing, so calls made then are
     * ignored; a player that is not playing is also left alone.
     */
    internal fun pause() {
        if (isPreparing()) {
            return
        }
        if (!isPlaying()) {
            return
        }
        mMideaPlayer?.pause()
    }

    /**
     * reset returns the player to idle so setDataSource is allowed whatever state it was in;
     * playback starts later in mPreparedListener.
     */
    internal fun play(audioUrl: String?) {
        try {
            mMideaPlayer?.reset()
            mMideaPlayer?.setDataSource(audioUrl)
            mMideaPlayer?.prepareAsync()
            isPreparing = true
            //准备播放
            mMideaPlayer?.setOnPreparedListener(mPreparedListener)
            //播放完成
            mMideaPlayer?.setOnCompletionListener(this)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    internal fun isPlaying(): Boolean {
        if (mMideaPlayer != null && mMideaPlayer!!.isPlaying) {
            return true
        }
        return false
    }

    private fun isPreparing(): Boolean {
        return mMideaPlayer != null && isPreparing
    }

    /**
     * Clears only the flag of the item at mPosition, then redraws the whole list.
     */
    override fun onCompletion(mp: MediaPlayer?) {
        columnList[mPosition].isPlaying = false
        ringListAdapter?.notifyDataSetChanged()
    }

}
