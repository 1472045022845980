/*
 * Wraps one int from JSON, user_can_use, and passes it through a Parcel as that single int.
 */
package com.cyviren.compass.ads.reward

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class RewardAdConfig(
    @SerializedName("user_can_use")
    val userCanUse: Int,
) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The only field is a non-null Int, so no presence flag is written.
        dest.writeInt(userCanUse)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RewardAdConfig> = RewardAdConfigCreator()
    }

    class RewardAdConfigCreator : Parcelable.Creator<RewardAdConfig> {
        /**
         * Reads back the one int written by writeToParcel; as a data class, equal values give
         * equal instances.
         */
        override fun createFromParcel(parent: Parcel): RewardAdConfig {
            return RewardAdConfig(
                userCanUse = parent.readInt(),
            )
        }

        override fun newArray(size: Int): Array<RewardAdConfig?> {
            return arrayOfNulls(size)
        }
    }
}
