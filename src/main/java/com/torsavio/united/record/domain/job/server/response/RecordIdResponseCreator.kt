package com.torsavio.united.record.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable

/**
 * Reads the single long that RecordIdResponse.writeToParcel writes. Any change to that write must
 * be mirrored here.
 */
class RecordIdResponseCreator : Parcelable.Creator<RecordIdResponse> {

    /**
     * @return the new RecordIdResponse instance built from `parcel`.
     */
    override fun createFromParcel(parcel: Parcel): RecordIdResponse {
        // create new instance.
        val newRecordIdResponse: RecordIdResponse = RecordIdResponse(parcel.readLong())
        // return the created instance.
        return newRecordIdResponse
    }

    /**
     * @return arrays built from `parcel`.
     */
    override fun newArray(size: Int): Array<RecordIdResponse?> {
        // Create arrays with given size.
        return arrayOfNulls<RecordIdResponse>(size)
    }
}
