package com.cyviren.compass

import com.cyviren.compass.remoteconfig.RemoteConfigHolder
import com.cyviren.compass.remoteconfig.ShareEarnInfo
import com.cyviren.compass.util.GsonUtils
import java.util.Locale

/**
 * The "share and earn" mark on share buttons: on where the remote config's share earn info
 * (key share_earn_info) lists the device's country.
 */
object ShareEarnRedDot {

    private fun info(): ShareEarnInfo? = RemoteConfigHolder.getString("share_earn_info").takeIf { it.isNotBlank() }
        ?.let { runCatching { GsonUtils.gson.fromJson(it, ShareEarnInfo::class.java) }.getOrNull() }

    @JvmStatic
    fun isEnabled(): Boolean {
        val country = Locale.getDefault().country
        return country.isNotEmpty() && info()?.enableCountry.orEmpty().any { it.equals(country, ignoreCase = true) }
    }

    @JvmStatic
    fun isShowRedDot(): Boolean = isEnabled()

    @JvmStatic
    fun shouldShowRewardTips(): Boolean = isEnabled()
}
