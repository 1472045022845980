/*
 * Carries one recommended video as the sharing user, the share details and the resource details,
 * parsed from JSON by Gson. It crosses Parcel boundaries by handing each part to that part's own
 * Parcelable code. The three parts are written and read in the same fixed order, so both sides
 * must change together.
 */
package com.cyviren.compass.ui.preview.video.recommend.response

import android.os.Parcel
import android.os.Parcelable

import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.ui.preview.video.recommend.response.ResourceInfo
import com.jaldevel.drive.ui.preview.video.recommend.response.ShareInfo
import com.jaldevel.drive.ui.preview.video.recommend.response.ShareUser
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only the three constructor properties take part in the generated equals, hashCode and copy;
 * serialList, declared in the body, does not.
 */
data class RecommendVideoItem(
    @SerializedName("share_user") val shareUser: ShareUser,
    @SerializedName("share_info") val shareInfo: ShareInfo,
    @SerializedName("resource_info") val resourceInfo: ResourceInfo,
) : Parcelable, Serializable {

    // 不写入 Parcel
    var serialList: List<CloudFile>? = null

    /**
     * Reads in the order writeToParcel wrote: user, then share info, then resource info.
     */
    constructor(parcel: Parcel) : this(
        ShareUser.CREATOR.createFromParcel(parcel),
        ShareInfo.CREATOR.createFromParcel(parcel),
        ResourceInfo.CREATOR.createFromParcel(parcel),
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        shareUser.writeToParcel(parcel, flags)
        shareInfo.writeToParcel(parcel, flags)
        resourceInfo.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RecommendVideoItem> {
        override fun createFromParcel(parcel: Parcel): RecommendVideoItem {
            return RecommendVideoItem(parcel)
        }

        override fun newArray(size: Int): Array<RecommendVideoItem?> {
            return arrayOfNulls(size)
        }
    }


}
