/*
 * Carries a YouTube share record through a Parcel: a required id plus nullable category, channel,
 * origin resource and shorts fields. writeToParcel and the creator must write and read in the same
 * order, with a flag before the optional category.
 */
package com.jaldevel.drive.dynamic.business.db.shareresource.model

import android.os.Parcel
import android.os.Parcelable
import com.torsavio.autodata.Column

class ShareYoutubeInfo(
    @Column
    val id: Long,
    @Column
    val categoryId: Long?,
    @Column
    val channelId: String?,
    @Column
    val originResId: String?,
    @Column
    val shortsStatus: String?,
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = ShareYoutubeInfoCreator()
    }

    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        // A nullable Long can't be written directly. A present value is written as 1 followed by
        // the value, and null as a lone 0; for example, categoryId 7 writes 1 then 7.
        categoryId?.let {
            dest.writeInt(1)
            dest.writeLong(it)
        } ?: dest.writeInt(0)
        dest.writeString(channelId)
        dest.writeString(originResId)
        dest.writeString(shortsStatus)
    }

    class ShareYoutubeInfoCreator : Parcelable.Creator<ShareYoutubeInfo> {
        override fun createFromParcel(parcel: Parcel): ShareYoutubeInfo {
            return ShareYoutubeInfo(
                id = parcel.readLong(),
                categoryId = if (parcel.readInt() == 0) null else parcel.readLong(),
                channelId = parcel.readString(),
                originResId = parcel.readString(),
                shortsStatus = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ShareYoutubeInfo?> = arrayOfNulls(size)
    }
}
