/*
 * Models one radar card parsed from JSON: the sharer, the share and the resource, plus three local
 * fields for whether the card is front side up, whether it is saved and the saved CloudFile. The
 * type checks read resourceInfo, and the card is written to and rebuilt from a Parcel in one fixed
 * field order.
 */
package com.jaldevel.drive.radar.domain

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.ui.preview.video.recommend.response.ResourceInfo
import com.jaldevel.drive.ui.preview.video.recommend.response.ShareInfo
import com.jaldevel.drive.ui.preview.video.recommend.response.ShareUser
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * As a data class, its equals and hashCode also cover isFront, isSaved and cloudFile, so flipping
 * or saving a card changes its equality.
 */
data class RadarCardResponse(
    /** 作者信息 */
    @SerializedName("share_user")
    val shareUser: ShareUser,

    /** 分享信息 */
    @SerializedName("share_info")
    val shareInfo: ShareInfo,

    /** 资源信息 */
    @SerializedName("resource_info")
    val resourceInfo: ResourceInfo,

    /** 本地字段，是否是正面 */
    var isFront: Boolean = false,

    /** 本地字段，是否已经保存到云盘 */
    var isSaved: Boolean = false,

    /** 本地字段，保存之后的CloudFile元数据 */
    var cloudFile: CloudFile? = null
) : Parcelable, Serializable {
    /** 是否是影视资源 */
    fun isMedia(): Boolean = resourceInfo.type == 1 || resourceInfo.type == 2 || resourceInfo.type == 3

    /** 是否是剧集资源 */
    fun isSeries(): Boolean = resourceInfo.type == 3

    /** 是否是成人资源 */
    fun isAdult(): Boolean = resourceInfo.adult == 1

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        shareUser.writeToParcel(dest, flags)
        shareInfo.writeToParcel(dest, flags)
        resourceInfo.writeToParcel(dest, flags)
        // Booleans are written as ints, with 1 for true. writeParcelable also accepts a null
        // cloudFile, which the creator reads back as null.
        dest.writeInt(if (isFront) 1 else 0)
        dest.writeInt(if (isSaved) 1 else 0)
        dest.writeParcelable(cloudFile, flags)
    }

    class RadarCardResponseCreator : Parcelable.Creator<RadarCardResponse> {
        /**
         * Reads fields in exactly the order writeToParcel writes them, so swapping any two steps
         * would misread every later field.
         */
        override fun createFromParcel(source: Parcel): RadarCardResponse = RadarCardResponse(
                ShareUser.CREATOR.createFromParcel(source),
                ShareInfo.CREATOR.createFromParcel(source),
                ResourceInfo.CREATOR.createFromParcel(source),
                source.readInt() != 0,
                source.readInt() != 0,
                source.readParcelable(RadarCardResponse::class.java.classLoader)
            )

        override fun newArray(size: Int): Array<RadarCardResponse?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RadarCardResponse> = RadarCardResponseCreator()
    }
}
