/*
 * Wraps one non-null ShareResourceDataItem from the JSON key data and parcels it by handing the
 * parcel straight to the item. No presence flag precedes the item, so createFromParcel always
 * rebuilds an item with ShareResourceDataItem.CREATOR. The parcel holds only what the item itself
 * writes, in the order its own creator expects.
 */
package com.jaldevel.drive.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.google.gson.annotations.SerializedName
import com.torsavio.kotlin.extension.Tag

@Tag("ShareResourcesDetailResponse")
class ShareResourcesDetailResponse(
    @SerializedName("data")
    val data: ShareResourceDataItem
) : Response(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        data.writeToParcel(parcel, flags)
    }

    class Creator : Parcelable.Creator<ShareResourcesDetailResponse> {
        override fun createFromParcel(source: Parcel): ShareResourcesDetailResponse {
            return ShareResourcesDetailResponse(
                data = ShareResourceDataItem.CREATOR.createFromParcel(source)
            )
        }

        override fun newArray(size: Int): Array<ShareResourcesDetailResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareResourcesDetailResponse> = Creator()
    }
}
