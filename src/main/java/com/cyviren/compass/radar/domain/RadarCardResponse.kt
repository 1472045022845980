/*
 * Holds one radar card: who shared it, the share and the resource, plus local state for which face
 * shows, whether it was saved and an attached cloud file. It can be filled by Gson and passed by
 * Parcel or Java serialization. writeToParcel writes the three nested objects, two booleans as
 * ints and the cloud file, and the CREATOR reads them in exactly that order.
 */
package com.cyviren.compass.radar.domain

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.google.gson.annotations.SerializedName
import com.jaldevel.drive.ui.preview.video.recommend.response.ResourceInfo
import com.jaldevel.drive.ui.preview.video.recommend.response.ShareInfo
import com.jaldevel.drive.ui.preview.video.recommend.response.ShareUser
import java.io.Serializable

data class RadarCardResponse(
    @SerializedName("share_user")
    val shareUser: ShareUser,
    @SerializedName("share_info")
    val shareInfo: ShareInfo,
    @SerializedName("resource_info")
    val resourceInfo: ResourceInfo,
    var isFront: Boolean = false,
    var isSaved: Boolean = false,
    var cloudFile: CloudFile? = null
) : Parcelable, Serializable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        shareUser.writeToParcel(parcel, flags)
        shareInfo.writeToParcel(parcel, flags)
        resourceInfo.writeToParcel(parcel, flags)
        // Booleans are written as 1 or 0 and read back as true for any non-zero int.
        parcel.writeInt(if (isFront) 1 else 0)
        parcel.writeInt(if (isSaved) 1 else 0)
        parcel.writeParcelable(cloudFile, flags)
    }

    val isAdult: Boolean
        get() = resourceInfo.adult == 1

    val isMedia: Boolean
        get() = resourceInfo.type == 1 || resourceInfo.type == 2 || resourceInfo.type == 3

    val isSeries: Boolean
        get() = resourceInfo.type == 3


    companion object CREATOR : Parcelable.Creator<RadarCardResponse> {
        override fun createFromParcel(source: Parcel): RadarCardResponse = RadarCardResponse(
            ShareUser.CREATOR.createFromParcel(source),
            ShareInfo.CREATOR.createFromParcel(source),
            ResourceInfo.CREATOR.createFromParcel(source),
            source.readInt() != 0,
            source.readInt() != 0,
            source.readParcelable(RadarCardResponse::class.java.classLoader)
        )

        override fun newArray(size: Int): Array<RadarCardResponse?> = arrayOfNulls(size)
    }
}
