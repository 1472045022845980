package com.torsavio.united.international.ads.adx.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The data of an ad answer: the bid seats with their markup, the highest price, an optional direct
 * (own) ad and the transaction id that a reward callback quotes. placement and cacheId are set on
 * the client: the placement that shows the ad and the id of the cache entry it was read from.
 * The launchers hand it to the ad activities as the "adx_data" extra.
 */
data class AdxData(
    @SerializedName("rtb_seat")
    val rtbSeat: List<RtbSeat>,
    @SerializedName("max")
    val max: Max,
    @SerializedName("direct_ad")
    val directAd: DirectAdResponse?,
    @SerializedName("transaction_id")
    val transactionId: String?,
    @SerializedName("placement")
    var placement: String = "",
    @SerializedName("cache_id")
    var cacheId: String? = null
) : Parcelable {

    /**
     * True when there is something to show: a bid seat or a direct ad. Gson leaves an absent list
     * null, so the seats are checked null-safe.
     */
    fun hasAd(): Boolean = (rtbSeat as List<RtbSeat>?)?.isNotEmpty() == true || directAd != null

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order here is the order AdxDataCreator reads; a null direct ad is written as a 0 flag.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(rtbSeat)
        max.writeToParcel(dest, flags)
        if (directAd == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            directAd.writeToParcel(dest, flags)
        }
        dest.writeString(transactionId)
        dest.writeString(placement)
        dest.writeString(cacheId)
    }

    class AdxDataCreator : Parcelable.Creator<AdxData> {
        override fun createFromParcel(parcel: Parcel): AdxData {
            return AdxData(
                rtbSeat = parcel.createTypedArrayList(RtbSeat.CREATOR).orEmpty(),
                max = Max.CREATOR.createFromParcel(parcel),
                directAd = if (parcel.readInt() == 0) null else DirectAdResponse.CREATOR.createFromParcel(parcel),
                transactionId = parcel.readString(),
                placement = parcel.readString().orEmpty(),
                cacheId = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<AdxData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AdxData> = AdxDataCreator()
    }
}
