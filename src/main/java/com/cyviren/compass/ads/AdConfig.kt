/*
 * Holds two ad settings that Gson reads from JSON keys and carries them across Parcels;
 * writeToParcel and createFromParcel must keep the same field order.
 */
package com.cyviren.compass.ads

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.cyviren.compass.ads.reward.RewardAdConfig

data class AdConfig(
    @SerializedName("block_ad_close")
    val blockAdClose: Boolean,
    @SerializedName("download_reward_ad_config")
    val downloadRewardAdConfig: RewardAdConfig
) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            // The boolean is written as an int, 1 or 0, and reading treats any nonzero value as
            // true.
            writeInt(if (blockAdClose) 1 else 0)
            // The nested config writes into the same parcel, so it is read back right after the
            // boolean.
            downloadRewardAdConfig.writeToParcel(out, flags)
        }
    }  companion object CREATOR : Parcelable.Creator<AdConfig> {
        override fun createFromParcel(parcel: Parcel): AdConfig {
            return with(parcel) {
                AdConfig(
                    readInt() != 0,
                    RewardAdConfig.CREATOR.createFromParcel(parcel)
                )
            }
        }

        override fun newArray(size: Int): Array<AdConfig?>  = arrayOfNulls(size)

    }
}
