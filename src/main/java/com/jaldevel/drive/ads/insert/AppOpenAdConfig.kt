/*
 * Holds the settings for ads shown at app open: four switches for which ad types may appear and an
 * ordered list of network keys that sets the request order. Gson fills the fields by their
 * serialized names, and the Parcelable methods carry a copy between Android components.
 */
package com.jaldevel.drive.ads.insert

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 开屏广告的配置
 */
data class AppOpenAdConfig(

    /**
     * 开屏时，是否展示max平台Native
     */
    @SerializedName("isShowNativeAd")
    val isShowNativeAd: Boolean = true,

    /**
     * 开屏时，是否展示max平台Interstitial;
     */
    @SerializedName("isShowMaxInterstitialAd")
    val isShowMaxInterstitialAd: Boolean = true,

    /**
     * 开屏时，是否展示admob平台Open App;
     */
    @SerializedName("isShowAdmobOpenAppAd")
    val isShowAdmobOpenAppAd: Boolean = false,

    /**
     * 开屏时，是否展示Pangle平台Open App;
     */
    @SerializedName("isShowPangleOpenAppAd")
    val isShowPangleOpenAppAd: Boolean = false,

    /**
     * 开屏广告请求顺序
     */
    @SerializedName("prioritySort")
    val prioritySort: List<String>? = appOpenAdNetworkSortDefault,

    ) : Parcelable {

    /**
     * Each flag is written as the int 1 or 0, followed by the list. createFromParcel reads them
     * back by position, so any field that is added or moved must be changed in both places.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (isShowNativeAd) 1 else 0)
        parcel.writeInt(if (isShowMaxInterstitialAd) 1 else 0)
        parcel.writeInt(if (isShowAdmobOpenAppAd) 1 else 0)
        parcel.writeInt(if (isShowPangleOpenAppAd) 1 else 0)
        // A null prioritySort is written as a null list, and createStringArrayList then gives back
        // null, not the default order.
        parcel.writeStringList(prioritySort)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        /**
         * These four strings are the values that prioritySort is expected to hold, matched by
         * exact text.
         */
        const val OPEN_AD_NETWORK_ADMOB_OPEN_APP = "ADMOB_OPEN_APP"
        const val OPEN_AD_NETWORK_MAX_NATIVE = "MAX_NATIVE"
        const val OPEN_AD_NETWORK_MAX_INTERSTITIAL = "MAX_INTERSTITIAL"
        const val OPEN_AD_NETWORK_PANGLE_OPEN_APP = "PANGLE_OPEN_APP"

        /**
         * Default request order: AdMob open-app first, then MAX interstitial, MAX native, and
         * Pangle open-app last.
         */
        private val appOpenAdNetworkSortDefault = listOf(
            OPEN_AD_NETWORK_ADMOB_OPEN_APP,
            OPEN_AD_NETWORK_MAX_INTERSTITIAL,
            OPEN_AD_NETWORK_MAX_NATIVE,
            OPEN_AD_NETWORK_PANGLE_OPEN_APP,
        )

        @JvmField
        val CREATOR: Parcelable.Creator<AppOpenAdConfig> = object : Parcelable.Creator<AppOpenAdConfig> {
            // readInt() != 0 turns each written 1 or 0 back into a Boolean.
            override fun createFromParcel(parcel: Parcel) = AppOpenAdConfig(
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.createStringArrayList()
            )

            override fun newArray(size: Int) = arrayOfNulls<AppOpenAdConfig>(size)
        }

        /**
         * Returns the shared default list, exposed through the read-only List type.
         */
        fun getDefaultSort() = appOpenAdNetworkSortDefault
    }
}
