package com.jp.powersave.perfects.util

import android.content.Context
import android.content.pm.PackageManager

/**
 * The distribution channel: the manifest's UMENG_CHANNEL meta-data, "" when absent.
 */
object SJChannelUtil {

    fun getChannel(context: Context): String {
        return context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.get("UMENG_CHANNEL")?.toString() ?: ""
    }
}
