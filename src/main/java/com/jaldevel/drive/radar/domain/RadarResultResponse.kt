/*
 * Wraps the optional Detail found under the "data" key of a server Response. It parcels that
 * Detail as a presence flag followed by Detail's own format.
 */
package com.jaldevel.drive.radar.domain

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

class RadarResultResponse(@SerializedName("data") val data: Detail?) : Response(), Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        data?.let {
            dest.writeInt(1)
            data.writeToParcel(dest, flags)
        } ?: dest.writeInt(0)
    }

    class RadarResultResponseCreator : Parcelable.Creator<RadarResultResponse> {
        override fun createFromParcel(source: Parcel): RadarResultResponse = RadarResultResponse(
                if (source.readInt() != 0) {
                    source.let { Detail.CREATOR.createFromParcel(it) }
                } else {
                    null
                })

        override fun newArray(size: Int): Array<RadarResultResponse?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RadarResultResponse> = RadarResultResponseCreator()
    }
}
