/*
 * Wraps the optional report payload found under the JSON key data. It carries that payload through
 * a Parcel by delegating to RecordReportDataResponse's own writeToParcel and CREATOR.
 */
package com.torsavio.united.record.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

class RecordReportResponse constructor (
    @SerializedName("data")
    val data: RecordReportDataResponse?
) : Response() {

    /**
     * No super call is made, so only data is written here. A present payload with an id writes 1,
     * then the nested flag 1, then the long id.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (data == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            data.writeToParcel(parcel, flags)
        }
    }

    class RecordReportResponseCreator : Parcelable.Creator<RecordReportResponse> {
        override fun createFromParcel(parcel: Parcel): RecordReportResponse {
            return RecordReportResponse(
                if (parcel.readInt() == 0) null else RecordReportDataResponse.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<RecordReportResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RecordReportResponse> = RecordReportResponseCreator()
    }
}
