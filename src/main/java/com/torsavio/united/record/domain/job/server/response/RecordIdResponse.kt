/*
 * Holds the operation id the server returns under op_id; it is parceled as a single Long, which
 * RecordIdResponseCreator reads back with one readLong.
 */
package com.torsavio.united.record.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class RecordIdResponse(
    @SerializedName("op_id")
    val opId: Long
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(opId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RecordIdResponse> = RecordIdResponseCreator()
    }
}
