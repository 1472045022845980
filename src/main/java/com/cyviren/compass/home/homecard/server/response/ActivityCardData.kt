/*
 * Holds an activity card's fields and builds it from a Gson-named JSON payload, a ContentValues
 * map, a database Cursor or a Parcel, and writes it back to a Parcel. The Cursor path reads every
 * column as text through the companion's readText and readInt helpers, turning missing or bad
 * values into defaults. The Parcel path relies on writeToParcel and ActivityCardCreator using the
 * same field order.
 */
package com.cyviren.compass.home.homecard.server.response

import android.content.ContentValues
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 活动卡片数据
 */
data class ActivityCardData(
    @SerializedName("jump_url") val jumpUrl: String = "",
    @SerializedName("title") val title: String = "",
    @SerializedName("img_url") val imgUrl: String = "",
    @SerializedName("button_text") val buttonText: String? = "",
    @SerializedName("need_show") val status: Int = 1,
    val activityId: Int = 0
) : Parcelable {
    /**
     * Missing keys fall back to the property defaults, so an absent status gives 1, and a null
     * button_text becomes an empty string rather than null.
     */
    constructor(contentValues: ContentValues) : this(
        contentValues.getAsString("jump_url") ?: "",
        contentValues.getAsString("title") ?: "",
        contentValues.getAsString("img_url") ?: "",
        contentValues.getAsString("button_text") ?: "",
        contentValues.getAsInteger("status") ?: 1,
        contentValues.getAsInteger("activity_id") ?: 0
    )

    /**
     * Absent columns give empty strings, but an absent or unparsable status gives 0 here, not the
     * 1 that the ContentValues constructor uses.
     */
    constructor(cursor: Cursor) : this(
        cursor.readText("jump_url").orEmpty(),
        cursor.readText("title").orEmpty(),
        cursor.readText("img_url").orEmpty(),
        cursor.readText("button_text").orEmpty(),
        cursor.readInt("status") ?: 0,
        cursor.readInt("activity_id") ?: 0
    )

    override fun describeContents(): Int = 0

    /**
     * The field order here must match createFromParcel exactly, because reordering either side
     * shifts every value read back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(jumpUrl)
        parcel.writeString(title)
        parcel.writeString(imgUrl)
        parcel.writeString(buttonText)
        parcel.writeInt(status)
        parcel.writeInt(activityId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ActivityCardData> = ActivityCardCreator()

        /** Reads a column as an integer; missing, empty or unparsable values give null. */
        private fun Cursor.readInt(columnName: String): Int? {
            val index = getColumnIndex(columnName)
            if (index < 0) {
                return null
            }
            return try {
                // For example "12" gives 12, "" gives null, and "abc" throws
                // NumberFormatException, which the catch below turns into null.
                getString(index)?.takeIf { it.isNotEmpty() }?.toInt()
            } catch (_: Exception) {
                null
            }
        }

        private fun Cursor.readText(columnName: String): String? {
            val index = getColumnIndex(columnName)

            if (index < 0) {
                return null
            }

            return try {

                getString(index)
            } catch (_: Exception) {
                null
            }
        }
    }

    class ActivityCardCreator : Parcelable.Creator<ActivityCardData> {
        override fun createFromParcel(parcel: Parcel): ActivityCardData {
            return ActivityCardData(
                jumpUrl = parcel.readString()!!,
                title = parcel.readString()!!,
                imgUrl = parcel.readString()!!,
                buttonText = parcel.readString(),
                status = parcel.readInt(),
                activityId = parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<ActivityCardData?> = arrayOfNulls(size)
    }
}
