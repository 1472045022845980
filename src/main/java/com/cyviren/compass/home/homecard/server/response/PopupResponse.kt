/*
 * Holds one popup record and builds it from Gson-mapped JSON, a database Cursor row, ContentValues
 * or a Parcel, all using the same five snake_case keys. Cursor reads go through the two private
 * helpers. Parcel writes and reads must keep one field order.
 */
package com.cyviren.compass.home.homecard.server.response

import android.content.ContentValues
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 服务器返回的 Popup 弹窗数据类
 */
data class PopupResponse(
    @SerializedName("type_code")
    val typeCode: Int = 0,          // 弹窗类型编码
    @SerializedName("jump_url")
    val jumpUrl: String? = "",      // 跳转链接
    @SerializedName("bg_type")
    val bgType: Int = 0,            // 背景类型
    @SerializedName("title")
    val title: String? = "",        // 标题
    @SerializedName("content")
    val content: String? = ""       // 内容
) : Parcelable {

    /**
     * Missing or unparsable int columns become 0, but missing string columns stay null, whereas
     * the ContentValues constructor turns absent strings into empty strings.
     */
    constructor(cursor: Cursor) : this(
        typeCode = cursor.intColumn("type_code") ?: 0,
        jumpUrl = cursor.stringColumn("jump_url"),
        bgType = cursor.intColumn("bg_type") ?: 0,
        title = cursor.stringColumn("title"),
        content = cursor.stringColumn("content")
    )

    /**
     * Absent keys give 0 or an empty string here, never null.
     */
    constructor(contentValues: ContentValues) : this(
        typeCode = contentValues.getAsInteger("type_code") ?: 0,
        jumpUrl = contentValues.getAsString("jump_url") ?: "",
        bgType = contentValues.getAsInteger("bg_type") ?: 0,
        title = contentValues.getAsString("title") ?: "",
        content = contentValues.getAsString("content") ?: ""
    )

    /**
     * 判断是否是会员优惠弹窗
     * @return 类型编码为 3002 时返回 true
     */
    fun isPremiumDiscount(): Boolean {
        return typeCode == 3002
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Order must match createFromParcel exactly, because a Parcel stores no field names and a
        // swap silently mixes values.
        parcel.writeInt(typeCode)
        parcel.writeString(jumpUrl)
        parcel.writeInt(bgType)
        parcel.writeString(title)
        parcel.writeString(content)
    }

    companion object {
        // 列不存在、值为空或无法解析时返回 null
        private fun Cursor.intColumn(name: String): Int? {
            // A negative index means the column is absent.
            val index = getColumnIndex(name)
            return if (index < 0) null else try {
                // Reads text, then parses it: "12" gives 12, "" gives null, and "x" throws
                // NumberFormatException, which is caught as null so the constructor falls back to
                // 0.
                getString(index)?.takeIf { it.isNotEmpty() }?.toInt()
            } catch (e: Exception) { null }
        }

        // 列不存在或读取失败时返回 null
        private fun Cursor.stringColumn(name: String): String? {
            val index = getColumnIndex(name)
            return if (index < 0) null else try {
                getString(index)
            } catch (e: Exception) { null }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<PopupResponse> = object : Parcelable.Creator<PopupResponse> {
            override fun createFromParcel(parcel: Parcel): PopupResponse = PopupResponse(
                typeCode = parcel.readInt(),
                jumpUrl = parcel.readString(),
                bgType = parcel.readInt(),
                title = parcel.readString(),
                content = parcel.readString()
            )
            // Fresh array slots are null until filled.
            override fun newArray(size: Int): Array<PopupResponse?> = arrayOfNulls(size)
        }
    }
}
