/*
 * Parcelable holder for three settings that Gson fills from the mwt_time, wt_span_time and
 * wt_ratio keys. Any setting missing from the data stays 0.
 */
package com.torsavio.united.international.ads.adx.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class WtSetting(
    @SerializedName(value = "mwt_time")
    var mwtTime: Int = 0,
    @SerializedName(value = "wt_span_time")
    var wtSpanTime: Long = 0,
    @SerializedName(value = "wt_ratio")
    var wtRatio: Int = 0,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes an int, a long, then an int. createFromParcel reads them back in this same order, so
     * both methods must change together.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(mwtTime)
        out.writeLong(wtSpanTime)
        out.writeInt(wtRatio)
    }

    class WtSettingCreator : Parcelable.Creator<WtSetting> {
        override fun createFromParcel(parcel: Parcel): WtSetting {
            return WtSetting(parcel.readInt(), parcel.readLong(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<WtSetting?> = arrayOfNulls(size)

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WtSetting> = WtSettingCreator()
    }
}
