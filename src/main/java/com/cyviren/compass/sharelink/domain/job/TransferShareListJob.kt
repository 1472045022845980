/*
 * Transfers files from a share through the function returned by getTransferShareListRequest. On
 * success it saves the returned file entries locally before reporting through a ResultReceiver.
 * saveFiles stores every returned entry under para.path in the cloud-file database and also passes
 * image and video files to CloudImageContext. The rest of the flow matches the other share jobs: a
 * null response, a server error code, success, or an exception mapped to a network or generic
 * failure.
 */
package com.cyviren.compass.sharelink.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.io.model.ManageResponse
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.account.Account
import com.cyviren.compass.sharelink.domain.job.server.getTransferShareListRequest
import com.cyviren.compass.ui.cloudfile.FileCategory
import rubik.generate.context.jaldevel_com_jaldevel_drive_cloud_image.CloudImageContext
import java.io.IOException

@Tag("TransferShareList")
internal class TransferShareListJob(
    private val context: Context,
    private val para: TransferShareListPara,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("TransferShareList") {

    override fun performExecute() {
        // Because apply returns the ManageResponse itself, result is never null here and the
        // receiver always gets the response object; saving is a side effect of this mapping.
        val client: (ManageResponse) -> Any? = {
            it.apply {
                val extra = it.extra
                // A missing extra or files list skips saving but is still reported as success.
                if (extra != null) {
                    val files = extra.files
                    if (files != null) {
                        saveFiles(files)
                    }
                }
            }
        }
        try {
            val response = getTransferShareListRequest().invoke(para, commonParameters)
            if (response == null) {
                receiver.wrong()
                return
            }
            if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                GlobalMessageSender.handleErrorCode(response.errorNo)
            } else {
                // client runs saveFiles before right() is called, so the rows are stored before
                // the caller hears of success. A database exception here falls into the catch and
                // is reported as a failure.
                val result = client(response)
                if (result == null) {
                    receiver.right()
                } else {
                    receiver.right(result)
                }
            }
        } catch (exception: Exception) {
            if (exception.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }

    /**
     * Every returned entry gets the same parent, a CloudFile built from para.path. The media list
     * keeps only non-directory entries whose category equals the IMAGE or VIDEO value, so a folder
     * in those categories is saved to the database but not to the media list.
     */
    private fun saveFiles(files: List<CloudFile>) {
        // The DAO and the files URI are both scoped by Account.secretKey.
        val cloudFileDao = CloudFileDao(Account.secretKey)
        val imageFiles = ArrayList<CloudFile>()
        for (file in files) {
            file.parent = CloudFile(para.path)
            if (FileCategory.IMAGE.value == file.category || FileCategory.VIDEO.value == file.category) {
                if (!file.isDir()) imageFiles.add(file)
            }
        }
        // The whole list, including directories and other categories, is written in one call after
        // the loop, so every parent assignment is already applied.
        cloudFileDao.saveFilesToDb(BaseApplication.getInstance(), CloudFileContract.FilesContract.getFilesUri(Account.secretKey), files)
        // 将图片和视频文件写入云端媒体库
        CloudImageContext.insertCloudMediaByCloudfile(BaseApplication.getInstance(), imageFiles)
    }
}
