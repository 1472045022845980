/*
 * Carries the ids of playback operations and passes them through an Android Parcel with a
 * hand-written creator.
 */
package com.torsavio.united.record.model

import android.os.Parcel
import android.os.Parcelable

data class RecentlyWatchedCancel(
    /**
     * 播放操作的id集合
     */
    val opIds: List<Long>
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RecentlyWatchedCancel> = RecentlyWatchedCancelCreator()
    }

    override fun describeContents(): Int {
        return 0;
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The count is written first so createFromParcel knows how many longs to read back; this
        // method and the creator must keep the same order.
        dest.writeInt(opIds.size)
        opIds.forEach {
            dest.writeLong(it)
        }
    }

    class RecentlyWatchedCancelCreator : Parcelable.Creator<RecentlyWatchedCancel> {
        override fun createFromParcel(parcel: Parcel): RecentlyWatchedCancel {
            val size = parcel.readInt()
            val opIds = LongArray(size) { parcel.readLong() }.toList()
            return RecentlyWatchedCancel(opIds)
        }

        override fun newArray(size: Int): Array<out RecentlyWatchedCancel?> {
            return arrayOfNulls(size)
        }
    }
}
