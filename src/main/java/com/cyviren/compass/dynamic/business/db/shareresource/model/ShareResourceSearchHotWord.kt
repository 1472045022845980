/*
 * Holds one search hot word as an id and its text, and moves it between a database cursor, a
 * Parcel and a ContentValues row. fromCursor reads the contract's id and word columns. The Parcel
 * pair writes and reads the id and then the text, in that order, and contentValues uses the same
 * two contract columns.
 */
package com.cyviren.compass.dynamic.business.db.shareresource.model

import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.torsavio.kotlin.extension.ContentValues
import java.io.Serializable

data class ShareResourceSearchHotWord(
    @SerializedName("id")
    val id: Long = 0L,
    @SerializedName("addition")
    val addition: String = "",
) : Parcelable, Serializable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareResourceSearchHotWord> = ParcelCreator()

        /**
         * A missing column, a null or empty value, or an unparsable id gives a default instead of
         * throwing. An id column holding "42" gives 42, while "" or "abc" gives 0L, and a missing
         * word column gives an empty addition.
         */
        fun fromCursor(cursor: Cursor): ShareResourceSearchHotWord {
            val idIndex = cursor.getColumnIndex(ShareResourceSearchHotWordContract.id.toString())
            val hotWordId = if (idIndex >= 0) {
                try {
                    cursor.getString(idIndex)?.takeIf { it.isNotEmpty() }?.toLong()
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }
            val hotword = cursor.getColumnIndex(ShareResourceSearchHotWordContract.word.toString())
                .takeIf { it >= 0 }
                ?.let {
                    try {
                        cursor.getString(it)
                    } catch (e: Exception) {
                        null
                    }
                }.orEmpty()
            return ShareResourceSearchHotWord(
                id = hotWordId ?: 0L,
                addition = hotword
            )
        }
    }

    class ParcelCreator : Parcelable.Creator<ShareResourceSearchHotWord> {
        override fun createFromParcel(parcel: Parcel) = ShareResourceSearchHotWord(
            parcel.readLong(),
            parcel.readString()!!
        )

        override fun newArray(size: Int): Array<ShareResourceSearchHotWord?> = arrayOfNulls(size)
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)
        out.writeString(addition)
    }

    val contentValues
        get() = ContentValues {
            ShareResourceSearchHotWordContract.id - id
            ShareResourceSearchHotWordContract.word - addition
        }
}
