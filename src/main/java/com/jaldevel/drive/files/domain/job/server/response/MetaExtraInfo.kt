/*
 * Holds the format name parsed from a media file's extra_info JSON, and parcels it as one nullable
 * string. createFromParcel reads that single string back, so a null format name survives the round
 * trip.
 */
package com.jaldevel.drive.files.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class MetaExtraInfo(
    @SerializedName("format_name")
    val formatName: String? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The only field, so this is the whole parcel layout read in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(formatName)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MetaExtraInfo> = MetaExtraInfoCreator()

        class MetaExtraInfoCreator : Parcelable.Creator<MetaExtraInfo> {

            override fun createFromParcel(parcel: Parcel): MetaExtraInfo {
                return MetaExtraInfo(parcel.readString())
            }

            override fun newArray(size: Int): Array<MetaExtraInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
