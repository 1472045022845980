/*
 * Carries one nullable file MD5 string through a Parcel; the CREATOR rebuilds the object by
 * reading back the single string that writeToParcel writes.
 */
package com.cyviren.compass.embedded.player.stats

import android.os.Parcel
import android.os.Parcelable

data class StatsInfo(val fileMd5: String?) : Parcelable {
    class StatsInfoCreator:Parcelable.Creator<StatsInfo>{
        override fun createFromParcel(source: Parcel): StatsInfo {
            return StatsInfo(source.readString())
        }

        override fun newArray(size: Int): Array<StatsInfo?> {
            return arrayOfNulls(size)
        }

    }
    override fun describeContents(): Int= 0
    /**
     * Writes only fileMd5, matching the single readString in createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(fileMd5)

    }

    companion object{
        @JvmField
        val CREATOR:Parcelable.Creator<StatsInfo> = StatsInfoCreator()

    }
}
