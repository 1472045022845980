/*
 * Copies cloud file rows into the per-user cloud media table: images, videos or both, depending on
 * mergeType. Ids already in the media table are read first. The SQL selection excludes them
 * together with server paths under /apps, the remaining rows become CloudFile objects, and these
 * are inserted in batches of 400. The merge flags in ConfigManager3 are written only after all
 * three steps succeed. Any exception is logged and leaves the flags unchanged.
 */
package com.cyviren.compass.cloudimage.domain.job

import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.text.TextUtils
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.architecture.db.cursor.CursorUtils
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import com.torsavio.kotlin.database.extension.select
import com.torsavio.kotlin.database.extension.toCursor
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.asSequence
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.cyviren.compass.account.Account
import com.cyviren.compass.cloudimage.component.insertCloudMedia
import com.cyviren.compass.cloudimage.model.CloudMediaContract
import java.util.LinkedList

/**
 * 将网盘视频和相册混合合并到一张表
 */
@Tag("MergeCloudImageJob")
class MergeCloudImageJob(private val mContext: Context, private val mergeType: Int, private val mBduss: String)
    : TimedJob("MergeCloudImageJob") {

    /**
     * Falls back to an empty string when no token is set; it is the argument used to build the
     * cloud media URI.
     */
    private val userId = Account.accessToken ?: ""

    override fun performExecute() {
        try {
            // 获取已由簇云媒体表中的id与新插入的id去重
            val existIds = arrayListOf<String>()
            queryExistIds(existIds)

            val fileList = arrayListOf<CloudFile>()
            queryCloudFiles(existIds, fileList)
            insertCloudMediaByNumber(fileList, 400)
        } catch (e: Exception) {
            e.e()
            return
        }
        saveMergeConfig()
    }

    private fun queryExistIds(existIds: ArrayList<String>) {
        "MG DBG queryExistIds".d()
        val queryIdsSelect = CloudMediaContract.CLOUD_MEDIA_URI.invoke(userId).select(CloudMediaContract.FS_ID)
        queryIdsSelect.toCursor(mContext)?.use {
            it.asSequence().forEach { element ->
                val fsIdIndex = element.getColumnIndex(CloudMediaContract.FS_ID.toString())
                // A missing column or a null, empty or non-numeric value becomes "0". Numeric
                // values pass through toLong, so "007" is stored as "7". Every entry is therefore
                // a plain number that can be joined into the SQL below without quotes.
                val fsId = if (fsIdIndex >= 0) {
                    try {
                        element.getString(fsIdIndex)?.takeIf { string -> string.isNotEmpty() }?.toLong()
                    } catch (e: Exception) {
                        null
                    }
                } else null
                existIds.add((fsId ?: 0L).toString())
            }
        }
    }

    private fun queryCloudFiles(existIds: ArrayList<String>, fileList: ArrayList<CloudFile>) {
        "MG DBG queryCloudFiles".d()
        var fileCursor: Cursor? = null
        // 去重排除
        val selection = "fid NOT IN (${TextUtils.join(",", existIds)})"
        // With existIds ["12","34"] the selection is fid NOT IN (12,34) AND server_path NOT LIKE,
        // followed by the pattern '/apps' + PathUtils.SEPARATOR + '%'; sqlEscapeString adds the
        // quotes and escapes any quote inside.
        val selection2 = selection + " AND " + "server_path NOT LIKE " + DatabaseUtils.sqlEscapeString("/apps${PathUtils.SEPARATOR}%")

        try {
            // type: 0 图片，1 视频，2 图片和视频
            val fileUri = when (mergeType) {
                // mergeType 0 and any unknown value use the same category 3 URI, while 2 uses the
                // media files URI.
                0 -> CloudFileContract.Files.getCategoryFilesUri(3, mBduss)
                1 -> CloudFileContract.Files.getCategoryFilesUri(1, mBduss)
                2 -> CloudFileContract.Files.getMediaFilesUri(mBduss)
                else -> CloudFileContract.Files.getCategoryFilesUri(3, mBduss)
            }
            fileCursor = mContext.contentResolver.query(fileUri, CloudFileContract.Query.PROJECTION, selection2, null, null)
            "MG DBG fileCursor == null ? ${fileCursor == null}".d()
            fileCursor?.also {
                // An empty cursor leaves fileList empty, so nothing is inserted but the merge
                // flags are still saved.
                if (!it.moveToFirst()) {
                    return@also
                }
                "MG DBG file cursor count = ${it.count}".d()
                do {
                    fileList.add(CloudFile().createFormCursor(it))
                } while (it.moveToNext())
            }
        } finally {
            // Closes the cursor on every path, including when a query error propagates to the
            // catch in performExecute.
            CursorUtils.safeClose(fileCursor)
        }
    }

    private fun insertImageFiles(list: MutableList<CloudFile>) {
        "MG DBG processInsertImageFiles".d()
        if (list.size == 0) {
            "MG DBG processInsertImageFiles size = 0, return".d()
            return
        }
        insertCloudMedia(mContext, list)
        // Clearing lets insertCloudMediaByNumber reuse the same list for the next batch.
        list.clear()
    }

    // 分批插入云媒体表
    private fun insertCloudMediaByNumber(
            fileList: ArrayList<CloudFile>, numberPerList: Int = 400) {
        // 当前批次
        val list = LinkedList<CloudFile>()
        var index = 0
        fileList.forEach {
            list.add(it)
            index++
            if (index % numberPerList == 0) {
                insertImageFiles(list)
            }
        }
        // 扫尾处理
        insertImageFiles(list)
    }

    private fun saveMergeConfig() {
        "MG DBG merge cloud image success, save config".d()
        // Type 1 marks videos merged, 2 marks both and 0 marks images. Any other value sets
        // neither flag but still clears need_merge_cloud_media_180.
        when (mergeType) {
            1 -> {
                ConfigManager3.getInstance().putBoolean("has_merged_video_to_cloud_image", true)
            }
            2 -> {
                ConfigManager3.getInstance().putBoolean("has_merged_to_cloud_image", true)
                ConfigManager3.getInstance().putBoolean("has_merged_video_to_cloud_image", true)
            }
            0 -> {
                ConfigManager3.getInstance().putBoolean("has_merged_to_cloud_image", true)
            }
        }
        ConfigManager3.getInstance().putBoolean("need_merge_cloud_media_180", false)
        ConfigManager3.getInstance().commit()
    }

}
