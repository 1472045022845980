/*
 * Holds one recommended video entry parsed from JSON: the sharer, the share details and the
 * resource details. It moves through a Parcel by handing off to each part in a fixed order.
 * writeToParcel writes shareUser, then shareInfo, then resourceInfo, and CREATOR reads them back
 * in that same order.
 */
package com.jaldevel.drive.ui.preview.video.recommend.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RecommendVideoItem(
    @SerializedName("share_user")
    val shareUser: ShareUser,
    @SerializedName("share_info")
    val shareInfo: ShareInfo,
    @SerializedName("resource_info")
    val resourceInfo: ResourceInfo
) : Parcelable, Serializable {
    
    /**
     * Declared in the class body rather than the constructor, so it is not written to the parcel
     * and an item rebuilt by CREATOR starts with it null.
     */
    var serialList: List<CloudFile>? = null
    
    override fun describeContents(): Int = 0
    
    override fun writeToParcel(dest: Parcel, flags: Int) {
        shareUser.writeToParcel(dest, flags)
        shareInfo.writeToParcel(dest, flags)
        resourceInfo.writeToParcel(dest, flags)
    }
    
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RecommendVideoItem> {
            override fun createFromParcel(parcel: Parcel): RecommendVideoItem =
                RecommendVideoItem(
                    ShareUser.CREATOR.createFromParcel(parcel),
                    ShareInfo.CREATOR.createFromParcel(parcel),
                    ResourceInfo.CREATOR.createFromParcel(parcel)
                )
            
            override fun newArray(size: Int): Array<RecommendVideoItem?> = arrayOfNulls(size)
        }
    }
}
