/*
 * Carries a token, a timestamp and a duration filled by Gson, and writes them to a Parcel and
 * reads them back. The creator reads the fields in the same order the writer puts them down.
 */
package com.jaldevel.drive.ads.respone

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class DownloadRewardResponse(
    /**
     * token
     */
    @SerializedName("token")
    val token: String?,

    @SerializedName("timestamp")
    val timeStamp: Long?,

    @SerializedName("duration")
    val duration: Long?,

    ) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The token needs no flag because Parcel.writeString accepts null and readString returns
        // it as null.
        dest.writeString(token)
        // Long fields have no null form in a Parcel. A 0 flag stands for null, and a 1 flag is
        // followed by the value, for example 1 then the timestamp.
        if (this.timeStamp == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(this.timeStamp)
        }
        if (this.duration == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(this.duration)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DownloadRewardResponse> = DownloadRewardResponseCreator()
    }

    class DownloadRewardResponseCreator : Parcelable.Creator<DownloadRewardResponse> {
        override fun createFromParcel(source: Parcel): DownloadRewardResponse {
            val token = source.readString()
            // The reads follow the write order: the token, then the timestamp flag and value, then
            // the duration flag and value.
            val timeStamp = if (source.readInt() == 0) null else source.readLong()
            val duration = if (source.readInt() == 0) null else source.readLong()
            return DownloadRewardResponse(token, timeStamp, duration)
        }

        override fun newArray(size: Int): Array<DownloadRewardResponse?> {
            return arrayOfNulls(size)
        }

    }
}
