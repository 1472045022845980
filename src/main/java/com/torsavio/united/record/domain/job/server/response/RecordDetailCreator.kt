package com.torsavio.united.record.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable

/**
 * Mirrors RecordDetail.writeToParcel: fsId, time, then a flag and value for progress, duration and
 * resId.
 */
class RecordDetailCreator : Parcelable.Creator<RecordDetail> {

    /**
     * @return the new RecordDetail instance built from `parcel`.
     */
    override fun createFromParcel(parcel: Parcel): RecordDetail {
        var j: Int = 0
        // These stay null when their flag is 0.
        var progressAndSeriesItemPos: Long? = null
        var videoDuration: Long? = null
        var resId: Long? = null
        val fsId: Long = parcel.readLong()
        val recordFsidTimeMillis: Long = parcel.readLong()
        var i: Int = parcel.readInt()
        if (i != 0) { // not null 
            // build progressAndSeriesItemPos from parcel.
            progressAndSeriesItemPos = parcel.readLong()
        }
        i = parcel.readInt()
        if (i != 0) { // not null 
            // build videoDuration from parcel.
            videoDuration = parcel.readLong()
        }
        // The resId flag is read into j, but the meaning is the same as i above.
        j = parcel.readInt()
        if (j != 0) { // not null 
            // build resId from parcel.
            resId = parcel.readLong()
        }
        // create new instance.
        val newRecordDetail: RecordDetail = RecordDetail(
            fsId,
            recordFsidTimeMillis,
            progressAndSeriesItemPos,
            videoDuration,
            resId
        )
        // return the created instance.
        return newRecordDetail
    }

    /**
     * @return arrays built from `parcel`.
     */
    override fun newArray(size: Int): Array<RecordDetail?> {
        // Create arrays with given size.
        return arrayOfNulls<RecordDetail>(size)
    }
}
