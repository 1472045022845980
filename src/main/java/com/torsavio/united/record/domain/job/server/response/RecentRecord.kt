/*
 * Carries one recent-record entry parsed by Gson from the server's JSON keys, turns it into a
 * database row and passes it between Android components as a Parcelable. writeToParcel writes
 * fields in a fixed order (details, fs ids, mTime, opType, opId), and RecentRecordCreator reads
 * them back in exactly that order, so the two must change together.
 */
package com.torsavio.united.record.domain.job.server.response

import android.content.ContentValues
import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.db.record.contract.Record
import com.jaldevel.drive.kernel.util.TimeUtil
import com.google.gson.annotations.SerializedName
import com.torsavio.kotlin.extension.ContentValues

data class RecentRecord(
    @SerializedName("details")
    val recordDetails: List<RecordDetail>?,
    @SerializedName("fs_ids")
    val fsIds: List<Long>?,
    @SerializedName("m_time")
    val mTime: Long?,
    @SerializedName("op_type")
    val opType: Int,
    @SerializedName("op_id")
    val opId: Long
) : Parcelable {

    /**
     * A null mTime is stored as 0 and also formatted from 0, so the date column is never left
     * empty; details and fsIds are not written to the row.
     */
    fun toContentValues(): ContentValues {
        return ContentValues {
            Record.opIdColumn() - opId
            Record.opTypeColumn() - opType
            Record.mTimeColumn() - (mTime ?: 0L)
            Record.dateColumn() - TimeUtil.formatTime(mTime ?: 0L, TimeUtil.dateFormat())
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // each nullable value is preceded by a 0/1 presence flag
        if (recordDetails == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The count goes before the items so the reader loops exactly that many times.
            parcel.writeInt(recordDetails.size)
            for (detail in recordDetails) {
                detail.writeToParcel(parcel, flags)
            }
        }
        if (fsIds == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(fsIds.size)
            for (fsId in fsIds) {
                parcel.writeLong(fsId)
            }
        }
        if (mTime == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(mTime)
        }
        // opType and opId are non-null, so they come last with no presence flag.
        parcel.writeInt(opType)
        parcel.writeLong(opId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RecentRecord> = RecentRecordCreator()
    }
}
