/*
 * Reports whether an item is already bookmarked, and carries the matching bookmark when there is
 * one, in a Parcelable and Serializable form. The state flag goes into the parcel first, then a
 * presence marker, then the bookmark body, and createFromParcel reads them back in that same
 * order.
 */
package com.cyviren.compass.home.bookmark.model.queryresult

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.cyviren.compass.home.bookmark.model.BookMark
import common.build.keep.annotation.KeepName
import java.io.Serializable

@KeepName
@Keep
data class CheckBookmarkStateResult(
    val isBookmarked: Boolean,
    val bookmark: BookMark?,
) : Parcelable, Serializable {
    override fun writeToParcel(
        dest: Parcel,
        flags: Int
    ) {
        // For example, a bookmarked item with no attached record writes 1 then 0, and reads back
        // as true with a null bookmark.
        dest.writeInt(if (isBookmarked) 1 else 0)
        if (bookmark == null) {
            dest.writeInt(0)
        } else {
            // Writing 1 before the body lets the reader tell a present bookmark from an absent one
            // without parsing.
            dest.writeInt(1)
            bookmark.writeToParcel(dest, flags)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CheckBookmarkStateResult> {
        override fun createFromParcel(parcel: Parcel): CheckBookmarkStateResult =
            CheckBookmarkStateResult(
                isBookmarked = parcel.readInt() != 0,
                bookmark = if (parcel.readInt() == 0) null else BookMark.CREATOR.createFromParcel(parcel)
            )

        override fun newArray(size: Int): Array<CheckBookmarkStateResult?> = arrayOfNulls(size)
    }
}
