/*
 * Top-level network response holding the recommended video list under "data", built on the shared
 * Response type.
 */
package com.cyviren.compass.ui.preview.video.recommend.response

import android.os.Parcel
import android.os.Parcelable

import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

data class RecommendVideoResponse(
    @SerializedName("data") val data: RecommendVideoList?,
) : Response(), Parcelable {

    /**
     * A leading 0 means data was null; any other value means a RecommendVideoList follows,
     * matching writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.run {
            if (readInt() == 0) return@run null
            RecommendVideoList.CREATOR.createFromParcel(parcel)
        }
    )

    /**
     * Writes only the presence flag and data; nothing from the Response base is written here.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if(data == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            data.writeToParcel(parcel, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<RecommendVideoResponse> {
        override fun createFromParcel(parcel: Parcel): RecommendVideoResponse {
            return RecommendVideoResponse(parcel)
        }

        override fun newArray(size: Int): Array<RecommendVideoResponse?> {
            return arrayOfNulls(size)
        }
    }


}
