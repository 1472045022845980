/*
 * Builds the whole recent-upload list as RecordState rows, grouping records and expanding each
 * group into a header and its non-empty sections. action gives CursorLiveData a supplier that
 * queries code 3 with Int.MAX_VALUE as the limit, and buildGroups as the mapper. buildGroups finds
 * a row's group through groupCache by its fs_id, while groupList keeps the groups in order of
 * first appearance. Every row is sorted into its group's image, video or file list by CloudFile
 * type. Reading stops once the group count passes 200, and the final loop flattens the groups in
 * that same order.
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
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.record.RecordRepository
import com.torsavio.united.record.model.RecentUpload
import com.torsavio.united.record.model.RecentUploadFileContact
import com.torsavio.united.record.model.RecordState

@Tag("GetRecentUploadUseCase")
class GetRecentUploadUseCase(
    private val context: Context
) :
    UseCase<LiveData<List<RecordState>>, () -> LiveData<List<RecordState>>> {

    private val recordRepository: RecordRepository = RecordRepository()

    override val action: () -> LiveData<List<RecordState>> = {
        CursorLiveData({
            buildGroups(it)
        }) {
            recordRepository.queryByTypeLimited(context, 3, Int.MAX_VALUE)
        }
    }

    private fun buildGroups(cursor: Cursor): List<RecordState> {
        val recentUploadList = arrayListOf<RecordState>()
        // groupList fixes the output order; groupCache is only used to find an existing group for
        // an fs_id.
        val groupList: MutableList<RecentUpload> = arrayListOf()
        // The cache key is fs_id turned into text, so the numbers 5 and 05 from the column both
        // map to the key "5".
        val groupCache: MutableMap<String, RecentUpload> = linkedMapOf()
        while (cursor.moveToNext()) {
            val cloudFile = CloudFile.FACTORY.createFormCursor(cursor)
            val upload_path =
                cursor.getColumnIndex(RecentUploadContract.UploadColumns.uploadPath().toString()).takeIf { it >= 0 }?.let {
                    try {
                        cursor.getString(it)
                    } catch (ignore: java.lang.Exception) {
                        null
                    }
                } ?: ""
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
            // A missing, empty or unparsable fsId becomes 0L, so all such rows share the key "0"
            // and fall into one group.
            val fs_id =
                cursor.getColumnIndex(FileLibraryNotifier.FileColumns.fsId().toString()).takeIf { it >= 0 }?.let {
                    try {
                        cursor.getString(it)?.takeIf { s ->
                            s.isNotEmpty()
                        }?.toLong()
                    } catch (ignore: Exception) {
                        null
                    }
                } ?: 0L
            var targetGroup: RecentUpload? = null
            // Rows with the same fs_id reuse one group, and its header keeps the path and time of
            // the first such row. For fs_id values 5, 7, 5 the result is two groups, and the group
            // for 5 holds two entries.
            targetGroup = groupCache[fs_id.toString()]
            if (targetGroup == null) {
                targetGroup = RecentUpload(upload_path, create_time)
            }
            // A group taken from the cache is already one of its values, so this branch runs only
            // for a newly made group; containsValue scans the cached groups one by one.
            if (!groupCache.containsValue(targetGroup)) {
                groupList.add(targetGroup)
                groupCache[fs_id.toString()] = targetGroup
            }
            val recentUploadContentEntity = RecentUploadFileContact(fs_id, create_time, cloudFile)
            if (cloudFile.isImage()) {
                targetGroup.uploadImageList.add(recentUploadContentEntity)
            } else if (cloudFile.isVideo()) {
                targetGroup.uploadVideoList.add(recentUploadContentEntity)
            } else {
                targetGroup.uploadFileList.add(recentUploadContentEntity)
            }

            // Stop reading once more than 200 groups have been collected
            if (groupList.size > 200) {
                break
            }
        }

        // Each group emits its time header, then one entry per non-empty list: images, videos,
        // files.
        for (group in groupList) {
            recentUploadList.add(RecordState.TimeHeader(group))
            if (group.uploadImageList.size > 0) {
                recentUploadList.add(RecordState.PictureSection(group))
            }

            if (group.uploadVideoList.size > 0) {
                recentUploadList.add(RecordState.VideoSection(group))
            }

            if (group.uploadFileList.size > 0) {
                recentUploadList.add(RecordState.FileSection(group))
            }
        }

        return recentUploadList
    }
}
