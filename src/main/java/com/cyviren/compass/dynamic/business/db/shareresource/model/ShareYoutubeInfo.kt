/*
 * Carries a video entry's ids and status across a Parcel. writeToParcel and ParcelCreator must
 * keep the same field order, and the nullable categoryId is encoded as a presence flag.
 */
package com.cyviren.compass.dynamic.business.db.shareresource.model

import android.os.Parcel
import android.os.Parcelable

class ShareYoutubeInfo(
    val id: Long,
    val categoryId: Long?,
    val channelId: String?,
    val originResId: String?,
    val shortsStatus: String?
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)
        // A Parcel has no null long, so a flag of 0 marks a missing category and a flag of 1 comes
        // before the value. For a null categoryId the reader sees 0 and skips the long.
        if (categoryId == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(categoryId)
        }
        out.writeString(channelId)
        out.writeString(originResId)
        out.writeString(shortsStatus)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareYoutubeInfo> = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<ShareYoutubeInfo> {
        override fun createFromParcel(parcel: Parcel): ShareYoutubeInfo = ShareYoutubeInfo(
            parcel.readLong(),
            if (parcel.readInt() == 0) null else parcel.readLong(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )

        override fun newArray(size: Int): Array<ShareYoutubeInfo?> = arrayOfNulls(size)
    }
}
