package com.torsavio.united.record.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable

/**
 * Reads fields in exactly the order RecentRecord.writeToParcel writes them: details, fsIds, mTime,
 * opType, opId.
 */
class RecentRecordCreator : Parcelable.Creator<RecentRecord> {

    /**
     * @return the new RecentRecord instance built from `parcel`.
     */
    override fun createFromParcel(parcel: Parcel): RecentRecord {
        // Each value stays null when its flag is 0, so null and an empty list survive the round
        // trip as different values.
        var recordDetails: List<RecordDetail>? = null
        var fsIds: List<Long>? = null
        var mTime: Long? = null
        var i: Int = parcel.readInt()
        if (i != 0) { // not null 
            // build recordDetails from parcel.
            i = parcel.readInt()
            // Here i holds the item count, not the flag, and sizes the list up front.
            recordDetails = ArrayList<RecordDetail>(i)
            var j: Int = 0
            while (j < i) {
                val newRecordDetail: RecordDetail = RecordDetail.CREATOR.createFromParcel(parcel)
                (recordDetails as ArrayList<RecordDetail>).add(newRecordDetail)
                j += 1
            }
        }
        i = parcel.readInt()
        if (i != 0) { // not null 
            // build fsIds from parcel.
            i = parcel.readInt()
            // Same pattern: flag, then count, then that many longs.
            fsIds = ArrayList<Long>(i)
            var j: Int = 0
            while (j < i) {
                val newFsId: Long = parcel.readLong()
                (fsIds as ArrayList<Long>).add(newFsId)
                j += 1
            }
        }
        i = parcel.readInt()
        if (i != 0) { // not null 
            // build mTime from parcel.
            mTime = parcel.readLong()
        }
        // These two have no flag and are always read.
        val opType: Int = parcel.readInt()
        val opId: Long = parcel.readLong()
        // create new instance.
        val newRecentRecord: RecentRecord = RecentRecord(recordDetails, fsIds, mTime, opType, opId)
        // return the created instance.
        return newRecentRecord
    }

    /**
     * @return arrays built from `parcel`.
     */
    override fun newArray(size: Int): Array<RecentRecord?> {
        // Create arrays with given size.
        return arrayOfNulls<RecentRecord>(size)
    }
}
