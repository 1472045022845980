/*
 * Wraps the optional op_id from the server reply. It writes the id to a Parcel as an int presence
 * flag, followed by the long itself only when the id is present.
 */
package com.torsavio.united.record.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class RecordReportDataResponse constructor (
    @SerializedName("op_id")
    val recordId: Long?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (recordId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(recordId)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class RecordReportDataResponseCreator : Parcelable.Creator<RecordReportDataResponse> {
        override fun createFromParcel(parcel: Parcel): RecordReportDataResponse {
            // The flag read first decides whether a long follows. A null id therefore takes four
            // bytes in the parcel, and a set id takes twelve: the int flag plus the long.
            return RecordReportDataResponse(
                if (parcel.readInt() == 0) null else {
                    parcel.readLong()
                }
            )
        }

        override fun newArray(size: Int): Array<RecordReportDataResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RecordReportDataResponse> = RecordReportDataResponseCreator()
    }
}
