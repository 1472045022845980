/*
 * Pairs a CloudFile with optional RecentExtraInfo and parcels both. The media goes through
 * writeParcelable, and an int flag comes before the extra so the reader knows whether it follows.
 */
package com.torsavio.united.record.model

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.cloudfile.io.model.CloudFile

data class RecentMediaDataItem(
    val media: CloudFile,
    val extra: RecentExtraInfo? = null
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(media, flags)
        // A present extra writes 1 and then its fields, and a null extra writes only 0. The
        // creator reads this flag before it parses any RecentExtraInfo.
        extra?.also { i ->
            out.writeInt(1)
            i.writeToParcel(out, flags)
        } ?: kotlin.run {
            out.writeInt(0)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<RecentMediaDataItem> = RecentMediaDataItemCreator()
    }

    class RecentMediaDataItemCreator : Parcelable.Creator<RecentMediaDataItem> {
        override fun createFromParcel(parcel: Parcel): RecentMediaDataItem {
            // This class's class loader is passed so readParcelable can resolve the CloudFile type
            // while unparcelling.
            val media = parcel.readParcelable<CloudFile>(RecentMediaDataItem::class.java.classLoader)
            val extra: RecentExtraInfo? = if (parcel.readInt() == 0) null else RecentExtraInfo.CREATOR.createFromParcel(parcel)
            return RecentMediaDataItem(media!!, extra)
        }

        override fun newArray(size: Int): Array<RecentMediaDataItem?> = arrayOfNulls(size)
    }
}
