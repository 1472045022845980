/*
 * Holds the app's ad configuration, which Gson parses from JSON keys given by SerializedName. It
 * flattens into a Parcel as an int flag followed by the nested RewardAdConfig's own fields.
 */
package com.jaldevel.drive.ads

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.ads.reward.RewardAdConfig
import com.google.gson.annotations.SerializedName

/**
 * app ad config
 * @param downloadRewardAdConfig 下载激励广告配置
 */
data class AdConfig(
    @SerializedName("block_ad_close")
    val blockAdClose: Boolean,
    @SerializedName("download_reward_ad_config")
    val downloadRewardAdConfig: RewardAdConfig
) : Parcelable {
    class AdConfigCreator : Parcelable.Creator<AdConfig> {
        override fun createFromParcel(parcel: Parcel): AdConfig {
            // This reads in the same order that writeToParcel writes: first the int flag, where
            // non-zero means true, then the nested config from the next parcel position.
            return AdConfig(parcel.readInt() != 0, RewardAdConfig.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<AdConfig?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (blockAdClose) 1 else 0)
        // The nested config is written inline rather than as a separate parcelable, so reading
        // must call its creator directly.
        downloadRewardAdConfig.writeToParcel(dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AdConfig> = AdConfigCreator()
    }
}
