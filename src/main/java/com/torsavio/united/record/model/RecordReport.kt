/*
 * Builds a playback report that Gson serializes by field name and that is also parcelable by hand.
 * RecordReport writes its type, then lets Detail append its own fields to the same parcel, so the
 * creators must read in exactly that sequence. Detail always derives its packed progress value
 * from played time and episode position when constructed.
 */
package com.torsavio.united.record.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 实时播放上报参数
 */
data class RecordReport(
    @SerializedName("report_type")
    val reportType: Int,
    @SerializedName("detail")
    val detail: Detail,
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RecordReport> = RecordReportCreator()
    }

    override fun describeContents(): Int {
        return 0;
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(reportType)
        // Detail is written inline, with no length or marker, so RecordReportCreator reads it
        // straight after the int.
        detail.writeToParcel(dest, flags)
    }

    data class Detail(
        /**
         * 文件id
         */
        @SerializedName("fs_ids")
        val fsIds: List<Long>,
        /**
         * 播放时间
         */
        val playedTime: Long,
        /**
         * 文件视频总时长
         */
        @SerializedName("duration")
        val duration: Long,
        /**
         * 资源id
         */
        @SerializedName("res_id")
        val resId: Long = 0,
        /**
         * 选集位置坐标
         */
        val seriesItemPosition: Int = 0,
        /**
         * 前面为播放时间，后四位为选集位置加1000，构造时总是重新计算
         */
        @SerializedName("view_progress")
        var progressAndSeriesItemPos: Long = 0
    ) : Parcelable {
        init {
            // Appends the position plus 1000 after the played time: playedTime 90 and position 2
            // give "90" + "1002", so 901002. Any value passed in, including the one read from a
            // parcel, is replaced.
            progressAndSeriesItemPos = "$playedTime${seriesItemPosition + 1000}".toLong()
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Detail> = RecordReportDetailCreator()
        }

        override fun describeContents(): Int {
            return 0;
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The id count comes first so the creator can size its LongArray before reading the
            // ids.
            dest.writeInt(fsIds.size)
            fsIds.forEach {
                dest.writeLong(it)
            }
            dest.writeLong(playedTime)
            dest.writeLong(duration)
            dest.writeLong(resId)
            dest.writeInt(seriesItemPosition)
            dest.writeLong(progressAndSeriesItemPos)
        }

        class RecordReportDetailCreator : Parcelable.Creator<Detail> {
            override fun createFromParcel(parcel: Parcel): Detail {
                val size = parcel.readInt()
                val fsIds = LongArray(size) { parcel.readLong() }.toList()
                // Arguments follow the constructor's positional order, which matches the write
                // order in writeToParcel.
                return Detail(fsIds, parcel.readLong(), parcel.readLong(), parcel.readLong(), parcel.readInt(), parcel.readLong())
            }

            override fun newArray(size: Int): Array<out Detail?> {
                return arrayOfNulls(size)
            }
        }
    }

    class RecordReportCreator : Parcelable.Creator<RecordReport> {
        override fun createFromParcel(parcel: Parcel): RecordReport {
            return RecordReport(parcel.readInt(), Detail.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<out RecordReport?> {
            return arrayOfNulls(size)
        }
    }
}
