/*
 * Share-resource category with three creation paths: Gson maps it from the category_id, category
 * and order JSON keys, fromCursor rebuilds it from the database columns named in
 * ShareResourceCategoryContract, and CREATOR restores it from a Parcel. The contentValues property
 * turns it back into a row for storage, and the class can also be Java-serialized. equals and
 * hashCode cover all four fields, including localCTimeNano, so the same category carrying
 * different timestamps compares unequal.
 */
package com.jaldevel.drive.dynamic.business.db.shareresource.model

import android.annotation.SuppressLint
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.torsavio.autodata.Column
import com.torsavio.kotlin.extension.ContentValues
import java.io.Serializable
import android.content.ContentValues

/**
 * 转存主界面分享资源分享分类接口
 */
@SuppressLint("ParcelCreator")
data class ShareResourceCategory(
        /**
         * 分类ID
         */
        @SerializedName("category_id")
        @Column
        val id: Long = 0,
        /**
         * 分类名称
         */
        @SerializedName("category")
        @Column
        val category: String? = "",
        /**
         * 分类顺序
         */
        @SerializedName("order")
        @Column
        val order: Int? = 0,
        /**
         * 本地纳秒级 创建时间戳
         */
        @Column
        val localCTimeNano: Long?
) : Parcelable, Serializable {

    /**
     * Builds a new ContentValues on every read, filling the contract's id, name, order and
     * timestamp columns.
     */
    val contentValues: ContentValues
        get() = ContentValues {
            ShareResourceCategoryContract.id minus id
            ShareResourceCategoryContract.categoryName minus category
            ShareResourceCategoryContract.categoryOrder minus order
            // The timestamp column takes System.nanoTime() at the moment the getter runs, not the
            // stored localCTimeNano, so two reads yield different values.
            ShareResourceCategoryContract.localCtimeNano minus System.nanoTime()
        }

    override fun describeContents(): Int {
        return 0
    }


    /**
     * Combines all four fields with the 31 multiplier, counting null as 0, over the same fields
     * that equals compares.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (category?.hashCode() ?: 0)
        result = 31 * result + (order?.hashCode() ?: 0)
        result = 31 * result + (localCTimeNano?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShareResourceCategory) return false

        if (id != other.id) return false
        if (category != other.category) return false
        if (order != other.order) return false
        if (localCTimeNano != other.localCTimeNano) return false

        return true
    }

    /**
     * category goes through writeString, which accepts null, while order and localCTimeNano each
     * get a 0/1 presence flag before the value.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeLong(id)
            writeString(category)
            if (order == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(order)
            }
            if (localCTimeNano == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeLong(localCTimeNano)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ShareResourceCategory> {
            // A null category or absent flag reads back as null here, whereas fromCursor
            // substitutes defaults.
            override fun createFromParcel(source: Parcel): ShareResourceCategory {
                return ShareResourceCategory(
                        source.readLong(),
                        source.readString(),
                        if (source.readInt() == 0) null else source.readInt(),
                        if (source.readInt() == 0) null else source.readLong()
                )
            }

            override fun newArray(size: Int): Array<ShareResourceCategory?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Looks up each column by name and fetches its value as a string, then parses it. A
         * missing column, a null or empty cell, or a parse failure falls back to a default: id 0,
         * category empty, order 0, localCTimeNano 0. Example: an order cell holding "abc" makes
         * toInt throw, the exception is caught, and order becomes 0.
         */
        @SuppressLint("Range")
        fun fromCursor(cursor: Cursor): ShareResourceCategory {
            // getColumnIndex returns -1 for an absent column, and takeIf turns that into null so
            // the default applies.
            val id = cursor.getColumnIndex(ShareResourceCategoryContract.id.toString()).takeIf { it >= 0 }
                    ?.let {
                        try {
                            cursor.getString(it)?.takeUnless { t -> t.isEmpty() }?.toLong()
                        } catch (e: Exception) {
                            null
                        }
                    }
                    ?: 0L
            // Any string the cursor holds, including an empty one, is kept as the category. Only a
            // missing column, a null cell or an exception gives the empty default.
            val category = cursor.getColumnIndex(ShareResourceCategoryContract.categoryName.toString()).takeIf { it >= 0 }
                    ?.let {
                        try {
                            cursor.getString(it)
                        } catch (e: Exception) {
                            null
                        }
                    }
                    ?: ""
            val order = cursor.getColumnIndex(ShareResourceCategoryContract.categoryOrder.toString()).takeIf { it >= 0 }
                    ?.let {
                        try {
                            cursor.getString(it)?.takeUnless { t -> t.isEmpty() }?.toInt()
                        } catch (e: Exception) {
                            null
                        }
                    }
                    ?: 0
            // A missing timestamp becomes 0L rather than null, so this object differs from a
            // parceled one whose timestamp was null.
            val localCTimeNano = cursor.getColumnIndex(ShareResourceCategoryContract.localCtimeNano.toString()).takeIf { it >= 0 }
                    ?.let {
                        try {
                            cursor.getString(it)?.takeUnless { t -> t.isEmpty() }?.toLong()
                        } catch (e: Exception) {
                            null
                        }
                    }
                    ?: 0L
            return ShareResourceCategory(id, category, order, localCTimeNano)
        }
    }
}
