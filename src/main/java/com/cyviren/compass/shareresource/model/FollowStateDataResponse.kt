/*
 * FollowStateDataResponse wraps one FollowInfoItem under the JSON key data, holding a single
 * entry's follow state. Its Parcel form is just that item's fields, written and read through
 * FollowInfoItem.
 */
package com.cyviren.compass.shareresource.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

@Keep
data class FollowStateDataResponse(
    @SerializedName("data")
    var data: FollowInfoItem,
) : Response(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        data.writeToParcel(parcel, flags)
    }

    companion object CREATOR : Parcelable.Creator<FollowStateDataResponse> {
        override fun createFromParcel(parcel: Parcel): FollowStateDataResponse {
            // No header was written, so the item's own creator reads from the current position.
            val data = FollowInfoItem.createFromParcel(parcel)
            return FollowStateDataResponse(data)
        }

        override fun newArray(size: Int): Array<FollowStateDataResponse?> {
            return arrayOfNulls(size)
        }
    }
}
