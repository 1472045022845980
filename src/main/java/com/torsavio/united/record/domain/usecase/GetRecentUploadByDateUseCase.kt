/*
 * Turns one date's upload records into a flat list of RecordState rows for display. action gives
 * CursorLiveData a supplier that runs the repository query for this date and a mapper,
 * buildDateGroups. The mapper collects every row into a single RecentUpload and sorts each file
 * into the image, video or other list by its CloudFile type. That group is then expanded into a
 * header followed only by the sections that have content, so an empty cursor yields an empty list.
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
import com.torsavio.united.record.model.RecentUpload
import com.torsavio.united.record.model.RecentUploadFileContact
import com.torsavio.united.record.model.RecordState

/**
 * Emits the uploads of one date as a single group: a time header, then one entry per non-empty
 * list of images, videos and other files.
 */
class GetRecentUploadByDateUseCase(
    private val context: Context,
    val date: Int
) :
    UseCase<LiveData<List<RecordState>>, () -> LiveData<List<RecordState>>> {

    private val recordRepository: RecordRepository = RecordRepository()

    /**
     * Building this property runs no query; each call of the lambda creates a new CursorLiveData
     * with its own supplier and mapper.
     */
    override val action: () -> LiveData<List<RecordState>> = {
        CursorLiveData({
            buildDateGroups(it)
        }) {
            // The code 3 and the date are passed through unchanged; GetRecentUploadFileUseCase
            // makes the same call whenever its date is not -1.
            recordRepository.queryByTypeAndSubtype(context, 3, date)
        }
    }

    private fun buildDateGroups(cursor: Cursor): List<RecordState> {
        val dateGroupList = arrayListOf<RecordState>()
        var dateGroup: RecentUpload? = null
        while (cursor.moveToNext()) {
            val cloudFile = CloudFile.FACTORY.createFormCursor(cursor)
            // A missing column gives index -1, which takeIf turns into null, and a failing
            // getString is caught, so the path falls back to an empty string instead of throwing.
            val upload_path =
                cursor.getColumnIndex(RecentUploadContract.UploadColumns.uploadPath().toString()).takeIf { it >= 0 }?.let {
                    try {
                        cursor.getString(it)
                    } catch (ignore: java.lang.Exception) {
                        null
                    }
                } ?: ""
            // The time is read as text and parsed: null, empty text or text that toLong rejects
            // all end as 0L, so "1700" gives 1700 while "" or "abc" give 0.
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
            // Parsed the same way as create_time, so a row without a usable fsId gets 0L.
            val fs_id =
                cursor.getColumnIndex(FileLibraryNotifier.FileColumns.fsId().toString()).takeIf { it >= 0 }?.let {
                    try {
                        cursor.getString(it)?.takeIf { s ->
                            s.isNotEmpty()
                        }?.toLong()

                    } catch (ignore: java.lang.Exception) {
                        null
                    }
                } ?: 0L
            // All rows of the queried date share the group created from the first row
            if (dateGroup == null) {
                dateGroup = RecentUpload(upload_path, create_time)
            }
            // Each row keeps its own id, time and file, even though the header uses only the first
            // row's path and time.
            val recentUploadContentEntity = RecentUploadFileContact(fs_id, create_time, cloudFile)
            if (cloudFile.isImage()) {
                dateGroup.uploadImageList.add(recentUploadContentEntity)
            } else if (cloudFile.isVideo()) {
                dateGroup.uploadVideoList.add(recentUploadContentEntity)
            } else {
                dateGroup.uploadFileList.add(recentUploadContentEntity)
            }
        }
        // dateGroup is still null only when the cursor had no rows, and then the empty list is
        // returned.
        if (dateGroup != null) {
            // The order is fixed: header, then images, videos and files.
            dateGroupList.add(RecordState.TimeHeader(dateGroup))
            if (dateGroup.uploadImageList.isNotEmpty()) {
                // Every section is given the whole group, not just its own list.
                dateGroupList.add(RecordState.PictureSection(dateGroup))
            }
            if (dateGroup.uploadVideoList.isNotEmpty()) {
                dateGroupList.add(RecordState.VideoSection(dateGroup))
            }

            if (dateGroup.uploadFileList.isNotEmpty()) {
                dateGroupList.add(RecordState.FileSection(dateGroup))
            }
        }

        return dateGroupList
    }
}
