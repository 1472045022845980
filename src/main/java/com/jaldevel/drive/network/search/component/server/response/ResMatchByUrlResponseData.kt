/*
 * Carries the optional detail item mapped from the "detail" JSON key and parcels it through
 * writeParcelable. That call records the item's class together with its fields, so that
 * readParcelable can rebuild it.
 */
package com.jaldevel.drive.network.search.component.server.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource.ShareResourceDataItem

class ResMatchByUrlResponseData(
    @SerializedName("detail")
    val detail: ShareResourceDataItem?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(detail, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResMatchByUrlResponseData> = object : Parcelable.Creator<ResMatchByUrlResponseData> {
            override fun createFromParcel(parcel: Parcel): ResMatchByUrlResponseData {
                // This class's loader resolves the recorded item class; a detail written as null
                // is read back as null.
                return ResMatchByUrlResponseData(
                    parcel.readParcelable(ResMatchByUrlResponseData::class.java.classLoader)
                )
            }

            override fun newArray(size: Int): Array<ResMatchByUrlResponseData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
