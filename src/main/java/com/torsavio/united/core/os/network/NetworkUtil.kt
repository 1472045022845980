package com.torsavio.united.core.os.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

object NetworkUtil {
    /**
     * Whether the active network goes over Wi-Fi. False when it cannot be read (no network, or
     * no ACCESS_NETWORK_STATE permission).
     */
    @JvmStatic
    fun isWifi(context: Context): Boolean = runCatching {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = cm.activeNetwork ?: return false
            cm.getNetworkCapabilities(network)?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
        } else {
            @Suppress("DEPRECATION")
            cm.activeNetworkInfo?.type == ConnectivityManager.TYPE_WIFI
        }
    }.getOrDefault(false)
}

/** Whether the active network is connected. False when it cannot be read. */
@Suppress("DEPRECATION")
val Context.isNetworkConnected: Boolean
    get() = runCatching {
        (getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo?.isConnected == true
    }.getOrDefault(false)
