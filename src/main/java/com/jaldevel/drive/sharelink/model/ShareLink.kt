/*
 * Models a share link as ten fields that are read from a database cursor by fromCursor, or from
 * JSON through the Gson names, and passed between components as a Parcelable. The expiry logic in
 * isExpired and isAlwaysValid is applied first by both expire-text methods, which then turn the
 * time left into a label. The list text also comes with a color. The other display members turn
 * the stored path, count and creation time into an icon resource, a name and date strings. Times
 * are stored in seconds and multiplied by 1000 wherever millisecond APIs are called.
 */
package com.jaldevel.drive.sharelink.model

import android.content.Context
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.R
import com.jaldevel.drive.cloudfile.utils.FileType
import com.jaldevel.drive.kernel.android.util.ClockUtils
import com.jaldevel.drive.kernel.util.TimeUtils
import com.jaldevel.drive.util.FileNameUtils
import com.jaldevel.drive.util.FileSizeFormatter
import com.google.gson.annotations.SerializedName
import com.torsavio.autodata.Column
import java.util.Calendar
import kotlin.math.ceil

class ShareLink(
    @SerializedName("id") @Column val id: Long,
    @SerializedName("typical_path") @Column val typicalPath: String = "",
    @SerializedName("typical_category") @Column val typicalCategory: Int = 0,
    @SerializedName("expired_time_second") @Column val expiredTimeSecond: Long = 0,
    @SerializedName("c_time") @Column val cTime: Long = 0,
    @SerializedName("short_link") @Column val shortLink: String = "",
    @SerializedName("status") @Column val status: Int = 0,
    @SerializedName("file_count") @Column val fileCount: Int = 0,
    @SerializedName("expired_type") @Column val expiredType: Int = 0,
    @SerializedName("public") @Column val isPublic: Int = 0
) : Parcelable {

    /**
     * Checks run in order, so a nonzero status counts as expired even when expiredType is 1. An
     * expiredType of 1 never expires and -1 always has. Any other type compares the expiry second
     * with ClockUtils.time divided by 1000.
     */
    val isExpired: Boolean
        get() = when {
            status != 0 -> true
            expiredType == 1 -> false
            expiredType == -1 -> true
            else -> expiredTimeSecond < ClockUtils.time / 1000
        }

    /**
     * True only when status is 0 and expiredType is 1, because isExpired then returns false.
     */
    val isAlwaysValid: Boolean
        get() = !isExpired && expiredType == 1

    /**
     * A category of -1, which fromCursor also yields for a missing or unparsable column, takes
     * priority over the file count and the path type. More than one file shows a folder icon
     * before the extension is looked at.
     */
    val displayIcon: Int
        get() = when {
            typicalCategory == -1 -> R.drawable.icon_file_other_48_fileicon
            fileCount > 1 -> R.drawable.icon_file_folder
            FileType.isImage(typicalPath) -> R.drawable.icon_file_image
            FileType.isVideo(typicalPath) -> R.drawable.icon_file_video
            else -> FileNameUtils.getFileIcon(typicalPath, false, typicalPath)
        }

    /**
     * Takes the last path segment: "/docs/a.txt" gives "a.txt". A path ending in "/" or an empty
     * path gives a blank name, which is replaced by the expired text. A multi-file link gets the
     * all-files suffix appended to the name.
     */
    fun getDisplayName(context: Context): String {
        var name = typicalPath
            .split("/")
            .lastOrNull() ?: ""

        if (name.isBlank()) {
            name = context.getString(R.string.expired)
        } else if (fileCount > 1) {
            name += context.getString(R.string.all_file_and_dir)
        }
        return name
    }

    /**
     * The date omits the year when cTime falls in the current calendar year and uses the full date
     * format otherwise. Both calendars use the default time zone.
     */
    val displayCTimeForList: String
        get() {
            val fileTimeCalendar = Calendar.getInstance()
                .apply { timeInMillis = cTime * 1000 }

            val currentCalendar = Calendar.getInstance()
            return if (currentCalendar[Calendar.YEAR] ==
                fileTimeCalendar[Calendar.YEAR]
            ) {
                TimeUtils.formatTime(
                    cTime * 1000,
                    TimeUtils.sameYearDateFormat()
                )
            } else {
                TimeUtils.formatTime(
                    cTime * 1000,
                    TimeUtils.dateFormat()
                )
            }
        }

    /**
     * Always uses the full date format, whatever the year.
     */
    val displayCTimeForDetail: String
        get() = TimeUtils.formatTime(
            cTime * 1000,
            TimeUtils.dateFormat()
        )

    /**
     * duration is in seconds and can be negative, but it is only used once the expired and
     * always-valid cases have returned their text.
     */
    fun getDetailViewExpireTime(context: Context): String {
        val duration = expiredTimeSecond - ClockUtils.time / 1000
        val expire = context.getString(R.string.expired)
        val placeHolder = context.getString(R.string.days)
        val descriptor: String
        if (isExpired) {
            descriptor = context.getString(R.string.expired)
        } else if (isAlwaysValid) {
            descriptor = context.getString(R.string.valid_always)
        } else if (duration > 2592000) {
            descriptor =
                context.getString(R.string.expire_valid, TimeUtils.formatTime(
                    expiredTimeSecond * 1000,
                    TimeUtils.dateFormat()
                ))
        } else {
            val timeLeft = TimeUtils.formatDuration(duration, placeHolder)
            // A countdown that formats to zero is shown as expired, even though isExpired still
            // reported the link as valid.
            descriptor = if (timeLeft == "00:00" || timeLeft == "0") {
                expire
            } else {
                context.getString(R.string.expire_valid, timeLeft)
            }
        }
        return descriptor
    }

    /**
     * Returns a label paired with a color int. Resources.getColor(int) is the deprecated overload
     * without a theme.
     */
    fun getListViewExpireTime(context: Context): Pair<String, Int> {
        if (isExpired) {
            val expired = context.getString(R.string.expired)
            return expired to
                    context.resources.getColor(R.color.color_expired)
        } else if (isAlwaysValid) {
            val fileExpire = context.getString(R.string.valid_always)
            return fileExpire to
                    context.resources.getColor(R.color.color_valid_always)
        }

        // This local shadows the property and holds the seconds left. The year branch therefore
        // reads this.expiredTimeSecond to get the absolute expiry time.
        val expiredTimeSecond = expiredTimeSecond - ClockUtils.time / 1000
        val left = expiredTimeSecond * 1000
        return when {
            left > 31449600000L -> {// 距离过期超过一年
                val year = TimeUtils.formatTime(
                    this.expiredTimeSecond * 1000,
                    TimeUtils.yearFormat()
                )
                (year + context.getString(R.string.year_short_unit)) to context.resources.getColor(
                    R.color.color_file_expire_forever
                )
            }
            // Example: 90000 s left gives left = 90000000 ms, so day = ceil(90000 / 86400) = 2.
            // That is below 259200000 ms (three days), so it uses the expire color. Four days or
            // more would use the forever color.
            left > 86400000L -> {// 距离过期超过一天
                val day = ceil(
                    expiredTimeSecond.toDouble() / 86400L
                ).toInt()
                FileSizeFormatter.format(
                    context.getString(R.string.day),
                    day
                ) to if (left < 259200000L) {
                    context.resources.getColor(R.color.color_file_expire)
                } else {
                    context.resources.getColor(R.color.color_file_expire_forever)
                }
            }
            // Example: 5400 s left gives 5400000 ms, so hour = ceil(1.5) = 2. Rounding up means a
            // link with any part of an hour left shows at least one hour.
            left > 3600000L -> {// 距离过期超过一小时
                val hour = ceil(
                    expiredTimeSecond.toDouble() / 3600L
                ).toInt()
                FileSizeFormatter.format(
                    context.getString(R.string.hour),
                    hour
                ) to context.resources.getColor(R.color.color_file_expire)
            }
            // Example: 90 s left gives minute = ceil(1.5) = 2. One second left still shows 1
            // minute.
            left > 0 -> {// 距离过期不足一小时
                val minute = ceil(
                    expiredTimeSecond.toDouble() / 60L
                ).toInt()
                FileSizeFormatter.format(
                    context.getString(R.string.minute),
                    minute
                ) to context.resources.getColor(R.color.color_file_expire)
            }
            else -> {
                // Reached when the time left is zero or negative but isExpired was false, which
                // happens when the clock passes the expiry second between the two reads.
                context.getString(R.string.expired) to context.resources.getColor(R.color.color_expired)
            }
        }
    }

    override fun describeContents(): Int = 0

    /**
     * The write order must match the argument order in createFromParcel exactly. Swapping two
     * writes of the same type would silently swap the values.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(typicalPath)
        dest.writeInt(typicalCategory)
        dest.writeLong(expiredTimeSecond)
        dest.writeLong(cTime)
        dest.writeString(shortLink)
        dest.writeInt(status)
        dest.writeInt(fileCount)
        dest.writeInt(expiredType)
        dest.writeInt(isPublic)
    }

    class ShareLinkParcelCreator : Parcelable.Creator<ShareLink> {
        /**
         * The reads follow the constructor's parameter order. The two strings are asserted
         * non-null, which holds because writeToParcel only writes the non-null typicalPath and
         * shortLink.
         */
        override fun createFromParcel(source: Parcel): ShareLink {
            return ShareLink(
                source.readLong(),
                source.readString()!!,
                source.readInt(),
                source.readLong(),
                source.readLong(),
                source.readString()!!,
                source.readInt(),
                source.readInt(),
                source.readInt(),
                source.readInt()
            )
        }

        /**
         * Entries start as null and are filled in by the Parcel machinery.
         */
        override fun newArray(size: Int): Array<ShareLink?> {
            return arrayOfNulls(size)
        }
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareLink> = ShareLinkParcelCreator()

        // Missing, empty or unparsable columns fall back to default values
        fun fromCursor(cursor: Cursor): ShareLink {
            // Each column is read as a string and parsed. A negative index, a null or empty value,
            // or a parse exception all fall back, and here the fallback is -1.
            val idIndex = cursor.getColumnIndex(ShareLinkContract.ID.toString())
            val id = try {
                if (idIndex >= 0)
                    cursor.getString(idIndex)?.takeIf { it.isNotEmpty() }?.toLong()
                else null
            } catch (e: Exception) {
                null
            } ?: -1
            val typicalPathIndex = cursor.getColumnIndex(ShareLinkContract.TYPICAL_PATH.toString())
            val typicalPath = try {
                if (typicalPathIndex >= 0)
                    cursor.getString(typicalPathIndex)
                else null
            } catch (e: Exception) {
                null
            } ?: ""
            // This default is -1, not the constructor's 0, so a row without a usable category
            // shows the generic icon in displayIcon.
            val typicalCategoryIndex = cursor.getColumnIndex(ShareLinkContract.TYPICAL_CATEGORY.toString())
            val typicalCategory = try {
                if (typicalCategoryIndex >= 0)
                    cursor.getString(typicalCategoryIndex)?.takeIf { it.isNotEmpty() }?.toInt()
                else null
            } catch (e: Exception) {
                null
            } ?: -1
            val expiredTimeSecondIndex = cursor.getColumnIndex(ShareLinkContract.EXPIRED_TIME_SECOND.toString())
            // A value of 0 in a row with expiredType 0 makes isExpired true, since 0 is earlier
            // than the current second.
            val expiredTimeSecond = try {
                if (expiredTimeSecondIndex >= 0)
                    cursor.getString(expiredTimeSecondIndex)?.takeIf { it.isNotEmpty() }?.toLong()
                else null
            } catch (e: Exception) {
                null
            } ?: 0L
            val cTimeIndex = cursor.getColumnIndex(ShareLinkContract.C_TIME.toString())
            val cTime = try {
                if (cTimeIndex >= 0)
                    cursor.getString(cTimeIndex)?.takeIf { it.isNotEmpty() }?.toLong()
                else null
            } catch (e: Exception) {
                null
            } ?: 0L
            val shortLinkIndex = cursor.getColumnIndex(ShareLinkContract.SHORT_LINK.toString())
            val shortLink = try {
                if (shortLinkIndex >= 0)
                    cursor.getString(shortLinkIndex)
                else null
            } catch (e: Exception) {
                null
            } ?: ""
            val statusIndex = cursor.getColumnIndex(ShareLinkContract.STATUS.toString())
            val status = try {
                if (statusIndex >= 0)
                    cursor.getString(statusIndex)?.takeIf { it.isNotEmpty() }?.toInt()
                else null
            } catch (e: Exception) {
                null
            } ?: 0
            val fileCountIndex = cursor.getColumnIndex(ShareLinkContract.FILE_COUNT.toString())
            val fileCount = try {
                if (fileCountIndex >= 0)
                    cursor.getString(fileCountIndex)?.takeIf { it.isNotEmpty() }?.toInt()
                else null
            } catch (e: Exception) {
                null
            } ?: 0
            val expiredTypeIndex = cursor.getColumnIndex(ShareLinkContract.EXPIRED_TYPE.toString())
            val expiredType = try {
                if (expiredTypeIndex >= 0)
                    cursor.getString(expiredTypeIndex)?.takeIf { it.isNotEmpty() }?.toInt()
                else null
            } catch (e: Exception) {
                null
            } ?: 0
            val isPublicIndex = cursor.getColumnIndex(ShareLinkContract.PUBLIC.toString())
            val isPublic = try {
                if (isPublicIndex >= 0)
                    cursor.getString(isPublicIndex)?.takeIf { it.isNotEmpty() }?.toInt()
                else null
            } catch (e: Exception) {
                null
            } ?: 0

            // The arguments are positional and must stay in the same order as the constructor
            // parameters.
            return ShareLink(
                id,
                typicalPath,
                typicalCategory,
                expiredTimeSecond,
                cTime,
                shortLink,
                status,
                fileCount,
                expiredType,
                isPublic
            )
        }
    }
}
