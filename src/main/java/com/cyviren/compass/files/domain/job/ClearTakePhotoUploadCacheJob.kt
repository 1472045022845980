/*
 * Deletes stale photos from the upload cache directory. A file is removed only if it is at least
 * three days old, its URI differs from excludingUri, and no upload task still refers to it; one
 * batched DAO query answers the upload-task question for the whole directory.
 */
package com.cyviren.compass.files.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.kernel.util.toRFile
import com.jaldevel.drive.network.base.CommonParameters
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.files.ui.TakePhotoUploadCacheUtils
import com.cyviren.compass.transfer.db.UploadTaskDao

@Tag("ClearTakePhotoUploadCacheJob")
class ClearTakePhotoUploadCacheJob(private val context: Context, private val commonParameters: CommonParameters,
                                   private val excludingUri: String,
                                   private val receiver: ResultReceiver) :

    TimedJob("ClearTakePhotoUploadCacheJob") {

    override fun performExecute() {
        val rFiles = TakePhotoUploadCacheUtils.getUploadCacheDir().listFiles()?.toList()?.map { file ->
            file.path.toRFile()
        }
        // A null listing (directory missing or unreadable) and an empty one both end the job
        // before any database work.
        if (rFiles.isNullOrEmpty()) {
            return
        }
        val uploadTaskDao = UploadTaskDao(commonParameters.bduss)
        // 查询当前需要删除拍照文件的uri集合，如果不包含在这个uri集合中，就可以删除其文件
        val taskPaths = uploadTaskDao.queryTaskPathsIn(rFiles.map { it.toUri().toString() }) ?: listOf()
        rFiles.forEach { file ->
            val notModified = System.currentTimeMillis() - file.lastModify() < (3 * 24 * 3600 * 1000)
            if (!notModified) {
                val uriStr = file.toUri().toString()
                if (uriStr != excludingUri && !taskPaths.contains(uriStr)) {
                    file.delete(context)
                }
            }
        }
    }
}
