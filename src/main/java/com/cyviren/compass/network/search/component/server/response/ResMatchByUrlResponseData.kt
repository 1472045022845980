/*
 * Holds the single detail item of a match-by-URL response, which Gson maps from "detail", and
 * carries it across a Parcel. writeToParcel and the private Parcel constructor are paired: the
 * item goes out through writeParcelable and comes back through readParcelable.
 */
package com.cyviren.compass.network.search.component.server.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource.ShareResourceDataItem

class ResMatchByUrlResponseData(
    @SerializedName("detail") val detail: ShareResourceDataItem?
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<ResMatchByUrlResponseData> {
        override fun createFromParcel(parcel: Parcel): ResMatchByUrlResponseData {
            return ResMatchByUrlResponseData(parcel)
        }

        override fun newArray(size: Int): Array<ResMatchByUrlResponseData?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(detail, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Passes this class's class loader so readParcelable can resolve the item type recorded in the
     * parcel; a null written by writeParcelable reads back as null.
     */
    private constructor(parcel: Parcel) : this(
        detail = parcel.readParcelable<ShareResourceDataItem>(
            ResMatchByUrlResponseData::class
                .java.classLoader
        ),
    )
}
