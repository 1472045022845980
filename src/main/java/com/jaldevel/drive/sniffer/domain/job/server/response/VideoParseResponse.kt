/*
 * Wraps a parse reply from the server: optional result data plus an error number, newno, request
 * id and server time, mapped from JSON through the SerializedName keys. Parceling writes a 1/0
 * flag before data, so a missing result survives a round trip. The scalar fields follow, and the
 * creator must read them in the same order.
 */
package com.jaldevel.drive.sniffer.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.sniffer.model.INetResource
import com.google.gson.annotations.SerializedName

/**
 *
 * 解析视频的返回结果
 */
data class VideoParseResponse(
    @SerializedName("data") val data: VideoParseResult?,
    @SerializedName("errno") val errorNo: Int = 0,
    @SerializedName("newno") val newNo: String = "",
    @SerializedName("request_id") val requestId: String? = "",
    @SerializedName("server_time") val server_time: String? = ""
): Parcelable, INetResource {
    class VideoParseResponseCreator : Parcelable.Creator<VideoParseResponse> {
        override fun createFromParcel(parcel: Parcel): VideoParseResponse {
            return VideoParseResponse(
                if (parcel.readInt() == 0) {
                    null
                } else {
                    VideoParseResult.CREATOR.createFromParcel(parcel)
                },
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<out VideoParseResponse?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR = VideoParseResponseCreator()
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (data == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            data.writeToParcel(parcel, flags)
        }
        parcel.writeInt(errorNo)
        parcel.writeString(newNo)
        parcel.writeString(requestId)
        parcel.writeString(server_time)
    }
}
