/*
 * HomeBannerDTO wraps either an operation banner taken from remote config or an ad placeholder,
 * and orders banners by weight. loadSortedBanners reads the home_banner_operation_config string,
 * parseBannerList turns it into filtered OperationInfo entries through HomeBannerRemoteConfig, and
 * the resulting list is sorted in ascending order by compareTo.
 */
package com.cyviren.compass.home.homecard.domain.homebanner

import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cyviren.compass.config.RemoteConfigHolder

@Keep
data class HomeBannerDTO(var operationInfo: OperationInfo? = null, var isAd: Boolean = false) : Comparable<HomeBannerDTO> {

    /**
     * This flag is not part of the data class constructor, so equals, hashCode and copy ignore it.
     */
    var isSelected: Boolean = false

    /**
     * An ad always weighs 0, and so does an operation banner whose info is null.
     */
    fun getWeight(): Int = if (isAd) 0 else operationInfo?.weight ?: 0

    /**
     * Ascending by weight. For example, weights 3 and 1 give 1, so sorted() places the weight-1
     * banner first and the heaviest banner last.
     */
    override fun compareTo(that: HomeBannerDTO): Int {
        return when {
            this.getWeight() > that.getWeight() -> {
                1
            }

            this.getWeight() < that.getWeight() -> {
                -1
            }

            else -> {
                // On equal weight an operation banner sorts after an ad
                when {
                    !this.isAd && that.isAd -> {
                        1
                    }
                    this.isAd && !that.isAd -> {
                        -1
                    }
                    else -> {
                        0
                    }
                }
            }
        }
    }

    companion object {

        fun loadSortedBanners(): List<HomeBannerDTO> {
            val list = arrayListOf<HomeBannerDTO>()
            list.addAll(parseBannerList(RemoteConfigHolder.instance.getString("home_banner_operation_config")))
            return list.sorted()
        }

        fun parseBannerList(content: String?): List<HomeBannerDTO> {
            // Null content, malformed JSON and any Throwable from getValidInfoList all produce an
            // empty list instead of propagating.
            val infoList = try {
                Gson().fromJson<HomeBannerRemoteConfig>(content, object : TypeToken<HomeBannerRemoteConfig>() {}.type)
                    .getValidInfoList()
            } catch (e: Throwable) {
                emptyList()
            }
            return infoList.map { HomeBannerDTO(it) }
        }

        fun createAdBanner() = HomeBannerDTO(isAd = true)
    }
}
