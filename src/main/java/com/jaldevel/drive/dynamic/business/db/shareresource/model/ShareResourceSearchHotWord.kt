/*
 * Represents a search hot-word row, with an id and an addition text, and moves it between a
 * database Cursor, ContentValues and a Parcel. fromCursor and getContentValues both use the
 * ShareResourceSearchHotWordContract ID and WORD keys, so the addition field lives in the WORD
 * column. writeToParcel and the nested creator must handle id first and addition second.
 */
package com.jaldevel.drive.dynamic.business.db.shareresource.model

import android.content.ContentValues
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.torsavio.autodata.Column
import com.torsavio.kotlin.extension.ContentValues
import java.io.Serializable

data class ShareResourceSearchHotWord(
    @SerializedName("id")
    @Column
    val id: Long = 0,
    @SerializedName("addition")
    @Column
    val addition: String = ""
) : Parcelable, Serializable {
    companion object {
        /**
         * If the cursor lacks a column, getColumnIndex returns -1 and takeIf turns it into null,
         * so that field gets its default: 0 for id and empty for addition.
         */
        fun fromCursor(cursor: Cursor): ShareResourceSearchHotWord = ShareResourceSearchHotWord(
            // An empty or unparsable id value falls back to 0
            id = cursor.getColumnIndex(ShareResourceSearchHotWordContract.ID.toString()).takeIf { it >= 0 }?.run {
                try {
                    // The id is read as text and then parsed, so "42" becomes 42, while "4x"
                    // throws inside the try and ends as 0.
                    cursor.getString(this).let { value -> if (value.isNullOrEmpty()) null else value.toLong() }
                } catch (e: Exception) {
                    null
                }
            } ?: 0L,
            addition = cursor.getColumnIndex(ShareResourceSearchHotWordContract.WORD.toString()).takeIf { it >= 0 }?.run {
                try {
                    // A null cell ends as an empty string through orEmpty, and a read error ends
                    // as one through the catch.
                    cursor.getString(this)
                } catch (e: Exception) {
                    ""
                }
            }.orEmpty()
        )

        @JvmField
        val CREATOR = ShareResourceSearchHotWordCreator()
    }

    fun getContentValues(): ContentValues = ContentValues {
        minus(ShareResourceSearchHotWordContract.ID, id)
        minus(ShareResourceSearchHotWordContract.WORD, addition)
    }

    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(addition)
    }

    class ShareResourceSearchHotWordCreator : Parcelable.Creator<ShareResourceSearchHotWord> {
        override fun createFromParcel(parcel: Parcel): ShareResourceSearchHotWord = ShareResourceSearchHotWord(
            id = parcel.readLong(),
            addition = parcel.readString()!!
        )

        override fun newArray(size: Int): Array<ShareResourceSearchHotWord?> = arrayOfNulls(size)
    }
}
