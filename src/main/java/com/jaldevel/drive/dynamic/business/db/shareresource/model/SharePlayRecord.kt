/*
 * Play-position record for a shared-resource video, stored through @Column fields and sent as a
 * Parcelable. Every field except recordId is nullable, so writeToParcel writes an int flag before
 * each one: 0 for null, or 1 followed by the long. CREATOR reads each flag and then the value in
 * the same order. Reordering fields on one side only would misalign every later read.
 */
package com.jaldevel.drive.dynamic.business.db.shareresource.model

import android.os.Parcel
import android.os.Parcelable
import com.torsavio.autodata.Column

/**
 * 分享资源视频播放记录
 */
class SharePlayRecord(
    /**
     * recorId
     */
    @Column
    val recordId: Long,
    /**
     * fsId
     */
    @Column
    val fsId: Long?,
    /**
     * ShareResourceId
     */
    @Column
    val resId: Long?,
    /**
     * 当前播放位置
     */
    @Column
    val curPosition: Long?,
    /**
     * 总时长
     */
    @Column
    val duration: Long?,
    /**
     * 记录时间
     */
    @Column
    val recordTime: Long?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }


    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeLong(recordId)
            // Example: fsId = null writes only 0, while fsId = 42 writes 1 and then 42.
            if (fsId == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeLong(fsId)
            }
            if (resId == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeLong(resId)
            }
            if (curPosition == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeLong(curPosition)
            }
            if (duration == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeLong(duration)
            }
            if (recordTime == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeLong(recordTime)
            }

        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SharePlayRecord> {
            override fun createFromParcel(source: Parcel): SharePlayRecord {
                // Example: recordId 5 with only duration 900 set parcels as 5, 0, 0, 0, 1, 900, 0
                // and reads back with the other four fields null.
                return SharePlayRecord(
                    source.readLong(),
                    if (source.readInt() == 0) null else source.readLong(),
                    if (source.readInt() == 0) null else source.readLong(),
                    if (source.readInt() == 0) null else source.readLong(),
                    if (source.readInt() == 0) null else source.readLong(),
                    if (source.readInt() == 0) null else source.readLong()
                )
            }

            override fun newArray(size: Int): Array<SharePlayRecord?> {
                return arrayOfNulls(size)
            }
        }
    }
}
