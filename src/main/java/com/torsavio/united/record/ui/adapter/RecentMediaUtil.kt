/*
 * Helpers for the recent-records screens: turning a cursor of record rows into display items,
 * clearing records, building titles from time values, building a placeholder list and sharing
 * files. Each cursor row becomes a file plus extra info. Numeric columns are read as strings, and
 * a missing, empty or unparsable value falls back to a default. The title helpers feed their time
 * values into formatTime or into TimeUtil formats, and return an empty string when there is no
 * time or no query type.
 */
package com.torsavio.united.record.ui.adapter

import android.content.Context
import android.database.Cursor
import androidx.fragment.app.FragmentActivity
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.db.record.contract.FileLibraryNotifier
import com.jaldevel.drive.db.record.contract.RecordFilesColumns
import com.jaldevel.drive.kernel.util.TimeUtil
import com.torsavio.kotlin.extension.asSequence
import com.torsavio.united.record.domain.IRecord
import com.torsavio.united.record.domain.job.JobFlags
import com.torsavio.united.record.model.RecentExtraInfo
import com.torsavio.united.record.model.RecentMediaDataItem
import com.torsavio.united.record.ui.activity.RecentMediaActivity.Companion.QueryType
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.buildCommonParameters
import rubik.generate.context.jaldevel_com_jaldevel_drive_cloud_image.CloudImageContext

/**
 * Helpers of the recent-records screens. Java callers reach them as static methods.
 */
object RecentMediaUtil {

/**
 * Returns a list that is never null, with one item per row in cursor order, so an empty cursor
 * gives an empty list.
 */
@JvmStatic
fun Cursor.toMediaDataItems(): List<RecentMediaDataItem>? {
    val cursor = this
    val rowItemInfos = mutableListOf<RecentMediaDataItem>()
    cursor.asSequence().forEach {
        val file = CloudFile.FACTORY.createFormCursor(it)
        // Duration is read only for video files. A missing column, an empty value or a non-numeric
        // value such as "abc" (whose parse error is caught) all leave the duration at 0.
        if (file.isVideo) {
            file.duration =
                cursor.getColumnIndex(FileLibraryNotifier.columns.durationColumn().toString())
                    .takeIf { columnIndex ->
                        columnIndex >= 0
                    }?.let { columnIndex ->
                        try {
                            // Cursor.getLong 对于非数值格式的数据会报错，改为字符串读取后再处理转为数值格式
                            cursor.getString(columnIndex)
                                ?.takeIf { value ->
                                    value.isNotEmpty()
                                }?.toLong()
                        } catch (e: Exception) {
                            null
                        }
                    }
                    ?: 0L
        }
        // Uses the same string-then-parse reading as the duration, but falls back to -1 rather
        // than 0, so callers can tell that the time is absent.
        val uploadTime =
            it.getColumnIndex(FileLibraryNotifier.columns.timeColumn().toString())
                .takeIf { columnIndex ->
                    columnIndex >= 0
                }?.let { columnIndex ->
                    try {
                        // Cursor.getLong 对于非数值格式的数据会报错，改为字符串读取后再处理转为数值格式
                        it.getString(columnIndex)
                            ?.takeIf { value ->
                                value.isNotEmpty()
                            }?.toLong()
                    } catch (e: Exception) {
                        null
                    }
                } ?: -1L
        // Record time is read the same way, and -1 marks a missing or unreadable value.
        val recordTime =
            it.getColumnIndex(RecordFilesColumns.INSTANCE.fileRecordTimeColumn().toString())
                .takeIf { columnIndex ->
                    columnIndex >= 0
                }?.let { columnIndex ->
                    try {
                        it.getString(columnIndex)
                            ?.takeIf { value ->
                                value.isNotEmpty()
                            }?.toLong()
                    } catch (e: Exception) {
                        null
                    }
                } ?: -1L
        // Parsed as an Int rather than a Long, with -1 as the fallback.
        val imageCategory =
            it.getColumnIndex(RecordFilesColumns.INSTANCE.mediaTypeColumn().toString())
                .takeIf { columnIndex ->
                    columnIndex >= 0
                }?.let { columnIndex ->
                    try {
                        it.getString(columnIndex)
                            ?.takeIf { value ->
                                value.isNotEmpty()
                            }?.toInt()
                    } catch (e: Exception) {
                        null
                    }
                } ?: -1
        // The last two RecentExtraInfo values are always fixed at 0 and false here, whatever the
        // row holds.
        rowItemInfos.add(
            RecentMediaDataItem(
                file,
                RecentExtraInfo(
                    uploadTime,
                    recordTime,
                    imageCategory,
                    0,
                    false
                )
            )
        )
    }
    return rowItemInfos
}

@JvmStatic
fun refreshRecord(context: Context) {
    // Nothing is cleared while JobFlags is enabled.
    if (JobFlags.isEnabled()) {
        return
    }
    (ComponentManager.getInstance().activityCallback?.getComponent(
        IRecord::class.java.getName()
    ) as IRecord?)?.clearAllRecords(buildCommonParameters(Account.instance, context))
}

@JvmStatic
fun formatQueryTitle(
    context: Context,
    queryType: QueryType?,
    imageTime: Int,
    recordTime: Long
): String {
    // A null query type, or any type other than RECORD_ID or DATE, gives an empty title.
    return when (queryType) {
        QueryType.RECORD_ID -> {
            formatTime(context, recordTime)
        }
        // imageTime holds the date as eight yyyyMMdd digits. If parsing fails, the time falls back
        // to 0 and the epoch start is formatted.
        QueryType.DATE -> {
            val date =
                TimeUtil.stringToDate(imageTime.toString(), TimeUtil.yyyyMMddFormat())
            val time = date?.time ?: 0L
            val format = if (TimeUtil.isToday(time)) {
                TimeUtil.monthDayFormat()
            } else {
                TimeUtil.yMdFormat()
            }
            TimeUtil.formatTimeMillis(time, format)
        }
        else -> {
            ""
        }
    }
}

/**
 * month is a yyyyMM integer, and -1 means the title has no month.
 */
@JvmStatic
fun formatRecentTitle(context: Context, month: Int, latestRecordTime: Long = -1L): String {
    // Without a month, the latest record time is used if it was given. Otherwise the fixed string
    // resource is used.
    if (month == -1) {
        return if (latestRecordTime != -1L) {
            formatTime(context, latestRecordTime)
        } else {
            // home recent upload title
            context.resources.getString(2132280729)
        }
    }
    // The month digits are parsed as yyyyMM. A value that fails to parse becomes time 0.
    val date = TimeUtil.stringToDate(month.toString(), TimeUtil.yyyyMMFormat())
    val time = date?.time ?: 0L
    TimeUtil.isToday(latestRecordTime)
    return TimeUtil.formatTimeMillis(time, TimeUtil.monthDayFormat())
}

@JvmStatic
fun formatTime(context: Context, millis: Long?, isImageTime: Boolean = false): String {
    if (millis == null) return ""
    return if (isImageTime) {
        TimeUtil.formatTimeMillis(
            millis,
            if (TimeUtil.isToday(millis)) {
                TimeUtil.monthDayFormat()
            } else {
                TimeUtil.yMdFormat()
            }
        )
    } else {
        TimeUtil.formatTimeMillis(
            millis,
            if (TimeUtil.isToday(millis)) {
                TimeUtil.mdFormatterWithoutYear()
            } else {
                TimeUtil.mdFormatter()
            }
        )
    }
}

@JvmStatic
fun buildPlaceholders(itemCount: Int): String? {
    val placeholders = StringBuilder((itemCount shl 1) - 1) // place holder and `,`
    placeholders.append("?")
    for (i in 1 until itemCount) {
        placeholders.append(",?")
    }
    return placeholders.toString()
}

@JvmStatic
fun shareMedia(
    activity: FragmentActivity,
    src: Collection<CloudFile>,
    callback: () -> Unit
) {
    // Hands the files and the callback straight to CloudImageContext.share, with its boolean
    // argument fixed to false.
    CloudImageContext.share(activity, src, false, callback)
}

/**
 * Title of a day section of recent images: the day of the section's first item, without the year
 * for today.
 */
@JvmStatic
fun formatSectionTitle(context: Context, sectionCTime: Long?): String {
    // Passing true selects the month-day or year-month-day formats instead of the record formats.
    return formatTime(context, sectionCTime, true)
}
}
