/*
 * Represents a bookmark that can be built from a database Cursor, passed through a Parcel or
 * serialized. The Cursor constructor reads each column through forgiving helpers that fall back to
 * defaults when a column is missing or its value is null, empty or unparsable. That constructor
 * also always starts isChecked as false. writeToParcel and createFromParcel must keep the same
 * field order. Because this is a data class, equality compares all seven properties, isChecked
 * included.
 */
package com.cyviren.compass.home.bookmark.model

import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import app.route.registry.entry.RouteEntry
import com.torsavio.kotlin.database.Column
import com.cyviren.compass.home.homecard.domain.BookMarkDTOContract
import java.io.Serializable

@RouteEntry
@Keep
data class BookMark(
    val id: Long,
    val iconUrl: String,
    val name: String,
    val content: String,
    var addTime: Long,
    var isDefault: Int = 0,
    var isChecked: Boolean = false
): Parcelable, Serializable {

    /**
     * Missing or bad values become id -1, addTime 0, isDefault 0 and empty strings.
     */
    constructor(cursor: Cursor): this(
        readLongColumn(cursor, BookMarkDTOContract.id, -1),
        readStringColumn(cursor, BookMarkDTOContract.iconUrl),
        readStringColumn(cursor, BookMarkDTOContract.name),
        readStringColumn(cursor, BookMarkDTOContract.content),
        readLongColumn(cursor, BookMarkDTOContract.addTime, 0),
        readIntColumn(cursor, BookMarkDTOContract.isDefault),
        false)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeLong(id)
            writeString(iconUrl)
            writeString(name)
            writeString(content)
            writeLong(addTime)
            writeInt(isDefault)
            // The boolean is written as 1 or 0, and any nonzero int reads back as true.
            writeInt(if (isChecked) 1 else 0)
        }
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android's
     * Parcelable lookup requires.
     */
    companion object CREATOR : Parcelable.Creator<BookMark> {
        override fun createFromParcel(parcel: Parcel): BookMark {
            // Reads fields in exactly the order they were written: long, three strings, long, int,
            // int.
            return BookMark(
                id = parcel.readLong(),
                iconUrl = parcel.readString()!!,
                name = parcel.readString()!!,
                content = parcel.readString()!!,
                addTime = parcel.readLong(),
                isDefault = parcel.readInt(),
                isChecked = parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<BookMark?> {
            return arrayOfNulls(size)
        }

        private fun readLongColumn(cursor: Cursor, column: Column, defaultValue: Long): Long {
            // getColumnIndex returns -1 for an unknown name, which sends the read to the default.
            val index = cursor.getColumnIndex(column.toString())
            return if (index >= 0) {
                try {
                    // Values are read as text and then parsed, so "1700" gives 1700. An empty
                    // string gives defaultValue, and "abc" also gives defaultValue by way of the
                    // caught NumberFormatException.
                    cursor.getString(index)?.takeIf { it.isNotEmpty() }?.toLong() ?: defaultValue
                } catch (e: Exception) {
                    defaultValue
                }
            } else {
                defaultValue
            }
        }

        private fun readIntColumn(cursor: Cursor, column: Column): Int {
            val index = cursor.getColumnIndex(column.toString())
            return if (index >= 0) {
                try {
                    cursor.getString(index)?.takeIf { it.isNotEmpty() }?.toInt() ?: 0
                } catch (e: Exception) {
                    0
                }
            } else {
                0
            }
        }

        private fun readStringColumn(cursor: Cursor, column: Column): String {
            val index = cursor.getColumnIndex(column.toString())
            return if (index >= 0) {
                try {
                    cursor.getString(index) ?: ""
                } catch (e: Exception) {
                    ""
                }
            } else {
                ""
            }
        }
    }
}
