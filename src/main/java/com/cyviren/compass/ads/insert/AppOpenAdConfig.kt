/*
 * Holds the switches for which app-open ad sources may show, and the order to try them in. Gson
 * fills it from JSON by the serialized names, and it travels between Android components as a
 * Parcelable. writeToParcel and CREATOR must handle the same five fields in the same order.
 */
package com.cyviren.compass.ads.insert

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class AppOpenAdConfig(
    @SerializedName("isShowNativeAd")
    val isShowNativeAd: Boolean = true,
    @SerializedName("isShowMaxInterstitialAd")
    val isShowMaxInterstitialAd: Boolean = true,
    @SerializedName("isShowAdmobOpenAppAd")
    val isShowAdmobOpenAppAd: Boolean = false,
    @SerializedName("isShowPangleOpenAppAd")
    val isShowPangleOpenAppAd: Boolean = false,
    @SerializedName("prioritySort")
    val prioritySort: List<String>? = APP_OPEN_AD_NETWORK_SORT_DEFAULT,
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (isShowNativeAd) 1 else 0)
        out.writeInt(if (isShowMaxInterstitialAd) 1 else 0)
        out.writeInt(if (isShowAdmobOpenAppAd) 1 else 0)
        out.writeInt(if (isShowPangleOpenAppAd) 1 else 0)
        // A null prioritySort is written as a null list, so createStringArrayList reads it back as
        // null.
        out.writeStringList(prioritySort)
    }

    companion object {
        const val OPEN_AD_NETWORK_ADMOB_OPEN_APP = "ADMOB_OPEN_APP"
        const val OPEN_AD_NETWORK_MAX_INTERSTITIAL = "MAX_INTERSTITIAL"
        const val OPEN_AD_NETWORK_MAX_NATIVE = "MAX_NATIVE"
        const val OPEN_AD_NETWORK_PANGLE_OPEN_APP = "PANGLE_OPEN_APP"

        /**
         * The default order tries AdMob open-app first and Pangle last.
         */
        private val APP_OPEN_AD_NETWORK_SORT_DEFAULT = listOf(
            OPEN_AD_NETWORK_ADMOB_OPEN_APP,
            OPEN_AD_NETWORK_MAX_INTERSTITIAL,
            OPEN_AD_NETWORK_MAX_NATIVE,
            OPEN_AD_NETWORK_PANGLE_OPEN_APP,
        )

        /**
         * Returns the same shared read-only list on every call.
         */
        fun defaultPrioritySort() = APP_OPEN_AD_NETWORK_SORT_DEFAULT

        @JvmField
        val CREATOR: Parcelable.Creator<AppOpenAdConfig> = object : Parcelable.Creator<AppOpenAdConfig> {
            override fun createFromParcel(parcel: Parcel): AppOpenAdConfig {
                // The argument order matches writeToParcel. Any nonzero int reads back as true, so
                // 1 becomes true and 0 becomes false.
                return AppOpenAdConfig(
                    isShowNativeAd = parcel.readInt() != 0,
                    isShowMaxInterstitialAd = parcel.readInt() != 0,
                    isShowAdmobOpenAppAd = parcel.readInt() != 0,
                    isShowPangleOpenAppAd = parcel.readInt() != 0,
                    prioritySort = parcel.createStringArrayList(),
                )
            }

            override fun newArray(size: Int): Array<AppOpenAdConfig?> = arrayOfNulls(size)
        }
    }

}
