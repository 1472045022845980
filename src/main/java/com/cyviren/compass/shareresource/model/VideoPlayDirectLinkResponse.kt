/*
 * Holds a network response carrying a video play URL and lets it be put in a Parcel. The JSON key
 * data is used at both levels, so the URL sits at data.data in the response body.
 */
package com.cyviren.compass.shareresource.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

@Keep
data class VideoPlayDirectLinkResponse(
    @SerializedName("data") var data: Data?
) : Response(), Parcelable {
    @Keep
    data class Data(@SerializedName("data") var url: String?) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(url)
        }

        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                return Data(parcel.readString())
            }

            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * A 1 or 0 flag comes before the nested Data so a null survives the round trip;
     * createFromParcel reads the flag before handing over to Data.CREATOR, and both sides must
     * keep this order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        data?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)
    }

    companion object CREATOR : Parcelable.Creator<VideoPlayDirectLinkResponse> {
        override fun createFromParcel(parcel: Parcel): VideoPlayDirectLinkResponse {
            return VideoPlayDirectLinkResponse(
                if (parcel.readInt() == 0) null else Data.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<VideoPlayDirectLinkResponse?> {
            return arrayOfNulls(size)
        }
    }
}
