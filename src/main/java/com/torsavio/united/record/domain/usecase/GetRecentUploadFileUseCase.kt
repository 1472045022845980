/*
 * Lists recently uploaded files that are neither images nor videos as RecentRecordItem entries.
 * action gives CursorLiveData queryCursor as its source and buildFileList as its mapper. The date
 * argument decides whether the rows come from one record id or from one date. Each row is parsed
 * into a CloudFile, a time and an id, and the kept entries stay in cursor order.
 */
package com.torsavio.united.record.domain.usecase

import android.content.Context
import android.database.Cursor
import androidx.lifecycle.LiveData
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.common.database.CursorLiveData
import com.jaldevel.drive.db.record.contract.FileLibraryNotifier
import com.jaldevel.drive.db.record.contract.RecentUploadContract
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.united.record.RecordRepository
import com.torsavio.united.record.model.RecentRecordItem

/**
 * 获取最近上传的文件记录
 */
class GetRecentUploadFileUseCase(
private val context: Context,
private val recordId: Long,
private val date: Int
) :
    UseCase<LiveData<List<RecentRecordItem>>, () -> LiveData<List<RecentRecordItem>>> {

    /**
     * Lazy, so the repository is built on the first query rather than together with the use case.
     */
    private val recordRepository by lazy { RecordRepository() }

    override val action: () -> LiveData<List<RecentRecordItem>> = {
        CursorLiveData({
            buildFileList(it)
        }) {
            queryCursor()
        }
    }

    private fun buildFileList(cursor: Cursor): List<RecentRecordItem> {
        val dataList = arrayListOf<RecentRecordItem>()
        while (cursor.moveToNext()) {
            val fileEntry = CloudFile.FACTORY.createFormCursor(cursor)
            val upload_path =
                cursor.getColumnIndex(RecentUploadContract.UploadColumns.uploadPath().toString()).takeIf { it >= 0 }?.let {
                    try {
                        cursor.getString(it)
                    } catch (ignore: java.lang.Exception) {
                        null
                    }
                } ?: ""
            // A missing column, empty text or non-numeric text all give 0L; "42" gives 42.
            val create_time =
                cursor.getColumnIndex(RecentUploadContract.UploadColumns.createTime().toString()).takeIf { it >= 0 }?.let {
                    try {
                        cursor.getString(it)?.takeIf { s ->
                            s.isNotEmpty()
                        }?.toLong()

                    } catch (ignore: java.lang.Exception) {
                        null
                    }
                } ?: 0L
            // Unlike the other two use cases, fs_id stays a String here, and it is an empty string
            // when the column is absent or unreadable.
            val fs_id =
                cursor.getColumnIndex(FileLibraryNotifier.FileColumns.fsId().toString()).takeIf { it >= 0 }?.let {
                    try {
                        cursor.getString(it)
                    } catch (ignore: java.lang.Exception) {
                        null
                    }
                } ?: ""

            // Only plain files are listed; images and videos are skipped
            if (!fileEntry.isVideo() && !fileEntry.isImage()) {
                val recentUploadContentEntity = RecentRecordItem(fs_id, create_time, fileEntry)
                dataList.add(recentUploadContentEntity)
            }
        }
        return dataList
    }

    /**
     * Only a date of exactly -1 selects the lookup by recordId; any other value, other negatives
     * included, queries by code 3 and that date, and recordId is then ignored.
     */
    private fun queryCursor(): Cursor? {
        return if (date == -1) {
            recordRepository.queryByRecordId(context, recordId)
        } else {
            recordRepository.queryByTypeAndSubtype(context, 3, date)
        }
    }
}
