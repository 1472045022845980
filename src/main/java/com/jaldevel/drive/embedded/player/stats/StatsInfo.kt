/*
 * StatsInfo is a Parcelable record that carries one nullable file MD5 string. writeToParcel writes
 * that string, and CREATOR reads it back in the same order.
 */
package com.jaldevel.drive.embedded.player.stats

import android.os.Parcel
import android.os.Parcelable

/**
 * 播放统计数据
 */
data class StatsInfo(
        val fileMd5: String?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(fileMd5)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StatsInfo> = object : Parcelable.Creator<StatsInfo> {
            override fun createFromParcel(parcel: Parcel): StatsInfo {
                // fileMd5 is nullable, so a null written to the parcel comes back as null.
                return StatsInfo(parcel.readString())
            }

            override fun newArray(size: Int): Array<StatsInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

}
