/*
 * A shared-resource category that Gson maps from the server's JSON field names. It can also become
 * ContentValues for a database write, be read back from a Cursor, or travel as a Parcel through
 * ShareResourceCategoryCreator. The Cursor path never fails on bad columns and falls back to
 * defaults instead.
 */
package com.cyviren.compass.dynamic.business.db.shareresource.model

import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.torsavio.kotlin.extension.ContentValues
import java.io.Serializable

/**
 * 分享资源分类数据库
 *
 * @param id 服务器返回的分类 id
 * @param category 分类名称
 * @param order 权重
 */
data class ShareResourceCategory(
    @SerializedName("category_id") val id: Long = 0,
    @SerializedName("category") val category: String? = "",
    @SerializedName("order") val order: Int? = 0,
    val localCTimeNano: Long?
) : Parcelable, Serializable {

    /**
     * Builds one row from the contract's four columns. LOCAL_CTIME_NANO takes System.nanoTime() at
     * call time, not localCTimeNano, so each call stamps a new monotonic value that has no fixed
     * link to wall-clock time.
     */
    fun getContentValues() = ContentValues {
        minus(ShareResourceCategoryContract.ID, id)
        minus(ShareResourceCategoryContract.CATEGORY_NAME, category)
        minus(ShareResourceCategoryContract.CATEGORY_ORDER, order)
        minus(ShareResourceCategoryContract.LOCAL_CTIME_NANO, System.nanoTime())
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        // category may be null, and writeString then writes a null string that readString gives
        // back as null, so this field needs no presence flag.
        parcel.writeString(category)
        // order and localCTimeNano use a 0/1 presence flag before their value, matching the reads
        // in ShareResourceCategoryCreator.
        if (order == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(order)
        }
        if (localCTimeNano == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(localCTimeNano)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareResourceCategory> = ShareResourceCategoryCreator()

        // 读取失败或值为空的列按默认值处理
        fun fromCursor(cursor: Cursor): ShareResourceCategory {
            // Each column is read as a string and parsed. A missing column (index -1), a null or
            // empty value, text that does not parse, or an exception during the read yields the
            // default. For example, an order cell holding "abc" makes toIntOrNull return null, so
            // order becomes 0.
            return ShareResourceCategory(
                id = cursor.getColumnIndex(ShareResourceCategoryContract.ID.toString()).takeIf { it >= 0 }
                    ?.let {
                        try {
                            // The emptiness check matters only for clarity: "".toLongOrNull() is
                            // already null, so an empty cell and an unparseable cell both end up
                            // as 0L.
                            cursor.getString(it)?.takeIf { s -> s.isNotEmpty() }?.toLongOrNull()
                        } catch (e: Exception) {
                            null
                        }
                    }
                    ?: 0L,
                category = cursor.getColumnIndex(ShareResourceCategoryContract.CATEGORY_NAME.toString()).takeIf { it >= 0 }
                    ?.let {
                        try {
                            // Unlike the numeric columns, category keeps an empty string as it is.
                            // Only a null value or a failed read becomes "".
                            cursor.getString(it)
                        } catch (e: Exception) {
                            null
                        }
                    } ?: "",
                order = cursor.getColumnIndex(ShareResourceCategoryContract.CATEGORY_ORDER.toString()).takeIf { it >= 0 }
                    ?.let {
                        try {
                            cursor.getString(it)?.takeIf { s -> s.isNotEmpty() }?.toIntOrNull()
                        } catch (e: Exception) {
                            null
                        }
                    }
                    ?: 0,
                localCTimeNano = cursor.getColumnIndex(ShareResourceCategoryContract.LOCAL_CTIME_NANO.toString()).takeIf { it >= 0 }
                    ?.let {
                        // A missing or bad timestamp becomes 0L, not null, so rows read from a
                        // Cursor never carry a null localCTimeNano.
                        try {
                            cursor.getString(it)?.takeIf { s -> s.isNotEmpty() }?.toLongOrNull()
                        } catch (e: Exception) {
                            null
                        }
                    }
                    ?: 0L
            )
        }
    }
}
