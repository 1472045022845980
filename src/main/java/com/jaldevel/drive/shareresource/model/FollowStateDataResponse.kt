/*
 * Wraps one FollowInfoItem under the data key as a response. Its parcel form is exactly that
 * item's fields and nothing more.
 */
package com.jaldevel.drive.shareresource.model

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

data class FollowStateDataResponse(
    @SerializedName("data")
    var data: FollowInfoItem
) : Response(), Parcelable {
    companion object CREATOR : Parcelable.Creator<FollowStateDataResponse> {
        override fun createFromParcel(parcel: Parcel): FollowStateDataResponse {
            return FollowStateDataResponse(parcel)
        }

        override fun newArray(size: Int): Array<FollowStateDataResponse?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads the item straight from the parcel, in the order FollowInfoItem's own writeToParcel
     * uses, because writeToParcel here only delegates to it.
     */
    private constructor(parcel: Parcel) : this(
        FollowInfoItem.CREATOR.createFromParcel(parcel)
    )


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        data.writeToParcel(parcel, flags)
    }
}
