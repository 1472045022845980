/*
 * Describes one detail of a record, where view_progress packs two numbers into the decimal digits
 * of one Long: the last four digits hold a series item position plus 1000, and the leading digits
 * hold the viewing progress. Fields are parceled as fsId, time, then three presence-flagged Longs,
 * which RecordDetailCreator reads back in the same order.
 */
package com.torsavio.united.record.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlin.math.max

data class RecordDetail(
    @SerializedName("fs_id")
    val fsId: Long,
    @SerializedName("op_time")
    val recordFsidTimeMillis: Long = 0,
    @SerializedName("view_progress")
    var progressAndSeriesItemPos: Long?,
    @SerializedName("duration")
    val videoDuration: Long?,
    @SerializedName("res_id")
    val resId: Long?
) : Parcelable {

    /**
     * Drops the last four digits, e.g. 1234501003 gives 123450; null, or four digits or fewer,
     * fails parsing and yields 0.
     */
    fun getViewProgress(): Long {
        return runCatching {
            val str = progressAndSeriesItemPos.toString()
            str.substring(0, str.length - 4).toLong()
        }.getOrDefault(0)
    }

    /**
     * Takes the last four digits minus 1000, floored at 0, e.g. 1234501003 gives 3; null or
     * too-short values yield 0.
     */
    fun getSeriesItemPosition(): Int {
        return runCatching {
            val str = progressAndSeriesItemPos.toString()
            val r =  str.substring(str.length - 4).toInt() - 1000
            return max(0, r)
        }.getOrDefault(0)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(fsId)
        parcel.writeLong(recordFsidTimeMillis)
        // each nullable value is preceded by a 0/1 presence flag
        val progressAndSeriesItemPos = progressAndSeriesItemPos
        if (progressAndSeriesItemPos == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(progressAndSeriesItemPos)
        }
        if (videoDuration == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(videoDuration)
        }
        if (resId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(resId)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RecordDetail> = RecordDetailCreator()
    }


}
