/*
 * Describes one share link and turns its raw fields into the text, colours and icons that the list
 * and detail screens show. isExpired is the base check: isAlwaysValid and both expiry-text methods
 * call it before they look at the time left. A ShareLink can come from JSON through the
 * SerializedName keys, from a database Cursor through fromCursor, or from a Parcel. writeToParcel
 * and ShareLinkCreator must keep the same field order, or values are read into the wrong fields.
 */
package com.cyviren.compass.sharelink.model

import android.content.Context
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.utils.FileType
import com.jaldevel.drive.kernel.system.TimeProvider
import com.jaldevel.drive.kernel.util.TimeUtil
import com.google.gson.annotations.SerializedName
import com.cyviren.compass.util.FileSizeFormatter
import com.cyviren.compass.util.PathUtils
import java.util.Calendar
import kotlin.math.ceil

class ShareLink(
    @SerializedName("id")
    val id: Long,

    @SerializedName("typical_path")
    val typicalPath: String = "",

    @SerializedName("typical_category")
    val typicalCategory: Int = 0,

    @SerializedName("expired_time_second")
    val expiredTimeSecond: Long = 0L,

    @SerializedName("c_time")
    val cTime: Long = 0L,

    @SerializedName("short_link")
    val shortLink: String = "",

    @SerializedName("status")
    val status : Int = 0,

    @SerializedName("file_count")
    val fileCount : Int = 0,

    @SerializedName("expired_type")
    val expiredType: Int = 0,

    @SerializedName("public")
    val isPublic: Int = 0
) : Parcelable {
    /**
     * The checks run in a fixed order: any non-zero status wins over the expiry type, so a link
     * with status 2 and expiredType 1 still counts as expired. Only the remaining types are
     * compared with the clock, in whole seconds.
     */
    fun isExpired(): Boolean {
        if (status != 0) {
            return true
        }
        if (expiredType == 1) {
            return false
        }
        if (expiredType == -1) {
            return true
        }
        // Times are in seconds. With expiredTimeSecond 1000 and the clock at 1000500 ms (1000 s),
        // the link is not expired; it becomes expired one second later.
        return expiredTimeSecond < TimeProvider.currentTimeMillis() / 1000
    }

    /**
     * 在分享列表页面的过期时间，和分享类型的提示
     */
    fun getListViewExpireTime(context: Context): Pair<String, Int> {
        // Returns the label and colour as a pair. Expired and always-valid links are handled
        // first, so the countdown branch only sees links that are still live.
        return when {
            isExpired() -> Pair(context.getString(R.string.expired), context.resources.getColor(R.color.color_AFB3BF))
            isAlwaysValid() -> Pair(context.getString(R.string.valid_always), context.resources.getColor(R.color.color_0797c4))
            else -> {
                // Seconds left. Each branch below multiplies this by 1000 so it can compare in
                // milliseconds, and checks the largest threshold first.
                val expireTime = expiredTimeSecond - TimeProvider.currentTimeMillis() / 1000
                when {
                    // Above this threshold the list shows the absolute expiry date, not a
                    // countdown.
                    expireTime * 1000 > 31449600000 -> {
                        val dateTime = TimeUtil.formatTime(expiredTimeSecond * 1000, TimeUtil.getExpireDateFormat())
                        Pair(dateTime + context.getString(R.string.string_item_will_expire), context.resources.getColor(R.color.black))
                    }
                    expireTime * 1000 > 86400 * 1000 -> {
                        // Rounds up, so 90000 s left (about 1.04 days) shows as 2 days.
                        val days = ceil(expireTime / 86400.0).toInt()
                        // Under three days (259200 s) the day count is shown in the warning
                        // colour; otherwise it is black.
                        val color = if (expireTime * 1000 < 86400 * 1000 * 3) {
                            context.resources.getColor(R.color.color_FF436A)
                        } else {
                            context.resources.getColor(R.color.black)
                        }
                        Pair(FileSizeFormatter.format(context.getString(R.string.expire_days), days), color)
                    }
                    expireTime * 1000 > 3600 * 1000 -> {
                        // Rounds up, so 3700 s shows as 2 hours. Every hour and minute countdown
                        // uses the warning colour.
                        val hours = ceil(expireTime / 3600.0).toInt()
                        Pair(FileSizeFormatter.format(context.getString(R.string.expire_hours), hours), context.resources.getColor(R.color.color_FF436A))
                    }
                    expireTime * 1000 > 0 -> {
                        // 61 s shows as 2 minutes.
                        val minutes = ceil(expireTime / 60.0).toInt()
                        Pair(FileSizeFormatter.format(context.getString(R.string.expire_minutes), minutes), context.resources.getColor(R.color.color_FF436A))
                    }
                    else -> {
                        Pair(context.getString(R.string.expired), context.resources.getColor(R.color.color_AFB3BF))
                    }
                }
            }
        }
    }

    /**
     * 在分享详情页面的过期时间，和分享类型的提示
     */
    fun getDetailViewExpireTime(context: Context): String {
        // Computed before the expiry checks, but only the countdown branches below use it.
        val expireTime = expiredTimeSecond - TimeProvider.currentTimeMillis() / 1000
        return when {
            isExpired() -> return context.getString(R.string.expired)
            isAlwaysValid() ->
                return context.getString(R.string.valid_always)
            // More than 30 days (2592000 s) left shows the formatted expiry date inside the detail
            // template.
            expireTime > 86400 * 30 -> {
                val expireDate = TimeUtil.formatTime(expiredTimeSecond * 1000, TimeUtil.getYearDateFormat())
                context.getString(R.string.share_link_expire_time_show, expireDate)
            }
            else -> {
                val expireTimeStr = TimeUtil.formatRemainingTime(expireTime, context.getString(R.string.days))
                // Compares the formatted countdown with these two exact strings; either one is
                // shown as expired, not as a countdown.
                if (expireTimeStr == "00:00" || expireTimeStr == "0") {
                    context.getString(R.string.expired)
                } else {
                    context.getString(R.string.share_link_expire_time_show, expireTimeStr)
                }
            }
        }
    }

    /**
     * The first matching rule picks the icon. A category of -1 means folder, and fromCursor stores
     * -1 when the category column is missing or unreadable. Below that, a multi-file share beats
     * the type of its typical file.
     */
    val displayIcon: Int
       get() = when {
           typicalCategory == -1 -> R.drawable.fitype_icon_tsbg_folder_t
           fileCount > 1 -> R.drawable.sharelink_multiple_file
           FileType.isImage(typicalPath) -> R.drawable.fitype_icon_tsbg_image_sharelink_n
           FileType.isVideo(typicalPath) -> R.drawable.fitype_icon_tsbg_video_sharelink_n
           else -> PathUtils.getFileIconResId(typicalPath, false, typicalPath)
        }

    fun getDisplayName(context: Context) : String {
        // Takes the last path segment, so "docs/a.txt" gives "a.txt". A path that is empty or ends
        // in "/" gives an empty segment, and the name falls back to the expired string.
        val fileName = typicalPath.split("/").lastOrNull()
        return when {
            fileName.isNullOrBlank() -> context.getString(R.string.expired)
            // For a share of several files, the typical file's name gets the extra-files suffix.
            fileCount > 1 -> fileName + context.getString(R.string.share_link_list_more_file_name)
            else -> {
                fileName
            }
        }
    }

    /**
     * Uses the short date format when the share was created in the current calendar year, and the
     * format with the year otherwise.
     */
    val displayCTimeForList: String
        get() {
        val shareLinkTime =  Calendar.getInstance().apply {
            // cTime is stored in seconds; Calendar and TimeUtil expect milliseconds.
            timeInMillis = cTime * 1000
        }

        val currentYear = Calendar.getInstance().get(Calendar.YEAR)

        val shareDateTime =  if (currentYear == shareLinkTime.get(Calendar.YEAR)) {
                           TimeUtil.formatTime(cTime * 1000, TimeUtil.getSameYearDateFormat())
                     } else {
                           TimeUtil.formatTime(cTime * 1000, TimeUtil.getYearDateFormat())
                      }
        return shareDateTime
    }

    val displayCTimeForDetail: String
        get() = TimeUtil.formatTime(cTime * 1000, TimeUtil.getYearDateFormat())

    /**
     * Depends on isExpired, so a non-zero status stops a link of type 1 from showing as always
     * valid.
     */
    fun isAlwaysValid() = !isExpired() && expiredType == 1

    override fun describeContents() = 0

    /**
     * The writes must stay in the same order and with the same types as the reads in
     * ShareLinkCreator.createFromParcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            writeLong(id)
            writeString(typicalPath)
            writeInt(typicalCategory)
            writeLong(expiredTimeSecond)
            writeLong(cTime)
            writeString(shortLink)
            writeInt(status)
            writeInt(fileCount)
            writeInt(expiredType)
            writeInt(isPublic)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareLink> = ShareLinkCreator()

        // Values that cannot be read or parsed fall back to the defaults
        fun fromCursor(cursor: Cursor): ShareLink {
            val id = if (cursor.getColumnIndex(ShareLinkContract.ID.toString()) >= 0) {
                try {
                    val idStr = cursor.getString(cursor.getColumnIndex(ShareLinkContract.ID.toString()))
                    if (idStr.isNullOrEmpty() || idStr.isNullOrBlank()) -1L else idStr.toLong()
                } catch (e: Exception) {
                    -1L
                }
            } else -1L

            val typicalPath = if (cursor.getColumnIndex(ShareLinkContract.TYPICAL_PATH.toString()) >= 0) {
                try {
                    cursor.getString(cursor.getColumnIndex(ShareLinkContract.TYPICAL_PATH.toString())) ?: ""
                } catch (e: Exception) {
                    ""
                }
            } else ""

            val typicalCategory = if (cursor.getColumnIndex(ShareLinkContract.TYPICAL_CATEGORY.toString()) >= 0) {
                try {
                    val categoryStr = cursor.getString(cursor.getColumnIndex(ShareLinkContract.TYPICAL_CATEGORY.toString()))
                    if (categoryStr.isNullOrEmpty() || categoryStr.isNullOrBlank()) -1 else categoryStr.toInt()
                } catch (e: Exception) {
                    -1
                }
            } else -1

            val expiredTime = if (cursor.getColumnIndex(ShareLinkContract.EXPIRED_TIME_SECOND.toString()) >= 0) {
                try {
                    val expiredTimeStr = cursor.getString(cursor.getColumnIndex(ShareLinkContract.EXPIRED_TIME_SECOND.toString()))
                    if (expiredTimeStr.isNullOrEmpty() || expiredTimeStr.isNullOrBlank()) 0L else expiredTimeStr.toLong()
                } catch (e: Exception) {
                    0L
                }
            } else 0L

            val cTime = if (cursor.getColumnIndex(ShareLinkContract.C_TIME.toString()) >= 0) {
                try {
                    val cTimeStr = cursor.getString(cursor.getColumnIndex(ShareLinkContract.C_TIME.toString()))
                    if (cTimeStr.isNullOrEmpty() || cTimeStr.isNullOrBlank()) 0L else cTimeStr.toLong()
                } catch (e: Exception) {
                    0L
                }
            } else 0L

            val shortLink = if (cursor.getColumnIndex(ShareLinkContract.SHORT_LINK.toString()) >= 0) {
                try {
                    cursor.getString(cursor.getColumnIndex(ShareLinkContract.SHORT_LINK.toString())) ?: ""
                } catch (e: Exception) {
                    ""
                }
            } else ""

            val status = if (cursor.getColumnIndex(ShareLinkContract.STATUS.toString()) >= 0) {
                try {
                    val statusStr = cursor.getString(cursor.getColumnIndex(ShareLinkContract.STATUS.toString()))
                    if (statusStr.isNullOrEmpty() || statusStr.isNullOrBlank()) 0 else statusStr.toInt()
                } catch (e: Exception) {
                    0
                }
            } else 0

            val fileCount = if (cursor.getColumnIndex(ShareLinkContract.FILE_COUNT.toString()) >= 0) {
                try {
                    val fileCountStr = cursor.getString(cursor.getColumnIndex(ShareLinkContract.FILE_COUNT.toString()))
                    if (fileCountStr.isNullOrEmpty() || fileCountStr.isNullOrBlank()) 0 else fileCountStr.toInt()
                } catch (e: Exception) {
                    0
                }
            } else 0

            val expiredType = if (cursor.getColumnIndex(ShareLinkContract.EXPIRED_TYPE.toString()) >= 0) {
                try {
                    val expiredTypeStr = cursor.getString(cursor.getColumnIndex(ShareLinkContract.EXPIRED_TYPE.toString()))
                    if (expiredTypeStr.isNullOrEmpty() || expiredTypeStr.isNullOrBlank()) 0 else expiredTypeStr.toInt()
                } catch (e: Exception) {
                    0
                }
            } else 0

            // The public flag follows the same pattern: missing, blank or non-numeric values
            // become 0.
            val isPublic = if (cursor.getColumnIndex(ShareLinkContract.PUBLIC.toString()) >= 0) {
                try {
                    val compressedStr = cursor.getString(cursor.getColumnIndex(ShareLinkContract.PUBLIC.toString()))
                    if (compressedStr.isNullOrEmpty() || compressedStr.isNullOrBlank()) 0 else compressedStr.toInt()
                } catch (e: Exception) {
                    0
                }
            } else 0

            return ShareLink(
                id = id,
                typicalPath = typicalPath,
                typicalCategory = typicalCategory,
                expiredTimeSecond = expiredTime,
                cTime = cTime,
                shortLink = shortLink,
                status = status,
                fileCount = fileCount,
                expiredType = expiredType,
                isPublic = isPublic
            )
        }
    }

    /**
     * Rebuilds a ShareLink by reading the fields in the order writeToParcel wrote them. The !! on
     * both strings is safe to rely on only because writeToParcel always writes non-null String
     * fields.
     */
    class ShareLinkCreator : Parcelable.Creator<ShareLink> {
        override fun createFromParcel(parcel: Parcel): ShareLink {
            return ShareLink(
                id = parcel.readLong(),
                typicalPath = parcel.readString()!!,
                typicalCategory = parcel.readInt(),
                expiredTimeSecond = parcel.readLong(),
                cTime = parcel.readLong(),
                shortLink = parcel.readString()!!,
                status = parcel.readInt(),
                fileCount = parcel.readInt(),
                expiredType = parcel.readInt(),
                isPublic = parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<ShareLink?> {
            return arrayOfNulls(size)
        }
    }
}
