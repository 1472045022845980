/*
 * Links a shared resource to a file id, passed as a Parcel. The class holds two non-null longs and
 * has ShareResourceFileCreator as its CREATOR.
 */
package com.cyviren.compass.dynamic.business.db.shareresource.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 分享资源的文件
 *
 * @param shareResourceId 分享资源 id
 */
class ShareResourceFile(
    val shareResourceId: Long,
    val fsId: Long
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * No flags are needed because both fields are non-null. The creator reads two longs in this
     * same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(shareResourceId)
        parcel.writeLong(fsId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareResourceFile> = ShareResourceFileCreator()
    }
}
