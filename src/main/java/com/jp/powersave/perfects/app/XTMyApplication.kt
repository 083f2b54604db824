/*
 * Boots the app process. attachBaseContext installs MultiDex. onCreate then sets the global
 * CONTEXT, initializes MMKV and gives WebView a per-process data directory. Only the process whose
 * name, read from /proc/self/cmdline, equals PROCESSNAME goes on. That process starts Koin with
 * appModule, sets the load-more view, configures YSky with the channel and starts analytics if the
 * user agreed. It then shows the front notification. Starting analytics also registers this class
 * for activity lifecycle callbacks.
 */
package com.jp.powersave.perfects.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.webkit.WebView

import androidx.multidex.MultiDex

import com.talrevo.base.YSky
import com.talrevo.base.mode.YConfigs
import com.talrevo.base.ybase.YBastApp
import com.blankj.utilcode.util.AppUtils
import com.chad.library.adapter.base.module.LoadMoreModuleConfig
import com.jp.powersave.perfects.config.XTAgreeConfig
import com.jp.powersave.perfects.service.XTFrontNotify
import com.jp.powersave.perfects.util.SJChannelUtil
import com.jp.powersave.perfects.util.SJMmkvUtil
import com.jp.powersave.perfects.view.roundview.CustomLodMoreView
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

import java.io.BufferedReader
import java.io.File
import java.io.FileReader

import kotlin.properties.Delegates

import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level

class XTMyApplication : YBastApp(), Application.ActivityLifecycleCallbacks {

    companion object {
        /**
         * Assigned first thing in initZMConfig; reading it earlier throws IllegalStateException
         * from Delegates.notNull.
         */
        var CONTEXT: Context by Delegates.notNull()

    }

    var mHandler = Handler()
    val PROCESSNAME = "com.jp.powersave.perfects";

    override fun onCreate() {
        super.onCreate()
        initZMConfig()
    }

    private fun initZMConfig() {
        CONTEXT = applicationContext
        MMKV.initialize(this)
        // WebView.setDataDirectorySuffix exists from API 28, and WebView data directories cannot
        // be shared between processes, so each non-main process gets a suffix.
        if (Build.VERSION.SDK_INT >= 28) {
            val processName = getProcessName(this)
            val packageName: String = getPackageName()
            if (packageName != processName) {
                WebView.setDataDirectorySuffix(processName!!)
            }
        }
        // Any other process, or a failed read that yields null, stops here, so Koin and the SDKs
        // start only in the main process.
        if (!TextUtils.equals(PROCESSNAME, getProcessName(this))) {
            return
        }

        startKoin {
            androidLogger(Level.ERROR)
            androidContext(this@XTMyApplication)
            modules(appModule)
        }

        LoadMoreModuleConfig.defLoadMoreView = CustomLodMoreView()
        MMKV.initialize(this)

        // YSky is configured on every main-process start, while analytics waits for agreement.
        initJLConfig()
        if (XTAgreeConfig.isAgree()) {
            initSDK()
        }
        //通知栏
        XTFrontNotify.showNotification(this)
    }

    fun initSDK() {
        //友盟
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", SJChannelUtil.getChannel(this))
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", SJChannelUtil.getChannel(this), 1, "")
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        UMConfigure.setProcessEvent(true);
        registerActivityLifecycleCallbacks(this)
    }

    private fun initJLConfig() {
        SJMmkvUtil.set("dst_chl", SJChannelUtil.getChannel(this))
        val configs = YConfigs()
        configs.setAppSource_2("wmdcgj")
        configs.setAppChannel_2(SJChannelUtil.getChannel(this))
        configs.setAppPackage_2(this.packageName)
        configs.setAppVersion_2(AppUtils.getAppVersionName())
        // Built from the package name, e.g. com.jp.powersave.perfects.receiver.XTLockReceiver.
        configs.setClazzName_2("${this.packageName}.receiver.XTLockReceiver")
        configs.isDebug = false
        YSky.init(configs);
    }

    /**
     * Reads the first line of /proc/self/cmdline and trims characters at or below a space from
     * both ends. A missing file, an empty file or any other exception is printed and returns null.
     */
    private fun getProcessName(context: Context): String? {
        try {
            val processName = BufferedReader(FileReader(File("/proc/self/cmdline"))).use { it.readLine() }
            var startIndex = 0
            var endIndex = processName.length - 1
            var start = false

            // trim characters <= ' ' from both ends
            while (startIndex <= endIndex) {
                // Until the first non-blank character is found it tests the front index, and after
                // that it tests the back index.
                val isWhiteSpace = (if (!start) processName[startIndex] else processName[endIndex]) <= ' '
                if (!start) {
                    if (!isWhiteSpace) {
                        start = true
                    } else {
                        startIndex++
                    }
                } else {
                    if (!isWhiteSpace) {
                        break
                    }
                    endIndex--
                }
            }

            return processName.subSequence(startIndex, endIndex + 1).toString()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installed in attachBaseContext so secondary dex classes can load before onCreate runs.
        MultiDex.install(base)
    }

    /**
     * The lifecycle callbacks are registered only from initSDK, and each one has an empty body.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }


}
