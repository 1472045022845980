/*
 * FollowListResponse wraps a FollowListData under the JSON key data. It parcels nothing of its
 * own, so its Parcel bytes are exactly those of the wrapped list.
 */
package com.cyviren.compass.shareresource.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

@Keep
data class FollowListResponse(
    @SerializedName("data")
    var data: FollowListData
) : Response(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        data.writeToParcel(parcel, flags)
    }

    companion object CREATOR : Parcelable.Creator<FollowListResponse> {
        override fun createFromParcel(parcel: Parcel): FollowListResponse {
            // Reading goes straight into FollowListData's creator because writeToParcel added no
            // header.
            return FollowListResponse(FollowListData.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<FollowListResponse?> {
            return arrayOfNulls(size)
        }
    }
}
