/*
 * Wraps an optional GetRecordData as the data of a Response, and parcels it behind a leading int
 * flag: 0 for null, or 1 followed by the nested counts.
 */
package com.cyviren.compass.home.response

import android.os.Parcel
import android.os.Parcelable

import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

data class GetRecordResponse(
    @SerializedName("data")
    val data: GetRecordData?
): Response(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The flag lets createFromParcel tell a missing payload apart from one whose counts are
        // both zero.
        if (data == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            data.writeToParcel(parcel, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<GetRecordResponse> {
        override fun createFromParcel(parcel: Parcel): GetRecordResponse {
            // Any flag other than 0 counts as present, and GetRecordData then reads the next two
            // ints.
            return GetRecordResponse(
                if (parcel.readInt() == 0) null else GetRecordData.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<GetRecordResponse?> {
            return arrayOfNulls(size)
        }
    }

}
