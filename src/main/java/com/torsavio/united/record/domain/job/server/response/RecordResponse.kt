/*
 * Wraps the optional page of record changes found under the JSON key data and carries the Tag
 * annotation. It passes the page through a Parcel by delegating to RecordListData's writeToParcel
 * and CREATOR.
 */
package com.torsavio.united.record.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName
import com.torsavio.kotlin.extension.Tag

@Tag("RecordResponse")
class RecordResponse constructor (
    @SerializedName("data")
    val data: RecordListData?
) : Response(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (data == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            data.writeToParcel(parcel, flags)
        }
    }

    class RecordResponseCreator : Parcelable.Creator<RecordResponse> {
        override fun createFromParcel(parcel: Parcel): RecordResponse {
            // A leading 0 rebuilds a response with null data and reads nothing more. Otherwise,
            // the rest of the parcel is read exactly as RecordListData wrote it.
            return RecordResponse(
                if (parcel.readInt() == 0) null else RecordListData.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<RecordResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RecordResponse> = RecordResponseCreator()
    }
}
