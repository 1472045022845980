/*
 * Holds one floating-window entry mapped from JSON by Gson, and can also be rebuilt from a
 * database Cursor, from ContentValues or from a Parcel. Every path falls back to the same
 * defaults: empty strings, 0 for the id and priority, and 3 for frequency. The Cursor and
 * ContentValues paths look frequency up under the key "frequency", while the JSON name is
 * "popup_frequency". writeToParcel and CREATOR must handle the seven fields in the same order.
 */
package com.cyviren.compass.home.homecard.server.response

import android.content.ContentValues
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class FloatWindowData(
    @SerializedName("content")
    val content: String = "",
    @SerializedName("jump_url")
    val jumpUrl: String = "",
    @SerializedName("title")
    val title: String = "",
    @SerializedName("activity_id")
    val activityId: Int = 0,
    @SerializedName("img_url")
    val imgUrl: String = "",
    @SerializedName("priority")
    val priority: Int = 0,
    @SerializedName("popup_frequency")
    val frequency: Int = 3,
) : Parcelable {

    /**
     * Each column is optional. A missing column gives index -1, which takeIf drops, so the default
     * is used. Integer columns are read as text and then parsed: "12" gives 12, and "" gives the
     * default. Text such as "abc" throws inside runCatching and also gives the default, which is
     * 0, or 3 for frequency.
     */
    constructor(cursor: Cursor) : this(
        cursor.getColumnIndex("content").takeIf { it >= 0 }?.let {
            kotlin.runCatching { cursor.getString(it) }.getOrNull()
        } ?: "",
        cursor.getColumnIndex("jump_url").takeIf { it >= 0 }?.let {
            kotlin.runCatching { cursor.getString(it) }.getOrNull()
        } ?: "",
        cursor.getColumnIndex("title").takeIf { it >= 0 }?.let {
            kotlin.runCatching { cursor.getString(it) }.getOrNull()
        } ?: "",
        cursor.getColumnIndex("activity_id").takeIf { it >= 0 }?.let {
            kotlin.runCatching { cursor.getString(it).takeIf { s -> s.isNotEmpty() }?.toInt() }.getOrNull()
        } ?: 0,
        cursor.getColumnIndex("img_url").takeIf { it >= 0 }?.let {
            kotlin.runCatching { cursor.getString(it) }.getOrNull()
        } ?: "",
        cursor.getColumnIndex("priority").takeIf { it >= 0 }?.let {
            kotlin.runCatching { cursor.getString(it).takeIf { s -> s.isNotEmpty() }?.toInt() }.getOrNull()
        } ?: 0,
        cursor.getColumnIndex("frequency").takeIf { it >= 0 }?.let {
            kotlin.runCatching { cursor.getString(it).takeIf { s -> s.isNotEmpty() }?.toInt() }.getOrNull()
        } ?: 3,
    )

    // ContentValues->Object 类型
    constructor(contentValues: ContentValues) : this(
        contentValues.getAsString("content") ?: "",
        contentValues.getAsString("jump_url") ?: "",
        contentValues.getAsString("title") ?: "",
        contentValues.getAsInteger("activity_id") ?: 0,
        contentValues.getAsString("img_url") ?: "",
        contentValues.getAsInteger("priority") ?: 0,
        contentValues.getAsInteger("frequency") ?: 3,
    )

    /**
     * Writes the fields in declaration order. createFromParcel reads them back in exactly this
     * order, so any change here needs the same change there.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(content)
        parcel.writeString(jumpUrl)
        parcel.writeString(title)
        parcel.writeInt(activityId)
        parcel.writeString(imgUrl)
        parcel.writeInt(priority)
        parcel.writeInt(frequency)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FloatWindowData> {
            override fun newArray(size: Int): Array<FloatWindowData?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(parcel: Parcel): FloatWindowData {
                // The !! calls rely on writeToParcel having written the string fields, which are
                // never null. A Parcel holding a null string in one of these positions would throw
                // here.
                return FloatWindowData(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt()
                )
            }

        }
    }
}
