/*
 * Passes download task callbacks to the ring fragment's UI. The ll_download panel appears when a
 * download starts, its percentage text updates while downloading, and it is hidden on pause,
 * cancel, completion or error. Completion and an already-downloaded file both end in the
 * fragment's toRing. View changes are posted through ThreadUtils.runOnUiThread because Android
 * views may only be changed on the main thread. onPrepare only logs.
 */
package com.jp.powersave.perfects.ui.ring

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.download.DownloadTask
import com.jp.powersave.perfects.download.IDownloadTaskListener
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ThreadUtils
import com.jp.powersave.perfects.util.isInternetAvailable

class DownloadVideoListener constructor(private val fragment:XTRingFragment): IDownloadTaskListener {
    override fun onAlreadyDownload() {
        LogUtils.d("download onAlreadyDownload")
        // Unlike the other callbacks, this is not posted to the UI thread, so toRing runs on
        // whichever thread calls it.
        fragment.toRing()
    }

    override fun onPrepare(downloadTask: DownloadTask?) {
        LogUtils.d("download onPrepare")
    }

    override fun onStart(downloadTask: DownloadTask?) {
        LogUtils.d("download onStart")
        ThreadUtils.runOnUiThread(object : Runnable {
            override fun run() {
                val downloadView = fragment.view!!.findViewById<LinearLayout>(R.id.ll_download)
                downloadView.visibility = View.VISIBLE
            }
        })
    }

    override fun onDownloading(downloadTask: DownloadTask?) {
        LogUtils.d("download onDownloading")
        ThreadUtils.runOnUiThread(object : Runnable {
            override fun run() {
                val downloadProgressView = fragment.view!!.findViewById<TextView>(R.id.tv_load_percent)
                // The percent is truncated, not rounded, so 42.9 shows as 42%.
                downloadProgressView.text = "${downloadTask?.percent?.toInt()}%"
            }
        })
    }

    override fun onPause(downloadTask: DownloadTask?) {
        LogUtils.d("download onPause")
        ThreadUtils.runOnUiThread(object : Runnable {
            override fun run() {
                val downloadView = fragment.view!!.findViewById<LinearLayout>(R.id.ll_download)
                downloadView.visibility = View.GONE
            }
        })
    }

    override fun onCancel(downloadTask: DownloadTask?) {
        LogUtils.d("download onCancel")
        ThreadUtils.runOnUiThread(object : Runnable {
            override fun run() {
                val downloadView = fragment.view!!.findViewById<LinearLayout>(R.id.ll_download)
                downloadView.visibility = View.GONE
            }
        })
    }

    override fun onCompleted(downloadTask: DownloadTask?) {
        LogUtils.d("download onCompleted")
        ThreadUtils.runOnUiThread(object : Runnable {
            override fun run() {
                val downloadView = fragment.view!!.findViewById<LinearLayout>(R.id.ll_download)
                downloadView.visibility = View.GONE

                // This runs inside the same UI-thread task as the line above, so the progress
                // panel is already hidden when toRing runs.
                fragment.toRing()
            }
        })
    }

    override fun onError(downloadTask: DownloadTask?, errorCode: Int) {
        LogUtils.d("download onError")
        ThreadUtils.runOnUiThread(object : Runnable {
            override fun run() {
                // The toast appears only when no connection is detected; any other error just
                // hides the panel without a message.
                if (!isInternetAvailable()) {
                    Toast.makeText(fragment.activity!!,"网络连接异常！",Toast.LENGTH_LONG).show()
                }

                val downloadView = fragment.view!!.findViewById<LinearLayout>(R.id.ll_download)
                downloadView.visibility = View.GONE
            }
        })
    }
}
