/*
 * A playback record for a shared video, passed as a Parcel together with SharePlayRecordCreator.
 * Five of its fields are nullable Longs, so each is written as a presence flag followed by the
 * value only when present, and the creator reverses this pattern.
 */
package com.cyviren.compass.dynamic.business.db.shareresource.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 分享视频播放记录
 */
class SharePlayRecord(
    val recordId: Long,
    val fsId: Long?,
    val resId: Long?,
    val curPosition: Long?,
    val duration: Long?,
    val recordTime: Long?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * recordId is non-null and written bare. Every field after it takes 4 bytes when null, or 4
     * plus 8 when set.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(recordId)
        // Flag 0 means null and no long follows. The creator reads the flag first and skips the
        // long on 0, so a flag and value written out of step would shift every later field.
        if (fsId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(fsId)
        }
        if (resId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(resId)
        }
        if (curPosition == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(curPosition)
        }
        if (duration == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(duration)
        }
        if (recordTime == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(recordTime)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SharePlayRecord> = SharePlayRecordCreator()
    }
}
