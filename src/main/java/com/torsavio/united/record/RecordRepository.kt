/*
 * Reads and writes recent-operation records through the Android ContentResolver, across three
 * tables: a play record table whose URI is built from the current account's access token, a media
 * record table reached through FileLibraryNotifier, and the record table wrapped by RecordTable.
 * Public query methods return raw cursors that the caller owns and must close, while the private
 * position and duration lookups close their own. insert splits each incoming record into detail
 * rows and then a summary row. insertReportRecord first trims the play record table and then hands
 * one built record to insert.
 */
package com.torsavio.united.record

import android.content.Context
import android.database.Cursor
import android.net.Uri
import androidx.annotation.WorkerThread
import com.jaldevel.drive.db.record.contract.RecordContent
import com.jaldevel.drive.db.record.contract.RecordNotifier
import com.jaldevel.drive.db.record.media.FileLibraryNotifier
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.system.TimeProvider
import com.torsavio.kotlin.database.Column
import com.torsavio.kotlin.database.extension.count
import com.torsavio.kotlin.database.extension.delete
import com.torsavio.kotlin.database.extension.select
import com.torsavio.kotlin.database.extension.toCursor
import com.torsavio.kotlin.extension.ContentValues
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.asSequence
import com.torsavio.kotlin.extension.d
import com.torsavio.united.record.domain.job.server.response.RecentRecord
import com.torsavio.united.record.domain.job.server.response.RecordDetail
import com.torsavio.united.record.model.RecordReport
import com.torsavio.united.record.ui.adapter.RecentMediaUtil
import com.cyviren.compass.account.Account
import com.cyviren.compass.dynamic.business.db.shareresource.model.SharePlayRecordContract

/**
 * Keeps no fields. Most methods take a Context from the caller, but queryPosition and
 * queryDuration use the application context so they can run inside insert's row builders.
 */
@Tag("RecordRepository")
class RecordRepository {

    /**
     * Play record rows for one record id, read under the current account's token URI and ordered
     * newest first. The fallback lookups rely on that order.
     */
    fun query(context: Context, id: Long): Cursor? {
        return context.contentResolver.query(
            SharePlayRecordContract.playRecordUri.invoke(Account.instance.getAccessToken()),
            null,
            "${SharePlayRecordContract.recordId} = ?",
            arrayOf("$id"),
            "${SharePlayRecordContract.recordTime} DESC"
        )
    }

    /**
     * Matches on resId instead of record id, with no sort order, so row order is whatever the
     * provider returns.
     */
    fun queryByResId(context: Context, id: Long): Cursor? {
        return context.contentResolver.query(
            SharePlayRecordContract.playRecordUri.invoke(Account.instance.getAccessToken()),
            null,
            "${SharePlayRecordContract.resId} = ?",
            arrayOf("$id"),
            null
        )
    }

    /**
     * Media record rows for one record id, newest first by the record table's time column.
     */
    fun queryByRecordId(context: Context, id: Long): Cursor? {
        return context.contentResolver.query(
            FileLibraryNotifier.mediaRecordContract.uri(),
            null,
            "${FileLibraryNotifier.mediaRecordContract.recordIdColumn()} = ?",
            arrayOf("$id"),
            "${RecordTable.timeColumn()} DESC "
        )
    }

    /** Reads a column as a long; null when the column is missing, empty or not a number. */
    private fun Cursor.getLongOrNull(columnName: String): Long? {
        val columnIndex = getColumnIndex(columnName)
        if (columnIndex < 0) return null
        // The value is read as text and then parsed, so "12.5" or any non-numeric text throws
        // inside the try and becomes null instead of being truncated.
        return try {
            val value = getString(columnIndex)
            if (value.isNullOrEmpty()) null else value.toLong()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Walks the matching rows newest first and returns the first position above zero. It returns 0
     * when there are no rows, the cursor is null, or every value is missing or not positive. For
     * example, stored positions 0, 4200, 3000 give 4200.
     */
    private fun queryPosition(isClient: Boolean, id: Long): Long {
        if (isClient) {
            queryByRecordId(BaseShellApplication.getContext(), id)?.use { c ->
                c.asSequence().forEach {
                    // The Column is turned into its string form because getLongOrNull looks the
                    // column up by name.
                    val cur = it.getLongOrNull(FileLibraryNotifier.mediaRecordContract.curPositionColumn().toString())
                    if (cur != null && cur > 0L) {
                        return cur
                    }
                }
            }
        } else {
            query(BaseShellApplication.getContext(), id)?.use { c ->
                c.asSequence().forEach {
                    val cur = it.getLongOrNull(SharePlayRecordContract.curPosition.toString())
                    if (cur != null && cur > 0L) {
                        return cur
                    }
                }
            }
        }
        return 0
    }

    /**
     * Same walk as queryPosition but over the duration column. A row with a positive duration is
     * chosen even if its position was zero.
     */
    private fun queryDuration(isClient: Boolean, id: Long): Long {
        if (isClient) {
            queryByRecordId(BaseShellApplication.getContext(), id)?.use { c ->
                c.asSequence().forEach {
                    val duration = it.getLongOrNull(FileLibraryNotifier.mediaRecordContract.durationColumn().toString())
                    if (duration != null && duration > 0L) {
                        return duration
                    }
                }
            }
        } else {
            query(BaseShellApplication.getContext(), id)?.use { c ->
                c.asSequence().forEach {
                    val duration = it.getLongOrNull(SharePlayRecordContract.duration.toString())
                    if (duration != null && duration > 0L) {
                        return duration
                    }
                }
            }
        }
        return 0
    }

    /**
     * Deletes media rows under one record id whose fsId is in the given set. Each fsId is bound as
     * its own argument, so the placeholder count is taken from the same array.
     */
    fun deleteByFsIds(context: Context, recordResId: Long, fsIds: Collection<Long>) {
        // With no fsIds there is nothing to match, so no provider call is made.
        if (fsIds.isEmpty()) return
        val placeholders = fsIds.map { it.toString() }.toTypedArray()
        val builder = FileLibraryNotifier.mediaRecordContract
        context.contentResolver.delete(
            builder.uri(),
            "${builder.recordIdColumn()} = $recordResId AND ${builder.fsIdColumn()} IN (${RecentMediaUtil.buildPlaceholders(placeholders.size)})",
            placeholders
        )
    }

    /**
     * The same record ids are removed from both the record table and the media record table, so
     * neither keeps rows for the other.
     */
    fun deleteByIds(context: Context, ids: Collection<Long>) {
        // An empty set returns before either delete runs, so neither table is touched.
        if (ids.isEmpty()) return
        val mediaIds = ids.map { it.toString() }.toTypedArray()
        context.contentResolver.delete(
            RecordTable.uri(),
            "${RecordTable.recordIdColumn()} IN (${RecentMediaUtil.buildPlaceholders(mediaIds.size)})",
            mediaIds
        )
        context.contentResolver.delete(
            FileLibraryNotifier.mediaRecordContract.uri(),
            "${FileLibraryNotifier.mediaRecordContract.recordIdColumn()} IN (${RecentMediaUtil.buildPlaceholders(mediaIds.size)})",
            mediaIds
        )
    }

    /**
     * An empty selection with no arguments matches every media record row. Rows are newest first,
     * and rows with equal times are ordered by type, descending.
     */
    fun queryAll(context: Context): Cursor? {
        return context.contentResolver.query(
            FileLibraryNotifier.mediaRecordContract.uri(),
            null,
            "",
            arrayOf(),
            "${RecordTable.timeColumn()} DESC , ${RecordTable.typeColumn()} DESC ",
        )
    }

    /**
     * Putting DISTINCT at the front of the single projection column makes the query return one row
     * per type value.
     */
    fun queryDistinctTypes(context: Context): Cursor? {
        return context.contentResolver.query(
            FileLibraryNotifier.mediaRecordContract.uri(),
            arrayOf("DISTINCT ${RecordTable.typeColumn()}"),
            "",
            arrayOf(),
            null
        )
    }

    /**
     * The annotation only marks the expected thread. Nothing here switches threads.
     */
    @WorkerThread
    fun queryByTitle(context: Context, title: String): Cursor? {
        // Appending LIMIT 1 to the sort clause keeps at most the newest row with that exact file
        // name.
        return context.contentResolver.query(
            FileLibraryNotifier.mediaRecordContract.uri(),
            null,
            "file_name = ?",
            arrayOf(title),
            "${RecordTable.timeColumn()} DESC LIMIT 1",
        )
    }

    /**
     * The limit is written into the sort clause, so at most limit rows come back, newest first.
     */
    fun queryByTypeLimited(context: Context, type: Int, limit: Int): Cursor? {
        return context.contentResolver.query(
            FileLibraryNotifier.mediaRecordContract.uri(),
            null,
            "${RecordTable.typeColumn()} = ?",
            arrayOf("$type"),
            "${RecordTable.timeColumn()} DESC LIMIT $limit",
        )
    }

    fun queryByTypeAndSubtype(context: Context, type: Int, subtype: Int): Cursor? {
        return context.contentResolver.query(
            FileLibraryNotifier.mediaRecordContract.uri(),
            null,
            "${RecordTable.typeColumn()} = ? AND ${RecordTable.subtypeColumn()} = ?",
            arrayOf("$type", "$subtype"),
            "${RecordTable.timeColumn()} DESC ",
        )
    }

    /**
     * A null type or subtype is turned into the text "null" by the string template and bound as
     * that text.
     */
    fun queryByTypeAndSubtypeLimited(context: Context, type: Int?, subtype: Int?, limit: Int): Cursor? {
        return context.contentResolver.query(
            FileLibraryNotifier.mediaRecordContract.uri(),
            null,
            "${RecordTable.typeColumn()} = ? AND ${RecordTable.subtypeColumn()} = ?",
            arrayOf("$type", "$subtype"),
            "${RecordTable.timeColumn()} DESC LIMIT $limit",
        )
    }

    fun queryByTypeAndFsIdLimited(context: Context, type: Int?, fsId: Long?, limit: Int): Cursor? {
        return context.contentResolver.query(
            FileLibraryNotifier.mediaRecordContract.uri(),
            null,
            "${RecordTable.typeColumn()} = ? AND ${FileLibraryNotifier.mediaRecordContract.recordIdColumn()} = ?",
            arrayOf("$type", "$fsId"),
            "${RecordTable.timeColumn()} DESC LIMIT $limit",
        )
    }

    /**
     * Does nothing unless sharedInfoFsId is non-null. Otherwise it trims first, so the cap check
     * runs before the new rows land.
     */
    fun insertReportRecord(context: Context, report: RecordReport, sharedInfoFsId: Long?) {
        if (sharedInfoFsId != null) {
            trimReportRecords(report, context)
            // Builds one detail per fsId in the report. All of them share the report's progress,
            // duration and resId, and each gets the current time.
            val list = report.detail.fsIds.map {
                RecordDetail(
                    it, TimeProvider.currentTime(), report.detail.progressAndSeriesItemPos,
                    report.detail.duration, report.detail.resId
                )
            }
            // The details and the report's fsIds go into a single record, which insert then writes
            // like any other.
            insert(
                context, listOf(
                    RecentRecord(
                        list, report.detail.fsIds, TimeProvider.currentTime(),
                        report.reportType, sharedInfoFsId
                    )
                )
            )
        }
    }

    /**
     * Trims only when reportType is 1 and the report carries a nonzero resId. Every other report
     * skips the count query entirely.
     */
    private fun trimReportRecords(report: RecordReport, context: Context) {
        if (report.reportType != 1) return
        if (report.detail.resId == 0L) return
        val uri =
            SharePlayRecordContract.playRecordUri.invoke(Account.instance.getAccessToken())
        val itemCount = uri.count(context)
        // Keeps the table near 500 rows by selecting the oldest count minus 500 rows, sorted by
        // time ascending. With 503 rows, 3 record ids are picked. With exactly 500, the limit is
        // 0.
        if (itemCount >= 500) {
            uri.select(
                SharePlayRecordContract.recordId,
                SharePlayRecordContract.recordTime
            ).sort("${SharePlayRecordContract.recordTime} ASC")
                .limit(itemCount - 500)
                .toCursor(context)?.use { cursor ->
                    val idList = mutableListOf<Long>()
                    // If reading fails partway, a debug line is logged and the ids collected so
                    // far are still deleted below.
                    runCatching {
                        while (cursor.moveToNext()) {
                            val id =
                                cursor.getLongOrNull(SharePlayRecordContract.recordId.toString())
                            if (id != null) {
                                idList.add(id)
                            }
                        }
                    }.onFailure {
                        "insertReportRecord 删除失败".d()
                    }
                    // The delete matches on record id, so every row that carries one of the picked
                    // ids is removed.
                    uri.delete(context).where(SharePlayRecordContract.recordId).values(idList)
                }
        }
    }

    /**
     * Each record is written to its detail table first, then once more as a summary row in the
     * record table.
     */
    fun insert(context: Context, response: List<RecentRecord>) {
        // Each record is handled on its own. Only records with opType 1 take the split path, and
        // every other record only gets plain record-id and fsId pairs.
        response.forEach { record ->
            if (record.opType == 1) {//播放记录的存储不一样，单独处理
                /**
                 * Details with a nonzero resId go to the account-scoped play record table. The
                 * next filter sends those with no resId but a nonzero fsId to the media table. A
                 * detail with neither is dropped.
                 */
                record.recordDetails?.filter { (it.resId ?: 0L) != 0L }?.let {
                    val fsIdContent = it.map { detail ->
                        ContentValues {
                            SharePlayRecordContract.recordId - record.opId
                            SharePlayRecordContract.resId - detail.resId
                            SharePlayRecordContract.fsId - detail.fsId
                            // A positive mTime on the record wins. Otherwise each detail's own
                            // time is used, so details can carry different times when mTime is
                            // absent or not positive.
                            SharePlayRecordContract.recordTime -
                                if ((record.mTime ?: 0L) > 0L)
                                    record.mTime else detail.recordFsidTimeMillis
                            // With no positive duration on the detail, position and duration come
                            // from rows already stored under the same opId. This lookup runs
                            // before the bulkInsert below, so it never reads the rows being built.
                            if ((detail.videoDuration ?: 0L) > 0L) {
                                SharePlayRecordContract.curPosition - detail.progressAndSeriesItemPos
                                SharePlayRecordContract.duration - detail.videoDuration
                            } else {
                                SharePlayRecordContract.curPosition - queryPosition(
                                    isClient = false,
                                    id = record.opId
                                )
                                SharePlayRecordContract.duration - queryDuration(
                                    isClient = false,
                                    id = record.opId
                                )
                            }
                        }
                    }
                    val contentValues = fsIdContent.toTypedArray()
                    context.contentResolver.bulkInsert(
                        SharePlayRecordContract.playRecordUri.invoke(Account.instance.getAccessToken()),
                        contentValues
                    )
                }
                record.recordDetails?.filter { (it.resId ?: 0L) == 0L && it.fsId != 0L }?.let {
                    val fsIdContent = it.map { detail ->
                        ContentValues {
                            FileLibraryNotifier.mediaRecordContract.recordIdColumn() - record.opId
                            FileLibraryNotifier.mediaRecordContract.fsIdColumn() - detail.fsId
                            // This branch tests mTime against zero instead of greater than zero,
                            // so a negative mTime is kept here but not in the play record branch.
                            FileLibraryNotifier.mediaRecordContract.recordTimeColumn() -
                                if ((record.mTime ?: 0L) != 0L) record.mTime
                                else detail.recordFsidTimeMillis
                            if ((detail.videoDuration ?: 0L) > 0L) {
                                FileLibraryNotifier.mediaRecordContract.curPositionColumn() - detail.progressAndSeriesItemPos
                                FileLibraryNotifier.mediaRecordContract.durationColumn() - detail.videoDuration
                            } else {
                                FileLibraryNotifier.mediaRecordContract.curPositionColumn() - queryPosition(
                                    isClient = true,
                                    id = record.opId
                                )
                                FileLibraryNotifier.mediaRecordContract.durationColumn() - queryDuration(
                                    isClient = true,
                                    id = record.opId
                                )
                            }
                        }
                    }
                    val contentValues = fsIdContent.toTypedArray()
                    context.contentResolver.bulkInsert(
                        FileLibraryNotifier.mediaRecordContract.uri(),
                        contentValues
                    )
                }

            } else {

                // Null fsIds yield null and an empty list yields an empty array. Both skip the
                // insert below.
                val contentValues = record.fsIds?.map { fsId ->
                    ContentValues {
                        FileLibraryNotifier.mediaRecordContract.recordIdColumn() - record.opId
                        FileLibraryNotifier.mediaRecordContract.fsIdColumn() - fsId
                    }
                }?.toTypedArray()

                contentValues?.let {
                    if (contentValues.isNotEmpty()) {
                        context.contentResolver.bulkInsert(FileLibraryNotifier.mediaRecordContract.uri(), it)
                    }
                }
            }
        }
        // The summary rows cover every record in the response, including ones whose detail rows
        // were all filtered out.
        val cursorResult = response.map {
            it.toContentValues()
        }.toTypedArray()
        // An empty response makes no provider call.
        if (cursorResult.isNotEmpty()) {
            context.contentResolver.bulkInsert(RecordTable.uri(), cursorResult)
        }
    }

}

/** The record table: one row per recent operation, with its type and, as subtype, its date. */
private object RecordTable {
    /**
     * All queries and deletes above that name RecordTable resolve through these accessors, so
     * changing a column here changes every filter and sort order that uses it.
     */
    fun uri(): Uri = RecordContent.getContentUri()
    fun recordIdColumn(): Column = RecordNotifier.RECORD_ID_COLUMN
    fun timeColumn(): Column = RecordNotifier.CREATE_TIME_COLUMN
    fun typeColumn(): Column = RecordNotifier.RECORD_TYPE_COLUMN
    fun subtypeColumn(): Column = RecordNotifier.DEVICE_NAME_COLUMN
}
