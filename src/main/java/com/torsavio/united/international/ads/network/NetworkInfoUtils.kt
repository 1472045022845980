/*
 * Derives network and carrier descriptors that are sent as query values: a network-type code
 * joined to a subtype, the active connection's name, and a carrier string built from telephony
 * fields. getNetworkTypeCode returns null when the SDK has no application context, and
 * getCarrierInfo falls back to "_" when telephony is unavailable or throws.
 */
package com.torsavio.united.international.ads.network

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.baidu.android.common.net.ConnectManager
import com.torsavio.united.international.ads.init.AdSdkInitializer
import java.util.Locale

/**
 * 获取当前使用的网络类型和运营商
 *
 * 返回格式如：
 * - "1_0" WIFI网络
 * - "31_0" 中国移动CMNET网络
 * - "21_0" 中国联通3gnet网络
 * - "33_0" 中国电信CTNET网络
 * - "22_0" 中国联通3gwap网络
 * - "41_0" 中国移动CMWAP网络
 * - "43_0" 中国电信CTWAP网络
 *
 */
fun getNetworkTypeCode(): String? {
    val context = AdSdkInitializer.getParams()?.applicationContext ?: return null

    val connManager =
        ConnectManager(context)
    val networkType = connManager.netType
    val subType = connManager.subType
    // Stays 0 when the type name is empty or not in the table.
    var code = 0
    if (!TextUtils.isEmpty(networkType)) {
        // Uppercasing makes the match case-insensitive, so "cmnet" maps to 31.
        code = when (networkType.orEmpty().uppercase(Locale.getDefault())) {
            "WIFI" -> 1
            "3GNET" -> 21
            "3GWAP" -> 22
            "CMNET" -> 31
            "UNINET" -> 32
            "CTNET" -> 33
            "CMWAP" -> 41
            "UNIWAP" -> 42
            "CTWAP" -> 43
            else -> 0
        }
    }
    // The subtype is appended as reported, so WIFI with subtype 0 gives "1_0".
    return "${code}_${subType}"
}

@SuppressLint("MissingPermission")
fun Context?.getActiveNetworkName(): String? {
    // Null for a null receiver, no active network, no type name or a mobile connection without
    // extra info. Mobile connections report their
    // lowercased extra info instead of the type name, and others report the lowercased type name.
    return this?.let {
        val connectManager =
            it.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectManager.activeNetworkInfo?.let { activeNetworkInfo ->
            (activeNetworkInfo.typeName ?: return null).lowercase(Locale.getDefault()).let {
                if (it.contains("mobile")) {
                    return activeNetworkInfo.extraInfo?.lowercase(Locale.getDefault())
                }
                it
            }
        }
    }
}

/**
 * Builds "<simOperator><simCountryIso>_<networkOperator><networkCountryIso>" and returns "_" for a
 * null context or a missing TelephonyManager.
 */
fun getCarrierInfo(context: Context?): String {
    val tm =
        context?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            ?: return "_"
    // Any throwable raised while reading the telephony fields collapses to the same "_"
    // placeholder.
    return try {
        val simCountryIso = tm.simCountryIso
        val carrier = tm.simOperator
        val mccMnc = tm.networkOperator
        val mnc = tm.networkCountryIso
        "${carrier}${simCountryIso}_${mccMnc}${mnc}"
    } catch (t: Throwable) {
        "_"
    }
}
