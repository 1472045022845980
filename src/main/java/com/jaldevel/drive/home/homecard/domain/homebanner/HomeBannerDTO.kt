/*
 * Builds the ordered home banner list from a remote config string. loadSortedBanners reads one
 * config key, parseBanners decodes it through HomeBannerRemoteConfig and keeps only its filtered
 * entries, and sorted() orders the result with compareTo. Ad banners carry no OperationInfo.
 */
package com.jaldevel.drive.home.homecard.domain.homebanner

import com.jaldevel.drive.config.FirebaseConfigHolder
import com.google.gson.Gson

data class HomeBannerDTO(var operationInfo: OperationInfo? = null, var isAd: Boolean = false) :
    Comparable<HomeBannerDTO> {

    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it.
     */
    var isSelected = false

    /**
     * Ads always weigh 0, and so does a non-ad banner with no OperationInfo.
     */
    val weight
        get() = if (isAd) 0 else operationInfo?.weight ?: 0

    override fun compareTo(that: HomeBannerDTO): Int {
        return when {
            this.weight > that.weight -> 1
            this.weight < that.weight -> -1
            // At equal weight an ad ranks lower, so an ascending sort puts it first; an ad and a
            // weight-0 entry sort as ad, entry.
            this.weight == that.weight -> when {
                this.isAd.not() && that.isAd -> 1
                this.isAd && that.isAd.not() -> -1
                else -> 0
            }
            else -> 0
        }
    }

    companion object {

        fun loadSortedBanners(): List<HomeBannerDTO> {
            val mergedBanners = mutableListOf<HomeBannerDTO>()
            // remote
            mergedBanners.addAll(
                parseBanners(
                    FirebaseConfigHolder.RemoteConfigHolder.getString(
                        "home_banner_operation_config"
                    )
                )
            )
            // sort
            return mergedBanners.sorted()
        }

        fun parseBanners(rawContent: String?): List<HomeBannerDTO> {
            // Any exception, such as malformed JSON or a null decode result, yields an empty list.
            val bannerInfoList = runCatching {
                Gson().fromJson<HomeBannerRemoteConfig>(
                    rawContent, HomeBannerTypeToken().type
                ).validInfoList
            }.getOrNull() ?: listOf()
            return bannerInfoList.map { HomeBannerDTO(operationInfo = it, isAd = false) }
        }

        fun createAdBanner(): HomeBannerDTO {
            return HomeBannerDTO(isAd = true)
        }
    }
}
