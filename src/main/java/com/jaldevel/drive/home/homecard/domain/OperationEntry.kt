/*
 * Holds one operation card record that can be built three ways: from JSON through the serialized
 * names, from a database cursor through the secondary constructor, or from a Parcel through
 * OperationEntryCreator. The cursor path reads every column as text and converts it, falling back
 * to fixed values when a column is absent, empty or unparsable. writeToParcel and createFromParcel
 * must keep the same field order, because Parcel values are read back by position, not by name.
 */
package com.jaldevel.drive.home.homecard.domain

import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.torsavio.autodata.Column

/**
 * uniqueKey is the only parameter without a default, so every construction, including the cursor
 * and parcel paths, must supply it.
 */
data class OperationEntry @JvmOverloads constructor(

    /**业务类型*/
    @Column
    var operationEntryType: Int = 0,

    /**活动的唯一标识 */
    @Column
    @SerializedName("operation_id")
    val operationId: Long = -1,

    /**开始时间 */
    @Column
    @SerializedName("begin_time")
    val beginTime: Long = -1,

    /**结束时间 */
    @Column
    @SerializedName("end_time")
    val endTime: Long = -1,

    @Column
    @SerializedName("update_time")
    val updateTime: Long = -1,

    /**标题 */
    @Column
    @SerializedName("title")
    val title: String? = "",

    /**标题色值*/
    @Column
    @SerializedName("title_color")
    val titleColor: String? = "",

    /**副标题 */
    @Column
    @SerializedName("subtitle")
    val subtitle: String? = "",

    /**副标题色值*/
    @Column
    @SerializedName("subtitle_color")
    val subtitleColor: String? = "",

    /**跳转的url */
    @Column
    @SerializedName("jump_link")
    val jumpLink: String? = "",

    /**图片链接*/
    @Column
    @SerializedName("img")
    val img: String? = "",

    /**权重 */
    @Column
    @SerializedName("weight")
    val weight: Int = 0,

    /**按钮名称*/
    @Column
    @SerializedName("button_text")
    val buttonText: String? = "",

    @Column
    var status: Int = 0,

    @Column
    @SerializedName("activity_id")
    val activityId: Long = -1,

    @Column
    @SerializedName("lang")
    val language: String = "",

    @Column
    var uniqueKey: String,

    @Column
    @SerializedName("click_action")
    val clickAction: Int = 0,

    @Column
    @SerializedName("close_times")
    val closeTimes: Int = 0
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OperationEntry> = OperationEntryCreator()

        /**
         * Looks the column up by column.toString(); a name the cursor lacks gives index -1 and so
         * null, and any exception from getString also becomes null instead of propagating.
         */
        private fun columnValue(cursor: Cursor, column: com.torsavio.kotlin.database.Column): String? {
            val columnIndex: Int = cursor.getColumnIndex(column.toString())
            if (columnIndex < 0) {
                return null
            }
            return try {
                cursor.getString(columnIndex)
            } catch (e: Exception) {
                null
            }
        }

        /**
         * Yields null for a missing, empty or unparsable value, for example "7" gives 7 but "7a"
         * or "" gives null, leaving the fallback to the caller.
         */
        private fun intValue(cursor: Cursor, column: com.torsavio.kotlin.database.Column): Int? {
            val value: String? = columnValue(cursor, column)
            return if (value == null || value.isEmpty()) null else try {
                value.toInt()
            } catch (e: Exception) {
                null
            }
        }

        /**
         * Same conversion as intValue but to Long, so "42" gives 42L and a missing column gives
         * null.
         */
        private fun longValue(cursor: Cursor, column: com.torsavio.kotlin.database.Column): Long? {
            val value: String? = columnValue(cursor, column)
            return if (value == null || value.isEmpty()) null else try {
                value.toLong()
            } catch (e: Exception) {
                null
            }
        }

        /**
         * Never returns null: a missing or failed column becomes an empty string, which suits the
         * non-null language and uniqueKey parameters.
         */
        private fun stringValue(cursor: Cursor, column: com.torsavio.kotlin.database.Column): String {
            return columnValue(cursor, column).orEmpty()
        }
    }

    /**
     * Arguments are positional and must follow the primary constructor's order. Fallbacks here
     * differ from the parameter defaults: a missing type, weight, clickAction or closeTimes
     * becomes -1 rather than 0, while status falls back to 0; for example, a cursor without a
     * weight column yields weight -1.
     */
    constructor(cursor: Cursor) : this(
        intValue(cursor, OperationEntryContract.operationTypeColumn) ?: -1,
        longValue(cursor, OperationEntryContract.operationIdColumn) ?: -1L,
        longValue(cursor, OperationEntryContract.beginTimeColumn) ?: -1L,
        longValue(cursor, OperationEntryContract.endTimeColumn) ?: -1L,
        longValue(cursor, OperationEntryContract.updateTimeColumn) ?: -1L,
        stringValue(cursor, OperationEntryContract.titleColumn),
        stringValue(cursor, OperationEntryContract.titleColorColumn),
        stringValue(cursor, OperationEntryContract.subtitleColumn),
        stringValue(cursor, OperationEntryContract.subtitleColorColumn),
        stringValue(cursor, OperationEntryContract.jumpLinkColumn),
        stringValue(cursor, OperationEntryContract.imgColumn),
        intValue(cursor, OperationEntryContract.weightColumn) ?: -1,
        stringValue(cursor, OperationEntryContract.buttonTextColumn),
        intValue(cursor, OperationEntryContract.statusColumn) ?: 0,
        longValue(cursor, OperationEntryContract.activityIdColumn) ?: -1L,
        stringValue(cursor, OperationEntryContract.langColumn),
        stringValue(cursor, OperationEntryContract.uniqueKeyColumn),
        intValue(cursor, OperationEntryContract.clickActionColumn) ?: -1,
        intValue(cursor, OperationEntryContract.closeTimesColumn) ?: -1
    )

    /**
     * Returns 0 because no field carries a file descriptor or other special object.
     */
    override fun describeContents(): Int = 0

    /**
     * The write order is a contract with createFromParcel; adding, removing or reordering a field
     * here without the same change there shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(operationEntryType)
        parcel.writeLong(operationId)
        parcel.writeLong(beginTime)
        parcel.writeLong(endTime)
        parcel.writeLong(updateTime)
        parcel.writeString(title)
        parcel.writeString(titleColor)
        parcel.writeString(subtitle)
        parcel.writeString(subtitleColor)
        parcel.writeString(jumpLink)
        parcel.writeString(img)
        parcel.writeInt(weight)
        parcel.writeString(buttonText)
        parcel.writeInt(status)
        parcel.writeLong(activityId)
        parcel.writeString(language)
        parcel.writeString(uniqueKey)
        parcel.writeInt(clickAction)
        parcel.writeInt(closeTimes)
    }

    /**
     * Reads in exactly the order writeToParcel writes. Nullable string fields keep a null as null,
     * while language and uniqueKey turn a null into an empty string through orEmpty.
     */
    class OperationEntryCreator : Parcelable.Creator<OperationEntry> {
        override fun createFromParcel(parcel: Parcel): OperationEntry {
            return OperationEntry(
                parcel.readInt(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readLong(),
                parcel.readString().orEmpty(),
                parcel.readString().orEmpty(),
                parcel.readInt(),
                parcel.readInt()
            )
        }

        /**
         * Returns an array of the requested size with every slot null, as Parcelable.Creator
         * expects.
         */
        override fun newArray(size: Int): Array<OperationEntry?> {
            return arrayOfNulls(size)
        }
    }
}
