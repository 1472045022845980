/*
 * OperationEntry holds one operation item and moves it between four forms: JSON through Gson's
 * SerializedName keys, a database row read through the Cursor constructor, a Parcel for passing
 * between components, and ContentValues for writing back through toContentValues. The Cursor
 * constructor and toContentValues both address columns through OperationEntryContract constants,
 * so the row format is defined there. A Parcel carries no field names, so writeToParcel and
 * createFromParcel must list the fields in the same order with the same types. Adding a property
 * means updating the primary constructor, the Cursor constructor, equals, hashCode, writeToParcel,
 * createFromParcel and toContentValues together.
 */
package com.cyviren.compass.home.homecard.domain

import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.torsavio.kotlin.extension.ContentValues

data class OperationEntry @JvmOverloads constructor(
    var operationEntryType: Int = 0,
    @SerializedName("operation_id") val operationId: Long = -1L,
    @SerializedName("begin_time") val beginTime: Long = -1L,
    @SerializedName("end_time") val endTime: Long = -1L,
    @SerializedName("update_time") val updateTime: Long = -1L,
    @SerializedName("title") val title: String? = "",
    @SerializedName("title_color") val titleColor: String? = "",
    @SerializedName("subtitle") val subtitle: String? = "",
    @SerializedName("subtitle_color") val subtitleColor: String? = "",
    @SerializedName("jump_link") val jumpLink: String? = "",
    @SerializedName("img") val img: String? = "",
    @SerializedName("weight") val weight: Int = 0,
    @SerializedName("button_text") val buttonText: String? = "",
    var status: Int = 0,
    @SerializedName("activity_id") val activityId: Long = -1L,
    @SerializedName("lang") val language: String = "",
    var uniqueKey: String,
    @SerializedName("click_action") val clickAction: Int = 0,
    @SerializedName("close_times") val closeTimes: Int = 0
) : Parcelable {

    // Each column is read as a string; a missing, empty or unparsable value falls back to a default.
    constructor(cursor: Cursor) : this(
        operationEntryType = cursor.getColumnIndex(OperationEntryContract.OPERATION_TYPE.toString())
            .takeIf { it >= 0 }?.let {
                // getColumnIndex returns -1 for an absent column, and the takeIf before this block
                // turns that into null, so the Elvis fallback applies without any read being
                // attempted.
                try {
                    val value = cursor.getString(it)
                    // For example "7" gives 7, while "7.5" or "abc" makes toInt throw
                    // NumberFormatException, which is caught below and becomes -1. A SQL NULL
                    // makes getString return null, which also ends at -1.
                    value?.takeIf { v -> v.isNotEmpty() }?.toInt()
                } catch (e: Exception) {
                    null
                }
            } ?: -1,
        operationId = cursor.getColumnIndex(OperationEntryContract.OPERATION_ID.toString())
            .takeIf { it >= 0 }?.let {
                try {
                    val value = cursor.getString(it)
                    // Same parsing as operationEntryType but into a Long, so a value beyond Int
                    // range such as "3000000000" still parses; anything unparsable becomes -1L.
                    value?.takeIf { v -> v.isNotEmpty() }?.toLong()
                } catch (e: Exception) {
                    null
                }
            } ?: -1L,
        beginTime = cursor.getColumnIndex(OperationEntryContract.BEGIN_TIME.toString())
            .takeIf { it >= 0 }?.let {
                // beginTime, endTime and updateTime all use the same Long parsing with the same
                // -1L fallback.
                try {
                    val value = cursor.getString(it)
                    value?.takeIf { v -> v.isNotEmpty() }?.toLong()
                } catch (e: Exception) {
                    null
                }
            } ?: -1L,
        endTime = cursor.getColumnIndex(OperationEntryContract.END_TIME.toString())
            .takeIf { it >= 0 }?.let {
                try {
                    val value = cursor.getString(it)
                    value?.takeIf { v -> v.isNotEmpty() }?.toLong()
                } catch (e: Exception) {
                    null
                }
            } ?: -1L,
        updateTime = cursor.getColumnIndex(OperationEntryContract.UPDATE_TIME.toString())
            .takeIf { it >= 0 }?.let {
                try {
                    val value = cursor.getString(it)
                    value?.takeIf { v -> v.isNotEmpty() }?.toLong()
                } catch (e: Exception) {
                    null
                }
            } ?: -1L,
        title = cursor.getColumnIndex(OperationEntryContract.TITLE.toString())
            .takeIf { it >= 0 }?.let {
                // Text columns are kept exactly as stored, so an empty string stays empty; only an
                // absent column, a SQL NULL or a read failure turns into "". The same holds for
                // every other text field below.
                try {
                    cursor.getString(it)
                } catch (e: Exception) {
                    null
                }
            } ?: "",
        titleColor = cursor.getColumnIndex(OperationEntryContract.TITLE_COLOR.toString())
            .takeIf { it >= 0 }?.let {
                try {
                    cursor.getString(it)
                } catch (e: Exception) {
                    null
                }
            } ?: "",
        subtitle = cursor.getColumnIndex(OperationEntryContract.SUBTITLE.toString())
            .takeIf { it >= 0 }?.let {
                try {
                    cursor.getString(it)
                } catch (e: Exception) {
                    null
                }
            } ?: "",
        subtitleColor = cursor.getColumnIndex(OperationEntryContract.SUBTITLE_COLOR.toString())
            .takeIf { it >= 0 }?.let {
                try {
                    cursor.getString(it)
                } catch (e: Exception) {
                    null
                }
            } ?: "",
        jumpLink = cursor.getColumnIndex(OperationEntryContract.JUMP_LINK.toString())
            .takeIf { it >= 0 }?.let {
                try {
                    cursor.getString(it)
                } catch (e: Exception) {
                    null
                }
            } ?: "",
        img = cursor.getColumnIndex(OperationEntryContract.IMG.toString())
            .takeIf { it >= 0 }?.let {
                try {
                    cursor.getString(it)
                } catch (e: Exception) {
                    null
                }
            } ?: "",
        weight = cursor.getColumnIndex(OperationEntryContract.WEIGHT.toString())
            .takeIf { it >= 0 }?.let {
                try {
                    val value = cursor.getString(it)
                    // weight falls back to -1 here, while the primary constructor default is 0.
                    value?.takeIf { v -> v.isNotEmpty() }?.toInt()
                } catch (e: Exception) {
                    null
                }
            } ?: -1,
        buttonText = cursor.getColumnIndex(OperationEntryContract.BUTTON_TEXT.toString())
            .takeIf { it >= 0 }?.let {
                try {
                    cursor.getString(it)
                } catch (e: Exception) {
                    null
                }
            } ?: "",
        status = cursor.getColumnIndex(OperationEntryContract.STATUS.toString())
            .takeIf { it >= 0 }?.let {
                try {
                    val value = cursor.getString(it)
                    // Among the Int fields, status is the only one whose fallback, 0, matches its
                    // primary constructor default.
                    value?.takeIf { v -> v.isNotEmpty() }?.toInt()
                } catch (e: Exception) {
                    null
                }
            } ?: 0,
        activityId = cursor.getColumnIndex(OperationEntryContract.ACTIVITY_ID.toString())
            .takeIf { it >= 0 }?.let {
                try {
                    val value = cursor.getString(it)
                    value?.takeIf { v -> v.isNotEmpty() }?.toLong()
                } catch (e: Exception) {
                    null
                }
            } ?: -1L,
        language = cursor.getColumnIndex(OperationEntryContract.LANG.toString())
            .takeIf { it >= 0 }?.let {
                try {
                    cursor.getString(it)
                } catch (e: Exception) {
                    null
                }
            } ?: "",
        uniqueKey = cursor.getColumnIndex(OperationEntryContract.UNIQUE_KEY.toString())
            .takeIf { it >= 0 }?.let {
                try {
                    // uniqueKey is non-null, so the "" fallback is what keeps this constructor
                    // call valid when the column is absent or holds NULL.
                    cursor.getString(it)
                } catch (e: Exception) {
                    null
                }
            } ?: "",
        clickAction = cursor.getColumnIndex(OperationEntryContract.CLICK_ACTION.toString())
            .takeIf { it >= 0 }?.let {
                try {
                    // clickAction and closeTimes both fall back to -1, unlike their primary
                    // constructor default of 0.
                    val value = cursor.getString(it)
                    value?.takeIf { v -> v.isNotEmpty() }?.toInt()
                } catch (e: Exception) {
                    null
                }
            } ?: -1,
        closeTimes = cursor.getColumnIndex(OperationEntryContract.CLOSE_TIMES.toString())
            .takeIf { it >= 0 }?.let {
                try {
                    val value = cursor.getString(it)
                    value?.takeIf { v -> v.isNotEmpty() }?.toInt()
                } catch (e: Exception) {
                    null
                }
            } ?: -1,
    )

    companion object {
        // @JvmField exposes CREATOR as a static field, which is where Android's Parcelable
        // mechanism looks it up.
        @JvmField
        val CREATOR: Parcelable.Creator<OperationEntry> = OperationEntryCreator()
    }

    /**
     * Returns 0 because the entry writes no file descriptors into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Two entries are equal only when all nineteen properties match, including the mutable
     * operationEntryType, status and uniqueKey. Changing one of those after the entry is placed in
     * a HashSet, or used as a HashMap key, leaves it filed under its old hash.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Any other type, and null, is unequal.
        if (other !is OperationEntry) return false

        if (operationEntryType != other.operationEntryType) return false
        if (operationId != other.operationId) return false
        if (beginTime != other.beginTime) return false
        if (endTime != other.endTime) return false
        if (updateTime != other.updateTime) return false
        // The nullable strings compare with Kotlin ==, so two null titles count as equal.
        if (title != other.title) return false
        if (titleColor != other.titleColor) return false
        if (subtitle != other.subtitle) return false
        if (subtitleColor != other.subtitleColor) return false
        if (jumpLink != other.jumpLink) return false
        if (img != other.img) return false
        if (weight != other.weight) return false
        if (buttonText != other.buttonText) return false
        if (status != other.status) return false
        if (activityId != other.activityId) return false
        if (language != other.language) return false
        if (uniqueKey != other.uniqueKey) return false
        if (clickAction != other.clickAction) return false
        return closeTimes == other.closeTimes
    }

    /**
     * Uses the same nineteen properties as equals, so equal entries hash equally. Each step
     * multiplies the running value by 31 and adds the next property's hash, letting Int overflow
     * wrap. Example: operationEntryType 2 and operationId 5L give 2, then 31*2+5 = 67, since
     * Long.hashCode of 5 is 5.
     */
    override fun hashCode(): Int {
        var result = operationEntryType
        result = 31 * result + operationId.hashCode()
        result = 31 * result + beginTime.hashCode()
        result = 31 * result + endTime.hashCode()
        result = 31 * result + updateTime.hashCode()
        // A null string contributes 0, matching how equals treats two nulls as equal.
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (titleColor?.hashCode() ?: 0)
        result = 31 * result + (subtitle?.hashCode() ?: 0)
        result = 31 * result + (subtitleColor?.hashCode() ?: 0)
        result = 31 * result + (jumpLink?.hashCode() ?: 0)
        result = 31 * result + (img?.hashCode() ?: 0)
        // Int properties are added as their own value.
        result = 31 * result + weight
        result = 31 * result + (buttonText?.hashCode() ?: 0)
        result = 31 * result + status
        result = 31 * result + activityId.hashCode()
        result = 31 * result + language.hashCode()
        result = 31 * result + uniqueKey.hashCode()
        result = 31 * result + clickAction
        result = 31 * result + closeTimes
        return result
    }

    /**
     * Writes the fields in declaration order. createFromParcel reads them back in exactly this
     * order and type, so reordering a line or changing a write type here without mirroring it
     * there makes every later field misread.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(operationEntryType)
        parcel.writeLong(operationId)
        parcel.writeLong(beginTime)
        parcel.writeLong(endTime)
        parcel.writeLong(updateTime)
        // Nullable strings may be written as null and are read back as null.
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
        // language and uniqueKey are non-null properties, which the !! reads in createFromParcel
        // rely on.
        parcel.writeString(language)
        parcel.writeString(uniqueKey)
        parcel.writeInt(clickAction)
        parcel.writeInt(closeTimes)
    }

    /**
     * Rebuilds entries from parcels written by writeToParcel, and is reached through CREATOR.
     */
    class OperationEntryCreator : Parcelable.Creator<OperationEntry> {
        override fun createFromParcel(source: Parcel): OperationEntry {
            // Each read here matches one write in writeToParcel, in the same position and with the
            // same type.
            return OperationEntry(
                operationEntryType = source.readInt(),
                operationId = source.readLong(),
                beginTime = source.readLong(),
                endTime = source.readLong(),
                updateTime = source.readLong(),
                title = source.readString(),
                titleColor = source.readString(),
                subtitle = source.readString(),
                subtitleColor = source.readString(),
                jumpLink = source.readString(),
                img = source.readString(),
                weight = source.readInt(),
                buttonText = source.readString(),
                status = source.readInt(),
                activityId = source.readLong(),
                language = source.readString()!!,
                uniqueKey = source.readString()!!,
                clickAction = source.readInt(),
                closeTimes = source.readInt(),
            )
        }

        /**
         * Returns a null-filled array of the requested size, for the framework to fill.
         */
        override fun newArray(size: Int): Array<OperationEntry?> {
            return arrayOfNulls(size)
        }
    }
}

/**
 * Builds the ContentValues for one database row, pairing each OperationEntryContract column with
 * its property. It covers the same nineteen columns that the Cursor constructor reads. The label
 * this@toContentValues names the entry explicitly inside the builder block.
 */
fun OperationEntry.toContentValues() = ContentValues {
    OperationEntryContract.OPERATION_TYPE - this@toContentValues.operationEntryType
    OperationEntryContract.OPERATION_ID - this@toContentValues.operationId
    OperationEntryContract.BEGIN_TIME - this@toContentValues.beginTime
    OperationEntryContract.END_TIME - this@toContentValues.endTime
    OperationEntryContract.UPDATE_TIME - this@toContentValues.updateTime
    OperationEntryContract.TITLE - this@toContentValues.title
    OperationEntryContract.TITLE_COLOR - this@toContentValues.titleColor
    OperationEntryContract.SUBTITLE - this@toContentValues.subtitle
    OperationEntryContract.SUBTITLE_COLOR - this@toContentValues.subtitleColor
    OperationEntryContract.JUMP_LINK - this@toContentValues.jumpLink
    OperationEntryContract.IMG - this@toContentValues.img
    OperationEntryContract.WEIGHT - this@toContentValues.weight
    OperationEntryContract.BUTTON_TEXT - this@toContentValues.buttonText
    OperationEntryContract.STATUS - this@toContentValues.status
    OperationEntryContract.ACTIVITY_ID - this@toContentValues.activityId
    OperationEntryContract.LANG - this@toContentValues.language
    OperationEntryContract.UNIQUE_KEY - this@toContentValues.uniqueKey
    OperationEntryContract.CLICK_ACTION - this@toContentValues.clickAction
    OperationEntryContract.CLOSE_TIMES - this@toContentValues.closeTimes
}
