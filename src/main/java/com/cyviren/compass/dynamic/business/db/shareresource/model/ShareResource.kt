package com.cyviren.compass.dynamic.business.db.shareresource.model

import android.os.Parcel
import android.os.Parcelable

/**
 * One row of the "share_resource" table (ShareResourceContract), passed around inside ShareResources.
 */
data class ShareResource(
    val id: Long = 0,
    val userHeadUrl: String? = null,
    val userName: String? = null,
    val link: String? = null,
    val likedCount: Int = 0,
    val liked: Int = 0,
    val type: Int = 0,
    val shared: Int = 0,
    val kind: Int = 1,
    val weight: Int = 1,
    val localCtimeNano: Long = 0,
    val categoryId: Long = 0,
    val productYear: String? = null,
    val tvCnt: Int = 0,
    val picSizeWidth: Int = 0,
    val picSizeHeight: Int = 0,
    val tag: String? = null
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(userHeadUrl)
        parcel.writeString(userName)
        parcel.writeString(link)
        parcel.writeInt(likedCount)
        parcel.writeInt(liked)
        parcel.writeInt(type)
        parcel.writeInt(shared)
        parcel.writeInt(kind)
        parcel.writeInt(weight)
        parcel.writeLong(localCtimeNano)
        parcel.writeLong(categoryId)
        parcel.writeString(productYear)
        parcel.writeInt(tvCnt)
        parcel.writeInt(picSizeWidth)
        parcel.writeInt(picSizeHeight)
        parcel.writeString(tag)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ShareResource> {
            // Reads in the order writeToParcel writes.
            override fun createFromParcel(parcel: Parcel) = ShareResource(
                parcel.readLong(), parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt(),
                parcel.readInt(), parcel.readInt(), parcel.readLong(), parcel.readLong(),
                parcel.readString(), parcel.readInt(), parcel.readInt(), parcel.readInt(),
                parcel.readString()
            )

            override fun newArray(size: Int): Array<ShareResource?> = arrayOfNulls(size)
        }
    }
}
