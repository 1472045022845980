/*
 * Wraps the non-null ShareResourceDataItem of a resource-detail response. It parcels that item
 * directly, with no presence int, so the parcel content is exactly the item's own layout. The
 * private constructor rebuilds the item through ShareResourceDataItem.CREATOR, and the public
 * CREATOR below is the entry point other code uses to read it.
 */
package com.cyviren.compass.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.shareresource.model.ShareResourceDataItem

/**
 * 分享资源-资源详情
 */
@Tag("ShareResourcesDetailResponse")
class ShareResourcesDetailResponse(
    @SerializedName("data")
    val data: ShareResourceDataItem
) : Response(), Parcelable {
    private constructor(src: Parcel) : this(
        data = src.run { ShareResourceDataItem.CREATOR.createFromParcel(this) }
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writing is delegated to the item, so the parcel layout follows whatever
        // ShareResourceDataItem writes and reads itself.
        data.writeToParcel(dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareResourcesDetailResponse> =
            object : Parcelable.Creator<ShareResourcesDetailResponse> {
                override fun createFromParcel(source: Parcel): ShareResourcesDetailResponse {
                    return ShareResourcesDetailResponse(source)
                }

                override fun newArray(size: Int): Array<ShareResourcesDetailResponse?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
