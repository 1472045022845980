/*
 * Holds one experiment flag filled by Gson, defaulting to false when absent, and passes it through
 * a Parcel as a single int.
 */
package com.jaldevel.drive.ads.respone

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ExpResponse(
    /**
     * 实验命中情况
     */
    @SerializedName("hit_new_reward_video")
    val hitNewRewardVideo: Boolean = false
) : Parcelable {


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The boolean is stored as 1 or 0. The reader treats any nonzero int as true, so 1 comes
        // back as true.
        dest.writeInt(if (hitNewRewardVideo) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ExpResponse> =
            ExpResponseCreator()
    }

    class ExpResponseCreator : Parcelable.Creator<ExpResponse> {
        override fun createFromParcel(source: Parcel): ExpResponse {
            return ExpResponse(source.readInt() != 0)
        }

        override fun newArray(size: Int): Array<ExpResponse?> {
            return arrayOfNulls(size)
        }
    }
}
