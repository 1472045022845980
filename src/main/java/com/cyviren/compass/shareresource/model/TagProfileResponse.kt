/*
 * Wraps TagProfileData as a parsed network response that can be put in a Parcel. The nullable data
 * is written behind an int flag, 1 followed by the data or 0 alone, and createFromParcel reads the
 * flag first, so both sides must keep that order.
 */
package com.cyviren.compass.shareresource.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

@Keep
data class TagProfileResponse(
    @SerializedName("data") val data: TagProfileData?,
) : Response(), Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        data?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)
    }

    companion object CREATOR : Parcelable.Creator<TagProfileResponse> {
        override fun createFromParcel(parcel: Parcel): TagProfileResponse {
            return TagProfileResponse(
                if (parcel.readInt() == 0) null else TagProfileData.CREATOR.createFromParcel(
                    parcel
                )
            )
        }

        override fun newArray(size: Int): Array<TagProfileResponse?> {
            return arrayOfNulls(size)
        }
    }
}
