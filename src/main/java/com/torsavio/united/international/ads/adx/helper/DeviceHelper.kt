/*
 * Gathers device facts for ad requests: the network class, a screen size bucket, locale text and
 * the WebView user agent. The user agent is fetched asynchronously on the main thread and cached
 * in memory. It is also written to the object store. A volatile flag stops later calls from
 * starting another fetch.
 */
package com.torsavio.united.international.ads.adx.helper

import android.content.Context
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.webkit.WebView
import com.bralatec.library.objectpersistence.ObjectStore
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Volatile so that a flag set by the main-thread coroutine is seen by callers on other threads.
 */
@Volatile
private var uaRequested = false

fun isUaRequested() = uaRequested
fun setUaRequested(b: Boolean) {
    uaRequested = b
}

/**
 * Returns 0 when there is no connectivity service, no active network, or a type that is neither
 * Wi-Fi nor mobile. Wi-Fi gives 2. Mobile gives 4 for the 2G subtypes, 5 for 3G, 6 for LTE and 3
 * for any other subtype.
 */
fun getNetworkType(context: Context): Int {
    val cm: ConnectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return 0
    val net: NetworkInfo? = cm.activeNetworkInfo
    if (net == null) {
        return 0
    } else if (net.type == ConnectivityManager.TYPE_WIFI) {
        // wifi上报 2
        return 2
    } else if (net.type == ConnectivityManager.TYPE_MOBILE) {
        when (net.subtype) {
            TelephonyManager.NETWORK_TYPE_GPRS, // 1
            TelephonyManager.NETWORK_TYPE_EDGE, // 2
            TelephonyManager.NETWORK_TYPE_CDMA, // 4
            TelephonyManager.NETWORK_TYPE_1xRTT,    //7
            TelephonyManager.NETWORK_TYPE_IDEN, // 11
                -> return 4 // 2g联网 上报4

            TelephonyManager.NETWORK_TYPE_UMTS,     // 3
            TelephonyManager.NETWORK_TYPE_EVDO_0,   // 5
            TelephonyManager.NETWORK_TYPE_EVDO_A,   // 6
            TelephonyManager.NETWORK_TYPE_HSDPA,    // 8
            TelephonyManager.NETWORK_TYPE_HSUPA,    // 9
            TelephonyManager.NETWORK_TYPE_HSPA,     // 10
            TelephonyManager.NETWORK_TYPE_EVDO_B,   // 12
            TelephonyManager.NETWORK_TYPE_EHRPD,    // 14
            TelephonyManager.NETWORK_TYPE_HSPAP,    // 15
                -> return 5 // 3g联网 上报 5

            TelephonyManager.NETWORK_TYPE_LTE,  // 13
                -> return 6 // 4g联网 上报 6

            else -> return 3 //联网
        }
    }
    return 0
}

fun getScreenSizeType(context: Context): Int {
    // Masks the size bits of screenLayout. Large and xlarge give 5, while small, normal and
    // undefined give 4.
    val screenLayout: Int = context.resources.configuration.screenLayout
    // 屏幕尺寸 >= large 上报 5，否则上报 4
    if ((screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
        return 5
    }
    return 4
}

fun getDisplayMetrics2(context: Context): DisplayMetrics = context.resources.displayMetrics

fun getLanguage2(): String = Locale.getDefault().language

// "en_US"
private var cachedLocale: String = ""

/**
 * The first result is cached for the life of the process, so later locale changes are not
 * reflected. A language of "in" becomes "id", so in_ID gives "id_ID". An empty country gives a
 * trailing underscore, as in "en_".
 */
fun getLocaleString(): String {
    if (cachedLocale.isNotBlank()) return cachedLocale
    val locale = Locale.getDefault()
    val language = if (locale.language == "in") "id" else locale.language
    cachedLocale = "${language}_${locale.country}"
    return cachedLocale
}

private var userAgent: String? = null
fun getUserAgent(): String? = userAgent

/**
 * Returns the cached agent, or "" if there is none. On the first call it also launches a
 * main-thread coroutine, because a WebView must be built on the UI thread. So the first call
 * returns "", and later calls get the value once it has been stored.
 */
fun loadUserAgent(context: Context): String {
    if (userAgent == null) {
        if (isUaRequested()) return ""
        GlobalScope.launch(Dispatchers.Main) {
            // The flag is checked again here because several calls can launch coroutines before
            // the first one runs and sets it.
            if (isUaRequested()) return@launch
            setUaRequested(true)
            try {
                val webView = WebView(context)
                setUserAgent(webView.settings.userAgentString)
                webView.destroy()
                // The agent is stored under "webview_ua". Any failure is swallowed and the flag
                // stays set, so the fetch is not retried.
                ObjectStore(context).put("webview_ua", getUserAgent())
            } catch (t: Throwable) {
                // ignore
            }
        }
    }
    return userAgent ?: ""
}

fun setUserAgent(a: String?) {
    userAgent = a
}
