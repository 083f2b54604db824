/*
 * Holds two top-level helpers: safeApiCall, which turns failures of a suspend call into
 * XTResultData.Error, and isInternetAvailable, which inspects the active network through the
 * application-wide context.
 */
package com.jp.powersave.perfects.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build
import com.jp.powersave.perfects.app.XTMyApplication
import com.jp.powersave.perfects.bean.XTResultData
import kotlinx.coroutines.CancellationException

/**
 * Any Exception thrown by call is returned as XTResultData.Error instead of propagating, except a
 * cancellation, which is rethrown so the cancelled caller stops.
 */
suspend fun <T> safeApiCall(
    call: suspend () -> XTResultData<T>): XTResultData<T> {
    return try {
        call()
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        XTResultData.Error(e)
    }
}



/**
 * Only the transport type of the active network is checked, so a connected Wi-Fi, cellular or
 * Ethernet network counts even if it cannot reach the internet.
 */
fun isInternetAvailable(): Boolean {
    val context = XTMyApplication.CONTEXT
    // If the service lookup yields null, the safe calls on both branches make the result false.
    val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

    // 获取网络状态
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val network: Network? = connectivityManager?.activeNetwork
        val actNetwork = connectivityManager?.getNetworkCapabilities(network)
        return actNetwork?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true ||
                actNetwork?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true ||
                actNetwork?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true
    } else {
        val activeNetworkInfo: NetworkInfo? = connectivityManager?.activeNetworkInfo
        return activeNetworkInfo != null &&
                (activeNetworkInfo.type == ConnectivityManager.TYPE_WIFI ||
                        activeNetworkInfo.type == ConnectivityManager.TYPE_MOBILE)
    }
}
