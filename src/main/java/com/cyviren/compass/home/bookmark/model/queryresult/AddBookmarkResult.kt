/*
 * Holds the outcome of an add-bookmark request: a success flag and an optional bookmark, which can
 * be passed as a Parcelable or as Serializable. writeToParcel and CREATOR.createFromParcel have to
 * handle the same sequence: flag, presence marker, then the bookmark's own fields.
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
data class AddBookmarkResult(
    val success: Boolean,
    val bookmark: BookMark?,
) : Parcelable, Serializable {

    override fun writeToParcel(
        dest: Parcel,
        flags: Int
    ) {
        // Booleans are stored as ints; the reader treats any nonzero value as true.
        dest.writeInt(if (success) 1 else 0)
        if (bookmark == null) {
            // A presence marker of 0 means a null bookmark, so the reader skips BookMark parsing;
            // 1 means the bookmark's fields follow immediately.
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            bookmark.writeToParcel(dest, flags)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AddBookmarkResult> {
        override fun createFromParcel(parcel: Parcel): AddBookmarkResult =
            AddBookmarkResult(
                success = parcel.readInt() != 0,
                bookmark = if (parcel.readInt() == 0) null else BookMark.CREATOR.createFromParcel(parcel)
            )

        override fun newArray(size: Int): Array<AddBookmarkResult?> = arrayOfNulls(size)
    }
}
