/*
 * Decides whether the remotely configured earn tab may be shown. It needs three things: the enable
 * flag, a page URL that URLUtil accepts, and the current account's display name appearing in the
 * country list.
 */
package com.cyviren.compass.earn

import android.webkit.URLUtil
import com.google.gson.annotations.SerializedName
import com.cyviren.compass.account.Account
import java.util.Locale

data class EarnTabConfig(
    @SerializedName("enable")
    val remoteEnable: Boolean = false,
    @SerializedName("icon")
    val icon: String = "",
    @SerializedName("page_url")
    val pageUrl: String = "",
    @SerializedName("country")
    val supportedCountry: List<String> = listOf()
) {
    fun isAvailable(): Boolean {
        // Both sides are lowercased and trimmed before comparing, so " NL" in the list matches a
        // display name of "nl". An empty list always yields false.
        return remoteEnable && URLUtil.isValidUrl(pageUrl) && supportedCountry.map {
            it.lowercase().trim()
        }.contains(Account.instance.displayName.lowercase().trim())
    }
}
