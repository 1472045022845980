/*
 * Carries ad settings read from JSON through Gson and flattens them into an Android Parcel and
 * back: an ad-close switch, a list of reward placements and an experiment block. writeToParcel and
 * AdConfigResponseCreator must stay in step. Each nullable field goes out as an int flag, 0 for
 * null and 1 for present, and its value follows only when present. The reader takes the same ints
 * in the same order. Nested reward and experiment entries are written and read by their own parcel
 * code.
 */
package com.cyviren.compass.ads.respone

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

class AdConfigResponse(
    @SerializedName("block_ad_close")
    val blockAdClose: Int?,

    @SerializedName("reward_ads")
    val rewardAds: List<RewardAdConfigResponse>?,

    @SerializedName("exp")
    val exp: ExpResponse?,
) : Response() {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (blockAdClose == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(blockAdClose)
        }
        if (rewardAds == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The count goes before the entries so the reader knows how many to read; with two
            // entries the stream holds 1, 2, then both entries.
            parcel.writeInt(rewardAds.size)
            rewardAds.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
        if (exp == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            exp.writeToParcel(parcel, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AdConfigResponse> = AdConfigResponseCreator()
    }

    class AdConfigResponseCreator : Parcelable.Creator<AdConfigResponse> {
        override fun createFromParcel(parcel: Parcel): AdConfigResponse {
            // Any nonzero flag counts as present; a 0 means no value follows, so nothing more is
            // read for this field.
            val blockAndClose = parcel.readInt()
            val blockAdClose = if (blockAndClose == 0) {
                null
            } else {
                parcel.readInt()
            }
            val hasRewardAds = parcel.readInt()
            val rewardAds = if (hasRewardAds == 0) {
                null
            } else {
                val rewardAdCount = parcel.readInt()
                List(rewardAdCount) {
                    RewardAdConfigResponse.CREATOR.createFromParcel(parcel)
                }
            }
            val hasExp = parcel.readInt()
            val exp = if (hasExp == 0) {
                null
            } else {
                ExpResponse.CREATOR.createFromParcel(parcel)
            }
            return AdConfigResponse(
                blockAdClose = blockAdClose,
                rewardAds = rewardAds,
                exp = exp,
            )
        }

        override fun newArray(size: Int): Array<AdConfigResponse?> {
            return arrayOfNulls(size)
        }
    }
}
