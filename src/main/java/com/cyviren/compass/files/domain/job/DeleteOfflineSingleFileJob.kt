/*
 * Forgets one downloaded file for the current account. It deletes the download-task records whose
 * local path matches either its URL or its URI, then deletes the file at localUrl. It sends true,
 * or the failure callback on any exception.
 */
package com.cyviren.compass.files.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.wrong
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.transfer.db.DownloadCloudFilesQuery

@Tag("DeleteOfflineSingleFileJob")
class DeleteOfflineSingleFileJob(

    private val context: Context,

    private val cloudFile: CloudFile,

    private val receiver: ResultReceiver) : TimedJob("DeleteOfflineSingleFileJob") {

    override fun performExecute() {
        try {
            // The record holds the content URI under scoped storage and the file path otherwise.
            val paths = mutableListOf(cloudFile.localUrl, cloudFile.localUri)
            val uid = buildCommonParameters(Account.instance, context).bduss
            // Records go first, so an exception here leaves the file on disk untouched.
            DownloadCloudFilesQuery(uid).deleteTasksByLocalPaths(paths)
            // 手动删除本地已下载的文件
            PathUtils.deletePath(cloudFile.localUrl)
            right(receiver, true)
        } catch (e: Exception) {
            // This catch covers both steps, so an exception after the records are gone still
            // yields only the failure callback.
            wrong(receiver)
        }
    }
}
