/*
 * Holds a token, a timestamp and a duration from JSON and moves them through a Parcel, with the
 * reader mirroring the writer field for field.
 */
package com.cyviren.compass.ads.respone

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class DownloadRewardResponse(
    @SerializedName("token")
    val token: String?,

    @SerializedName("timestamp")
    val timeStamp: Long?,

    @SerializedName("duration")
    val duration: Long?,
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeString takes null itself and readString gives it back as null, so the token needs
        // no flag.
        parcel.writeString(token)
        // Each Long gets an int flag first: a null timeStamp and a duration of 30 write 0, then 1
        // and 30.
        if (timeStamp == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(timeStamp)
        }
        if (duration == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(duration)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DownloadRewardResponse> = DownloadRewardResponseCreator()
    }

    class DownloadRewardResponseCreator : Parcelable.Creator<DownloadRewardResponse> {
        override fun createFromParcel(parcel: Parcel): DownloadRewardResponse {
            // Arguments are evaluated in the order written, which keeps the reads in token,
            // timestamp, duration order to match writeToParcel.
            return DownloadRewardResponse(
                token = parcel.readString(),
                timeStamp = if (parcel.readInt() == 0) {
                    null
                } else {
                    parcel.readLong()
                },
                duration = if (parcel.readInt() == 0) {
                    null
                } else {
                    parcel.readLong()
                },
            )
        }

        override fun newArray(size: Int): Array<DownloadRewardResponse?> {
            return arrayOfNulls(size)
        }
    }
}
