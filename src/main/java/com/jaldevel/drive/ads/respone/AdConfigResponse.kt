/*
 * Holds ad settings filled by Gson from the block_ad_close, reward_ads and exp JSON fields, and
 * carries them through a Parcel. writeToParcel puts a 0 or 1 int flag before each nullable field,
 * and AdConfigResponseCreator reads the same flags and values back in the same order. The writer
 * and the reader must therefore change together. Nested reward entries and the exp block are
 * written and read by their own writeToParcel and CREATOR.
 */
package com.jaldevel.drive.ads.respone

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

/**
 * ads config
 */
class AdConfigResponse(
    @SerializedName("block_ad_close")
    val blockAdClose: Int?,
    @SerializedName("reward_ads")
    val rewardAds: List<RewardAdConfigResponse>?,
    @SerializedName("exp")
    val exp: ExpResponse?
) : Response() {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AdConfigResponse> = AdConfigResponseCreator()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (this.blockAdClose == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(this.blockAdClose)
        }
        if (this.rewardAds == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The size goes before the items so the reader knows how many to read. Two rewards are
            // written as 1, 2, item, item. An empty list is written as 1, 0 and comes back as an
            // empty list, not null.
            dest.writeInt(this.rewardAds.size)
            this.rewardAds.forEach { it.writeToParcel(dest, flags) }
        }
        if (this.exp == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            this.exp.writeToParcel(dest, flags)
        }
    }

    class AdConfigResponseCreator : Parcelable.Creator<AdConfigResponse> {
        override fun createFromParcel(source: Parcel): AdConfigResponse {
            // Each read takes the flag first and reads the value only when the flag is nonzero,
            // mirroring the writer step by step.
            val blockAdClose =
                if (source.readInt() == 0) null else source.readInt()
            val rewardAds =
                if (source.readInt() == 0) null else {
                    val size = source.readInt()
                    ArrayList<RewardAdConfigResponse>(size).apply {
                        repeat(size) {
                            add(RewardAdConfigResponse.CREATOR.createFromParcel(source))
                        }
                    }
                }
            val exp = if (source.readInt() == 0) null
            else ExpResponse.CREATOR.createFromParcel(source)
            return AdConfigResponse(blockAdClose, rewardAds, exp)
        }

        override fun newArray(size: Int): Array<AdConfigResponse?> {
            return arrayOfNulls(size)
        }

    }
}
