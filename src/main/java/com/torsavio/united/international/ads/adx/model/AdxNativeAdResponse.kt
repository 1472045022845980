package com.torsavio.united.international.ads.adx.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The native markup (adm) of a seat: its assets, the click link and the trackers fired on display.
 */
data class AdxNativeAdResponse(
    @SerializedName("assets")
    val assets: List<AdAsset>?,
    @SerializedName("link")
    val link: Link?,
    @SerializedName("imptrackers")
    val impTrackers: List<String>?,
    @SerializedName("eventtrackers")
    val eventTrackers: List<EventTracker>?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each nullable part is written as a presence flag (0 absent, 1 present) followed by its
     * content; AdxNativeAdResponseCreator reads in the same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (assets == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeTypedList(assets)
        }
        if (link == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            link.writeToParcel(dest, flags)
        }
        dest.writeStringList(impTrackers)
        if (eventTrackers == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeTypedList(eventTrackers)
        }
    }

    class AdxNativeAdResponseCreator : Parcelable.Creator<AdxNativeAdResponse> {
        override fun createFromParcel(parcel: Parcel): AdxNativeAdResponse {
            return AdxNativeAdResponse(
                assets = if (parcel.readInt() == 0) null else parcel.createTypedArrayList(AdAsset.CREATOR),
                link = if (parcel.readInt() == 0) null else Link.CREATOR.createFromParcel(parcel),
                impTrackers = parcel.createStringArrayList(),
                eventTrackers = if (parcel.readInt() == 0) null else parcel.createTypedArrayList(EventTracker.CREATOR)
            )
        }

        override fun newArray(size: Int): Array<AdxNativeAdResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AdxNativeAdResponse> = AdxNativeAdResponseCreator()
    }
}
