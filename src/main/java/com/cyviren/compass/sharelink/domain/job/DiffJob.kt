/*
 * Pulls incremental changes to the share-link list from the server, page by page from a cursor
 * stored under "cursor_share_link_diff", and applies each page to the local link and file tables.
 * performExecute keeps calling requestDiff while hasMore is true. Each call reads the cursor,
 * sends the request and hands the response to parseResult, which applies the records and then
 * saves the new cursor, but only when errorNo is 0. Only the last response decides what the
 * ResultReceiver is told.
 */
package com.cyviren.compass.sharelink.domain.job

import android.content.Context
import android.content.ContentValues
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.torsavio.kotlin.database.extension.delete
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.extension.invoke
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import com.cyviren.compass.sharelink.domain.job.server.response.ShareLinkDiffResponse
import com.cyviren.compass.sharelink.domain.job.server.shareLinkDiffRequest
import com.cyviren.compass.sharelink.model.ShareLinkContract
import com.cyviren.compass.sharelink.model.ShareLinkFileContract
import java.io.IOException

/**
 * 被动分享列表：列表diff，增删差异记录
 */
@Tag("DiffJob")
class DiffJob(
    private val context: Context,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("DiffJob") {

    /**
     * 根据差异结果更新列表数据
     */
    private fun parseResult(response: ShareLinkDiffResponse?) {
        val shareLinkValues = ArrayList<ContentValues>()
        val shareFileValues = ArrayList<ContentValues>()
        // A set, so a share id that appears in several records is deleted only once.
        val shareIdsArray = mutableSetOf<Long>()
        // Type 1 adds a link, type 2 deletes one and type 3 replaces one; any other type is
        // skipped.
        response?.recordList?.forEach { item ->
            when (item.diffRecordType) {
                // 新增
                1 -> {
                    shareLinkValues.add(item.toContentValues())
                    // 分享失效状态时，不入库文件列表信息
                    if (item.status == 0) {
                        // File rows are stored only for status 0, and each row is tagged with its
                        // parent shareId.
                        item.fsIdsAndPaths?.forEach { fileItem ->
                            shareFileValues.add(fileItem.toContentValues(item.shareId))
                        }
                    }
                }
                // 删除，只需根据 shareId
                2 -> {
                    shareIdsArray += item.shareId
                }
                // 更新 删除+增加
                3 -> {
                    // An update deletes the old rows first and then inserts fresh ones. For
                    // example, type 3 with shareId 7 and two files removes id 7 from both tables,
                    // then inserts one link row and two file rows.
                    shareIdsArray += item.shareId
                    shareLinkValues.add(item.toContentValues())
                    // 分享失效状态时，不入库文件列表信息
                    if (item.status == 0) {
                        item.fsIdsAndPaths?.forEach { fileItem ->
                            shareFileValues.add(fileItem.toContentValues(item.shareId))
                        }
                    }
                }
                else -> { }
            }

        }

        // 删除后再更新列表
        context.contentResolver {
            // The deletes run before the inserts so that type 3 records replace their old rows
            // instead of being removed along with them.
            ShareLinkContract.shareLinkUri(commonParameters.uid).delete(context)
                .where(ShareLinkContract.ID).values(shareIdsArray)
            ShareLinkFileContract.filesUri(commonParameters.uid).delete(context)
                .where(ShareLinkFileContract.SHARE_ID).values(shareIdsArray)

            ShareLinkContract.shareLinkUri(commonParameters.uid) + shareLinkValues
            ShareLinkFileContract.filesUri(commonParameters.uid) + shareFileValues
        }
        // The cursor advances only when errorNo is 0; otherwise the next request reuses the
        // previous cursor.
        response?.takeIf { it.errorNo == 0 }?.let { item ->
            ConfigManager3.getInstance().putLong("cursor_share_link_diff", item.cursor)
        }
        shareLinkValues.clear()
        shareFileValues.clear()
        shareIdsArray.clear()
    }

    /** 执行差异计算 */
    private fun requestDiff(): ShareLinkDiffResponse? {
        // Starts from 0 when no cursor has been saved yet.
        val cursor = ConfigManager3.getInstance().getLong("cursor_share_link_diff", 0L)
        // Exceptions thrown here reach the catch in performExecute. Pages applied before the
        // exception stay in the database.
        val response = shareLinkDiffRequest(cursor, commonParameters)
        // 更新差异列表数据
        parseResult(response)
        return response
    }

    override fun performExecute() {
        "diff start".d()
        val receiver = receiver
        try {
            var response = requestDiff()
            // Each pass reads the cursor that the previous parseResult saved, so the pages are
            // fetched in order. The loop stops on a null response or when hasMore is false.
            while (response?.hasMore == true) {
                response = requestDiff()
            }

            // Only the final response is checked; earlier pages were already written by
            // parseResult.
            if (response == null) {
                receiver.wrong()
                return
            }

            if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                // Besides telling the receiver, the error number is also sent to
                // GlobalMessageSender.
                GlobalMessageSender.sendEmpty(response.errorNo)
                return
            }
            "diff complete".d()
            receiver.right(response.isSuccess)
        } catch (exception: Exception) {
            // Exceptions are reported as network errors when e() yields an IOException, and as
            // generic errors otherwise.
            if (exception.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
