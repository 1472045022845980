/*
 * Wraps a FollowListData under the data key as a response object. Its parcel form is exactly the
 * nested FollowListData's form, with nothing added.
 */
package com.jaldevel.drive.shareresource.model

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

data class FollowListResponse(
    @SerializedName("data")
    var data: FollowListData
) : Response(), Parcelable {
    companion object CREATOR : Parcelable.Creator<FollowListResponse> {
        override fun createFromParcel(parcel: Parcel): FollowListResponse {
            return FollowListResponse(parcel)
        }

        override fun newArray(size: Int): Array<FollowListResponse?> {
            return arrayOfNulls(size)
        }
    }

    private constructor(parcel: Parcel) : this(
        FollowListData.CREATOR.createFromParcel(parcel)
    )

    /**
     * Delegates entirely to data, so reading must start directly with FollowListData's layout.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        data.writeToParcel(parcel, flags)
    }
}
