/*
 * Loads a share list for ShareListPara and flags entries whose content already exists in the
 * cloud-file database before reporting through the ResultReceiver. performExecute handles the
 * null, error and exception cases like the other two jobs. On success it calls markSavedFiles,
 * which sets isSaved on the items of response.list in place, and then passes that same response
 * object to right.
 */
package com.cyviren.compass.sharelink.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao
import com.jaldevel.drive.cloudfile.utils.CloudFileUtils
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import com.cyviren.compass.sharelink.domain.job.server.getShareListRequest
import com.cyviren.compass.sharelink.domain.job.server.response.ShareListResponse
import java.io.IOException

@Tag("GetShareListJob")
class GetShareListJob(
    private val context: Context,
    private val para: ShareListPara,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("GetShareListJob") {

    /**
     * Only video entries with a non-empty md5 feed the lookup, so the !! below cannot throw. The
     * DAO is queried with those raw md5 values and commonParameters.bduss.
     */
    private fun markSavedFiles(response: ShareListResponse) {
        // 过滤出视频类型的文件
        val videoFiles = response.list
            .filter { it.isVideo() && !it.md5.isNullOrEmpty() }
        val md5List = videoFiles
            .map { it.md5!! }

        // 从数据库 获取已经保存的文件
        val savedVideoFiles = CloudFileDao.getFilesByMd5s(md5List, commonParameters.bduss)
        // A null DAO result marks nothing. For each saved file the whole list is scanned again,
        // and any entry, video or not, whose md5 after md5Transform equals the saved md5 is
        // flagged.
        savedVideoFiles?.forEach { savedFile ->
            // 找到response中对应的文件，标记为已保存
            response.list.filter { file ->
                !file.md5.isNullOrEmpty() && savedFile.md5 == CloudFileUtils.md5Transform(file.md5)
            }.forEach { it.isSaved = true }
        }
    }

    override fun performExecute() {
        try {
            val response = getShareListRequest()(para, commonParameters) as ShareListResponse?
            if (response == null) {
                receiver.wrong()
                return
            }
            if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                GlobalMessageSender.sendEmpty(response.errorNo)
            } else {
                // This must run before right so the receiver gets the isSaved flags, and a DAO
                // exception thrown here lands in the catch block.
                markSavedFiles(response)
                val resultData: Any? = response
                if (resultData == null) {
                    receiver.right()
                } else {
                    receiver.right(resultData)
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
}
