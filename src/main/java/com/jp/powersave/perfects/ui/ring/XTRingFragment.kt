/*
 * Shows a ring catalogue with a category strip, a paged ring list and a search mode with keyword
 * history, and plays previews through one shared MediaPlayer. initView builds the player, adapters
 * and listeners, and the loaders launched from toGetData, toRefreshGetData and toRefreshSearchData
 * fill the lists. The status string records which flow last ran, so the no-network retry button
 * repeats it. The from and searchFrom fields count pages, and type picks which list's playing flag
 * is cleared when a preview ends or is stopped. For the selected ring in mAudioBean, the fragment
 * can download it after a storage permission check, or set it as the default ring after a
 * write-settings permission check.
 */
package com.jp.powersave.perfects.ui.ring

import android.Manifest
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL
import androidx.recyclerview.widget.LinearLayoutManager.VERTICAL

import com.blankj.utilcode.util.ObjectUtils
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.download.DownloadHelper
import com.jp.powersave.perfects.ext.click
import com.jp.powersave.perfects.ui.base.XTBaseFragment
import com.blankj.utilcode.util.LogUtils
import com.jp.powersave.perfects.util.SJMmkvUtil
import com.jp.powersave.perfects.util.SJRxUtils
import com.jp.powersave.perfects.util.isInternetAvailable
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.analytics.MobclickAgent

import io.reactivex.functions.Consumer

import java.io.IOException
import java.util.Collections
import java.util.concurrent.TimeoutException

import javax.net.ssl.SSLHandshakeException

import kotlinx.android.synthetic.main.fragment_ring.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The fragment is its own completion listener for the preview player, so onCompletion clears the
 * playing flag in whichever list type names.
 */
class XTRingFragment : XTBaseFragment(), MediaPlayer.OnCompletionListener {

    /**
     * Page index for the ring list: onRefresh resets it to 0 and onLoadMore adds one.
     */
    var from: Int = 0
    var cloumnSub: List<XTColumnSutBean.Data.Col>? = null
    var columnMPSubAdapter: XTColumnSubAdapter? = null
    /**
     * Sent as the "subid" extra when the matching shortcut button opens XTClassifyRingActivity, as
     * are subHotId and subCoolId below.
     */
    var subNewId: String? = null
    var subHotId: String? = null
    var subCoolId: String? = null
    var columnMPListAdapter: XTColumnListAdapter? = null
    /**
     * Picks the reload path. When empty, refresh and load more go through toGetData, which also
     * reloads the categories and the rmss list. Otherwise they go through toRefreshGetData, which
     * reloads only the ring list.
     */
    var subId: String? = null
    /**
     * The ring that download, set-ring and the success dialog act on; its audiourl, title and
     * singer are read there.
     */
    var mAudioBean: XTColumnListBean.Data? = null
    var mSubPosition = 0
    /**
     * Read by the retry button: "ring" reruns toGetData, and "search", "flow", "history" and
     * "editText" all rerun toRefreshSearchData.
     */
    var status: String = "ring"
    /**
     * Created in initView and released and nulled in onDestroyView; every use goes through ?. or a
     * null check, so calls in between do nothing.
     */
    private var mMideaPlayer: MediaPlayer? = null
    /**
     * Clears isPreparing before starting, so pause() can act once playback has begun.
     */
    private val mPreparedListener = MediaPlayer.OnPreparedListener {
        isPreparing = false
        mMideaPlayer?.start()
    }
    /**
     * Set true by play() right after prepareAsync; while true, pause() returns without pausing.
     */
    private var isPreparing: Boolean = false
    /**
     * 0 means the playing item is columnList[mPosition]; 1 means searchList[mSearchPosition].
     * onCompletion and toCancelSearch branch on it.
     */
    var type: Int = 0
    /**
     * Page index for search results: reset to 0 by a new keyword, an emptied box or a refresh, and
     * raised by load more.
     */
    var searchFrom = 0
    var searchMPAdapter: XTSearchAdapter? = null
    /**
     * Current keyword, set from the trimmed box text or a history entry, and set to "" when the
     * box is emptied.
     */
    var searchContent: String? = null
    var searchHiUtils: XTSearchHiUtils? = null
    var searchMPHistoryAdapter: XTSearchHistoryAdapter? = null
    /**
     * Handles of the four loaders, kept so onDestroyView can cancel them.
     */
    private var columnSubJob: Job? = null
    private var dataListJob: Job? = null
    private var searchListJob: Job? = null
    private var rmssListJob: Job? = null
    /**
     * Index into columnList of the entry onCompletion clears when type is 0; starts at -1.
     */
    var mPosition: Int = -1
    /**
     * Search results whose isPlaying flags toCancelSearch and onCompletion reset.
     */
    var searchList: MutableList<XTColumnListBean.Data> = mutableListOf()
    var columnList: MutableList<XTColumnListBean.Data> = mutableListOf()
    var mSearchPosition: Int = -1
    /**
     * Matches the result of the system write-settings screen in onActivityResult.
     */
    private val REQUEST_CODE_GENERAL_SET_RING = 105

    override fun setLayoutResId() = R.layout.fragment_ring

    /**
     * Builds the player and three recyclers (a horizontal category strip, a vertical ring list and
     * a vertical search list), then wires the shortcut, retry, refresh, search and history
     * listeners. The loaders and onCompletion use the adapters made here.
     */
    override fun initView() {
        mMideaPlayer = MediaPlayer()
        rcv_sub_ring.layoutManager = LinearLayoutManager(requireContext(), HORIZONTAL, false)
        columnMPSubAdapter = XTColumnSubAdapter()
        rcv_sub_ring.adapter = columnMPSubAdapter
        rcv_video_ring.layoutManager = LinearLayoutManager(requireContext(), VERTICAL, false)
        columnMPListAdapter = XTColumnListAdapter()
        rcv_video_ring.adapter = columnMPListAdapter
        re_ring_sslb.layoutManager = LinearLayoutManager(requireContext(), VERTICAL, false)
        searchMPAdapter = XTSearchAdapter()
        re_ring_sslb.adapter = searchMPAdapter
        // The three shortcut buttons differ only in the subid extra and the title passed to
        // XTClassifyRingActivity.
        SJRxUtils.doubleClick(tv_new_ring, object : SJRxUtils.OnEvent {
            override fun onEventClick() {//每日铃声
                val intent = Intent(requireContext(), XTClassifyRingActivity::class.java)
                intent.putExtra("subid", subNewId)
                intent.putExtra("name", "每日铃声")
                startActivity(intent)
            }
        })
        SJRxUtils.doubleClick(tv_hot_ring, object : SJRxUtils.OnEvent {
            override fun onEventClick() {//铃声榜
                val intent = Intent(requireContext(), XTClassifyRingActivity::class.java)
                intent.putExtra("subid", subHotId)
                intent.putExtra("name", "铃声榜")
                startActivity(intent)
            }
        })
        SJRxUtils.doubleClick(tv_cool_ring, object : SJRxUtils.OnEvent {
            override fun onEventClick() {//闹铃榜
                val intent = Intent(requireContext(), XTClassifyRingActivity::class.java)
                intent.putExtra("subid", subCoolId)
                intent.putExtra("name", "闹铃榜")
                startActivity(intent)
            }
        })
        // Retry button of the no-network view: the retry follows the last flow, and isClick true
        // lets the offline branch show its toast again.
        SJRxUtils.doubleClick(tv_try_again, object : SJRxUtils.OnEvent {
            override fun onEventClick() {
                when (status) {
                    "ring" -> {
                        toGetData(true)
                    }
                    "search" -> {
                        toRefreshSearchData(true)
                    }
                    "flow" -> {
                        toRefreshSearchData(true)
                    }
                    "history" -> {
                        toRefreshSearchData(true)
                    }
                    "editText" -> {
                        toRefreshSearchData(true)
                    }
                }
            }
        })
        // Paging for the ring list; both callbacks force status back to "ring".
        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Moves to the next page. loadDataList appends to the list when from is not 0.
                from++
                status = "ring"
                if (ObjectUtils.isEmpty(subId)) {
                    toGetData()
                } else {
                    toRefreshGetData()
                }
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Page 0 makes loadDataList replace columnList with the new results.
                from = 0
                status = "ring"
                // Any preview is paused before the list it belongs to is reloaded.
                if (isPlaying()) {
                    pause()
                }
                if (ObjectUtils.isEmpty(subId)) {
                    toGetData()
                } else {
                    toRefreshGetData()
                }
            }
        })
        // Paging for search results, run against the current searchContent.
        refreshLayout2?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Moves to the next search page. loadSearchList appends to the list when
                // searchFrom is not 0.
                searchFrom++
                status = "search"
                toRefreshSearchData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Page 0 makes loadSearchList replace searchList with the new results.
                searchFrom = 0
                status = "search"
                if (isPlaying()) {
                    pause()
                }
                toRefreshSearchData()
            }
        })
        // Opens search mode: yc1 is hidden, yc2 and yc3 are shown, and refreshLayout2 with old
        // results stays hidden until a search runs.
        SJRxUtils.doubleClick(rr_ring, object : SJRxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(activity, "ss")
                yc1.visibility = View.GONE
                yc2.visibility = View.VISIBLE
                yc3.visibility = View.VISIBLE
                refreshLayout2?.visibility = View.GONE
            }

        })

        // Leaves search mode through toCancelSearch, after status is set back to "ring".
        SJRxUtils.doubleClick(tv_cancel, object : SJRxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(activity, "qx")
                status = "ring"
                toCancelSearch()
            }
        })

        searchHiUtils = XTSearchHiUtils()
        searchMPHistoryAdapter = XTSearchHistoryAdapter()
        // deleteHistoryList returns the remaining entries. An empty result hides the history
        // block; otherwise the entries are reversed like every other history display here, so
        // adapter positions match the item click handler.
        searchMPHistoryAdapter?.setDeleteListener(object : XTSearchHistoryAdapter.Linstener {
            override fun onClick(name: String) {
                LogUtils.e("delete name $name")
                val list = searchHiUtils!!.deleteHistoryList(name)
                if (list.size <= 0) {
                    ll_no_search_history.visibility = View.GONE
                } else {
                    ll_no_search_history.visibility = View.VISIBLE
                    Collections.reverse(list)
                    searchMPHistoryAdapter?.setNewInstance(list)
                    searchMPHistoryAdapter?.notifyDataSetChanged()
                }
            }
        })

        // Any exception during history setup is caught and dropped, leaving the history list
        // without its adapter or click handler.
        try {
            re_ring_ssls.layoutManager = LinearLayoutManager(requireContext(), VERTICAL, false)
            val historyList = searchHiUtils!!.getHistoryList()
            //当历史集合小于或等于0时
            if (historyList.size <= 0) {
                ll_no_search_history.visibility = View.GONE
            } else {
                ll_no_search_history.visibility = View.VISIBLE
            }
            re_ring_ssls.adapter = searchMPHistoryAdapter
            Collections.reverse(historyList)
            searchMPHistoryAdapter?.setNewInstance(historyList)
            //当显示历史记录的RecyclerView的item被点击时
            searchMPHistoryAdapter?.setOnItemClickListener { adapter, view, position ->
                //获取搜索记录集合
                val list = searchHiUtils!!.getHistoryList()
                Collections.reverse(list)
                val s = list[position]
                searchFromHistory(s.toString())
            }
        } catch (e: Exception) {
        }
        // Clear-history button: after clearHistory the list is read back, and the adapter is
        // refreshed only if entries remain; an empty list just hides the block.
        click(ll_ring_qkls) {
            searchHiUtils!!.clearHistory()
            val historyList = searchHiUtils!!.getHistoryList()
            //当历史集合小于或等于0时
            if (historyList.size <= 0) {
                ll_no_search_history.visibility = View.GONE
            } else {
                ll_no_search_history.visibility = View.VISIBLE
                searchMPHistoryAdapter?.setNewInstance(historyList)
                searchMPHistoryAdapter?.notifyDataSetChanged()
            }
        }

        // Emptying the box resets the page to 0 and the keyword to "", so the next search starts
        // fresh.
        ring_r.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (ring_r.text.isEmpty()) {
                    searchFrom = 0
                    searchContent = ""
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        // Keyboard search action. Non-empty text hides the keyboard, stores the trimmed keyword,
        // records it in history, resets paging, sets status "editText", pauses a preview and loads
        // page 0. Empty text shows a toast and returns false.
        ring_r.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (ring_r.text.isNotEmpty()) {
                        toHideSoft()
                        searchContent = ring_r.text.toString().trim()
                        ring_r.setSelection(ring_r.text.length)
                        // Text made only of spaces passes the first check but trims to empty, so
                        // no search runs, though true is still returned.
                        if (!TextUtils.isEmpty(searchContent)) {
                            //点击搜索时将关键词加入搜索历史
                            searchHiUtils!!.insertHistory(searchContent!!)
                            val historyList = searchHiUtils!!.getHistoryList()
                            //当历史集合小于或等于0时
                            if (historyList.size <= 0) {
                                ll_no_search_history.visibility = View.GONE
                            } else {
                                ll_no_search_history.visibility = View.VISIBLE
                                Collections.reverse(historyList)
                                searchMPHistoryAdapter?.setNewInstance(historyList)
                                searchMPHistoryAdapter?.notifyDataSetChanged()
                                re_ring_ssls.adapter = searchMPHistoryAdapter
                            }

                            searchFrom = 0
                            status = "editText"

                            if (isPlaying()) {
                                pause()
                            }
                            toRefreshSearchData()
                        }
                        return true
                    } else {
                        Toast.makeText(activity!!, "搜索内容不能为空！", Toast.LENGTH_SHORT).show()
                    }
                }

                return false
            }
        })
    }

    /**
     * Returns from search mode, to yc1 when online or to the no-network view when offline. It then
     * clears the box and hides the keyboard. If a search preview is playing (type 1), it pauses it
     * and clears every isPlaying flag in searchList.
     */
    private fun toCancelSearch() {
        if (isInternetAvailable()) {
            ll_no_network.visibility = View.GONE
            yc1.visibility = View.VISIBLE
            yc2.visibility = View.GONE
            yc3.visibility = View.GONE
            refreshLayout2?.visibility = View.GONE
        } else {
            ll_no_network.visibility = View.VISIBLE
            yc1.visibility = View.GONE
            yc2.visibility = View.GONE
            yc3.visibility = View.GONE
            refreshLayout2?.visibility = View.GONE
        }
        ring_r.setText("")
        toHideSoft()
        if (type == 1 && isPlaying()) {
            pause()
            for (dataBean in searchList) {
                dataBean.isPlaying = false
            }
            searchMPAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Online, shows yc2 and refreshLayout2 with the results list, hides wss and launches the
     * search load. Offline, shows only the no-network view; the toast appears only when isClick is
     * true, as from the retry button.
     */
    internal fun toRefreshSearchData(isClick: Boolean? = false) {
        if (isInternetAvailable()) {
            ll_no_network.visibility = View.GONE
            yc1.visibility = View.GONE
            yc2.visibility = View.VISIBLE
            yc3.visibility = View.GONE
            refreshLayout2?.visibility = View.VISIBLE
            re_ring_sslb.visibility = View.VISIBLE
            wss.visibility = View.GONE
            getSearchList()
        } else {
            ll_no_network.visibility = View.VISIBLE
            yc1.visibility = View.GONE
            yc2.visibility = View.GONE
            yc3.visibility = View.GONE
            refreshLayout2?.visibility = View.GONE
            if (isClick!!) {
                Toast.makeText(activity, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Hides the keyboard using the window token of the activity's decor view.
     */
    fun toHideSoft() {
        val view = activity!!.window.peekDecorView()
        val inputManager: InputMethodManager =
            activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Reloads only the ring list through getDataList, unlike toGetData, which also reloads
     * categories and the rmss list.
     */
    internal fun toRefreshGetData(isClick: Boolean? = false) {
        if (isInternetAvailable()) {
            ll_no_network.visibility = View.GONE
            yc1.visibility = View.VISIBLE
            yc2.visibility = View.GONE
            yc3.visibility = View.GONE
            refreshLayout2?.visibility = View.GONE
            getDataList()
        } else {
            ll_no_network.visibility = View.VISIBLE
            yc1.visibility = View.GONE
            yc2.visibility = View.GONE
            yc3.visibility = View.GONE
            refreshLayout2?.visibility = View.GONE
            if (isClick!!) {
                Toast.makeText(activity, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun getSearchList() {
        // The request suspends on the main dispatcher, so the UI updates inside the task run on
        // the main thread. The Job is kept in searchListJob.
        searchListJob = CoroutineScope(Dispatchers.Main).launch { loadSearchList() }
    }

    /**
     * requestEachCombined emits one Permission for both storage permissions, granted only when
     * both are granted. The download then starts; otherwise XTPermissionWarningDialog is shown.
     */
    fun checkAndRequestPermission() {
        val rxPermissions = RxPermissions(this)
        rxPermissions
            .requestEachCombined(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .subscribe(object : Consumer<Permission> {
                override fun accept(permission: Permission) {
                    if (permission.granted) {
                        downloadVideo()
                    } else {
                        XTPermissionWarningDialog(activity!!).show()
                    }
                }
            })
    }

    /**
     * Downloads the selected ring's audiourl; the listener gets this fragment.
     */
    private fun downloadVideo() {
        DownloadHelper.downloadAudioUrl(mAudioBean?.audiourl, DownloadVideoListener(this))
    }

    fun toRing() {
        toRequestRing()
    }

    /**
     * On API 23 and above, sets the ring at once if write-settings access is held; otherwise opens
     * the system screen for this package and waits for onActivityResult.
     */
    private fun toRequestRing() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检测android 6.0的运行权限
            if (Settings.System.canWrite(activity!!)) {
                // 判断是否已经赋予修改系统设置权限
                toSetRing()
            } else {
                //如果无权限的话就请求权限
                val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                intent.data = Uri.parse("package:" + activity!!.packageName)
                startActivityForResult(intent, REQUEST_CODE_GENERAL_SET_RING)
            }
        }
    }

    /**
     * Checks canWrite again instead of reading resultCode: access now held sets the ring, and no
     * access shows the failure dialog.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_GENERAL_SET_RING) {
            if (Settings.System.canWrite(activity!!)) {
                toSetRing()
            } else {
                toShowPermissionFail()
            }
        }
    }

    /**
     * Passes the selected ring's URL, title and singer to XTRingSetUtil; only onSuccess is
     * handled, and it opens the success dialog.
     */
    private fun toSetRing() {
        XTRingSetUtil.setDefaultRing(
            activity,
            mAudioBean?.audiourl, mAudioBean?.title, mAudioBean?.singer,
            object : XTRingSetUtil.Listener {
                override fun onSuccess() {
                    toSetSuccessDialog()
                }
            })
    }

    /**
     * Confirming the dialog stores, under the "CallShowRing" key, the local save path
     * DownloadHelper gives for the ring's URL.
     */
    private fun toSetSuccessDialog() {
        val dialog = XTSetTingShowDialog(activity!!)
        dialog.setSureListener(object : XTSetTingShowDialog.Linstener {
            override fun onClick() {
                SJMmkvUtil.set("CallShowRing", DownloadHelper.getRingSavePath(mAudioBean?.audiourl))
            }
        })
        dialog.show()
    }

    /**
     * Dialog mode 1, whose confirm listener does nothing.
     */
    private fun toShowPermissionFail() {
        val dialog = XTSetTingShowDialog(activity!!, 1)
        dialog.setSureListener(ShowPermissionFailListener())
        dialog.show()
    }

    /**
     * Confirm listener with an empty body, used by the failure dialog.
     */
    class ShowPermissionFailListener : XTSetTingShowDialog.Linstener {
        override fun onClick() {
        }
    }

    /**
     * First load, shown as the ring view or, when offline, as the no-network view without a toast.
     */
    override fun initData() {
        toGetData()
    }

    /**
     * Online, shows yc1 and launches two independent loads, the categories and the rmss list.
     * Offline, shows the no-network view, with a toast only when isClick is true.
     */
    private fun toGetData(isClick: Boolean? = false) {
        if (isInternetAvailable()) {
            ll_no_network.visibility = View.GONE
            yc1.visibility = View.VISIBLE
            yc2.visibility = View.GONE
            yc3.visibility = View.GONE
            refreshLayout2?.visibility = View.GONE
            getData()
            getRmssList()
        } else {
            ll_no_network.visibility = View.VISIBLE
            yc1.visibility = View.GONE
            yc2.visibility = View.GONE
            yc3.visibility = View.GONE
            refreshLayout2?.visibility = View.GONE
            if (isClick!!) {
                Toast.makeText(activity, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Only timeouts and SSL handshake failures switch to the no-network view; any other exception
     * leaves the views as they are.
     */
    fun toException(e: Exception) {
        if (e is TimeoutException || e is SSLHandshakeException) {
            ll_no_network.visibility = View.VISIBLE
            yc1.visibility = View.GONE
            yc2.visibility = View.GONE
            yc3.visibility = View.GONE
            refreshLayout2?.visibility = View.GONE
        }
    }

    /**
     * Starts the rmss list load on the main dispatcher and keeps its Job.
     */
    private fun getRmssList() {
        rmssListJob = CoroutineScope(Dispatchers.Main).launch { loadRmssList() }
    }

    private fun searchFromHistory(name: String) {
        // Fills the search box, records the keyword, refreshes the history list in reversed order,
        // stops any preview and runs the search from its first page.
        ring_r.setText(Editable.Factory.getInstance().newEditable(name))
        searchContent = name
        searchHiUtils!!.insertHistory(name)
        val historyList = searchHiUtils!!.getHistoryList()
        Collections.reverse(historyList)
        searchMPHistoryAdapter?.setNewInstance(historyList)
        searchMPHistoryAdapter?.notifyDataSetChanged()
        searchFrom = 0
        status = "history"
        if (isPlaying()) {
            pause()
        }
        toRefreshSearchData()
    }

    /**
     * Starts the category load on the main dispatcher; the Job is kept for cancellation.
     */
    private fun getData() {
        columnSubJob = CoroutineScope(Dispatchers.Main).launch { loadColumnSub() }
    }

    /**
     * Starts the ring list load, which reads the from page index.
     */
    fun getDataList() {
        dataListJob = CoroutineScope(Dispatchers.Main).launch { loadDataList() }
    }

    /**
     * When hidden, a playing preview is paused and onCompletion is called by hand, since pausing
     * never fires the completion listener; the search mode is then closed.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LogUtils.e("ringFragment onHiddenChanged $hidden")
        if (hidden) {
            if (isPlaying()) {
                pause()
                onCompletion(mMideaPlayer)
            }
            toCancelSearch()
        }
    }

    /**
     * Same stop as onHiddenChanged: pause, then clear the playing flag through onCompletion.
     */
    override fun onPause() {
        super.onPause()
        LogUtils.e("ringFragment onPause")
        if (isPlaying()) {
            pause()
            onCompletion(mMideaPlayer)
        }
    }

    override fun onDestroyView() {
        // The player is released and dropped with the view, and initView makes a new one for a new
        // view. Until then, every player call is a no-op through ?.
        if (isPlaying()) {
            pause()
        }
        mMideaPlayer?.release()
        mMideaPlayer = null
        // The loaders run in scopes not tied to the fragment, so they are cancelled with the view
        // they write to.
        columnSubJob?.cancel()
        dataListJob?.cancel()
        searchListJob?.cancel()
        rmssListJob?.cancel()
        super.onDestroyView()
    }

    /**
     * Does nothing while a prepare is pending or nothing is playing.
     */
    fun pause() {
        if (isPreparing()) { //语音正在准备 想禁止按钮
            return
        }
        if (!isPlaying()) { //没有播放语音
            return
        }
        mMideaPlayer?.pause() //暂停播放
    }

    /**
     * reset returns the player to its idle state so a new data source is accepted in any state.
     * prepareAsync returns at once, and mPreparedListener starts playback later. An IOException
     * from setDataSource is only printed, and isPreparing is left as it was.
     */
    fun play(audioUrl: String?) {
        try {
            mMideaPlayer?.reset()
            mMideaPlayer?.setDataSource(audioUrl)
            mMideaPlayer?.prepareAsync()
            isPreparing = true
            mMideaPlayer?.setOnPreparedListener(mPreparedListener) //监听资源是否加载完毕
            mMideaPlayer?.setOnCompletionListener(this) //监听播放完成
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * False when the player has been released and nulled.
     */
    fun isPlaying(): Boolean {
        return if (mMideaPlayer != null && mMideaPlayer!!.isPlaying) true else false
    }

    /**
     * True only while the player exists and a prepareAsync has not yet reached mPreparedListener.
     */
    private fun isPreparing(): Boolean {
        return if (mMideaPlayer != null && isPreparing) true else false
    }

    //播放完成
    override fun onCompletion(mp: MediaPlayer?) {
        // Runs when a track ends, and directly from onPause and onHiddenChanged. It clears the
        // flag of the entry type points at and redraws that list; any type other than 0 or 1
        // changes nothing.
        LogUtils.e("MediaPlayer onCompletion")
        when (type) {
            0 -> {
                columnList[mPosition].isPlaying = false
                columnMPListAdapter?.notifyDataSetChanged()
            }
            1 -> {
                searchList[mSearchPosition].isPlaying = false
                searchMPAdapter?.notifyDataSetChanged()
            }
        }
    }

}
