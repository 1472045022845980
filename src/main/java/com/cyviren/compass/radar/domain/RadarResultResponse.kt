/*
 * Top-level radar reply: a Response carrying an optional Detail under "data". Through a Parcel it
 * writes a presence flag followed by the Detail's own fields. createFromParcel reads the flag
 * first and calls Detail's creator only when it is non-zero.
 */
package com.cyviren.compass.radar.domain

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

class RadarResultResponse(
    @SerializedName("data")
    val data: Detail?
) : Response(), Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A missing Detail writes only 0, so the reader must stop there and not read Detail
        // fields.
        if (data == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            data.writeToParcel(parcel, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<RadarResultResponse> {
        override fun createFromParcel(source: Parcel): RadarResultResponse = RadarResultResponse(
            if (source.readInt() == 0) {
                null
            } else {
                Detail.CREATOR.createFromParcel(source)
            }
        )

        override fun newArray(size: Int): Array<RadarResultResponse?> = arrayOfNulls(size)
    }
}
