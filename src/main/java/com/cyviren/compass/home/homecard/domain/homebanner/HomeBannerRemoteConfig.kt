/*
 * Turns the parsed banner remote config into the OperationInfo entries that may be shown to the
 * current account, honouring a global switch.
 */
package com.cyviren.compass.home.homecard.domain.homebanner

import androidx.annotation.Keep
import com.cyviren.compass.account.Account

@Keep
data class HomeBannerRemoteConfig(
    var switchAll: Boolean? = true,
    var configList: List<OperationInfo>? = null
) {
    fun getValidInfoList(): List<OperationInfo> {
        // Only an explicit false disables every entry; a null switchAll is treated as on.
        if(switchAll == false) {
            return emptyList()
        }
        val infoList = arrayListOf<OperationInfo>()
        configList?.forEach {
            // Keep enabled entries with an image that target the account's country
            if (it != null && it.switch && it.imgUrl.isNullOrBlank().not()) {

                // A null or empty country list never matches. Names are compared without regard to
                // case against the account's displayName, so "us" matches "US".
                val isDisplayCountry = it.country?.filterNotNull()?.any { country ->
                    Account.instance.displayName.equals(country, true)
                } ?: false

                if (isDisplayCountry) {
                    infoList.add(it)
                }
            }
        }
        return infoList.toList()
    }
}
