/*
 * Holds decoded banner config and filters it to usable entries. It returns nothing when switchAll
 * is false. Otherwise it keeps each entry whose switch is true, whose imgUrl is not blank, and
 * whose countries include the account's country code, ignoring case.
 */
package com.jaldevel.drive.home.homecard.domain.homebanner

import com.jaldevel.drive.account.AccountSession

data class HomeBannerRemoteConfig(var switchAll: Boolean? = true, var configList: List<OperationInfo>?) {
    val validInfoList: List<OperationInfo>
        get() {
            // A null switchAll counts as on; only an explicit false disables every entry.
            if (this.switchAll == false) {
                return emptyList()
            }
            val validInfoList = mutableListOf<OperationInfo>()
            configList?.forEach { configItem ->
                if (configItem?.switch == true
                    && configItem.imgUrl.isNullOrBlank().not()
                    && configItem.country?.filterNotNull()?.any {
                        AccountSession.countryCode().equals(it, true)
                    } ?: false
                ) {
                    validInfoList.add(configItem)
                }
            }
            return validInfoList.toList()
        }
}
