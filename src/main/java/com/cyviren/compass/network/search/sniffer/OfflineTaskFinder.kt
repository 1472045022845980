/*
 * Reads offline download records from the cursor that DriveContext returns and tells a callback
 * whether the current sniffed URL already has a finished or an unfinished download.
 * findCompletedDownload owns the cursor, passes it to scanDownloadRecords only when the cursor has
 * a first row, and closes it in finally. Exceptions are swallowed, so the callback may never run.
 */
package com.cyviren.compass.network.search.sniffer

import android.content.Context
import android.database.Cursor
import com.cyviren.compass.network.search.ui.result.SmoothPlayInfo
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

object OfflineTaskFinder {

    /**
     * 查询离线下载记录
     *  1.遇到已完成的“资源”任务则直接返回，不回调
     *  2.重复地址 未完成的下载
     *  3.重复地址 已有完成的下载
     */
    fun findCompletedDownload(context: Context, currentSnifferUrl: String, callBack: (Boolean, Boolean, SmoothPlayInfo?) -> Unit) {
        var cursor: Cursor? = null
        try {
            cursor = DriveContext.getOfflineDownloadComplete(context)
            // An empty cursor fails moveToFirst, so no scan happens and the callback is not
            // called.
            cursor?.takeIf { it.moveToFirst() }?.let {
                scanDownloadRecords(it, currentSnifferUrl, callBack)
            }
        } catch (e: Exception) {
            // 查询失败时忽略
        } finally {
            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
        }
    }

    private fun scanDownloadRecords(
        cursor: Cursor,
        currentSnifferUrl: String,
        callBack: (Boolean, Boolean, SmoothPlayInfo?) -> Unit
    ) {
        var downloadRecord: SmoothPlayInfo? = null
        var scanCount = 0
        var isCompleted = false
        do {
            //状态 0:未完成 1:下载完成
            val taskName = cursor.getString(cursor.getColumnIndex("task_name"))
            val sourceUrl = cursor.getString(cursor.getColumnIndex("source_url"))
            val serverUrl = cursor.getString(cursor.getColumnIndex("server_url"))
            val size = cursor.getLong(cursor.getColumnIndex("file_size"))
            val status = cursor.getInt(cursor.getColumnIndex("status"))
            //已完成的“资源”任务，直接返回
            if (status == 1 && "资源" == taskName) {
                // Returning here skips the callback entirely, even if earlier rows matched the
                // URL.
                return
            }
            //未完成
            if (status == 0) {
                // Only unfinished rows count toward the limit of 10; completed rows do not. A
                // later matching unfinished row replaces an earlier one.
                scanCount++
                if (!sourceUrl.isNullOrEmpty() && sourceUrl == currentSnifferUrl) {
                    //重复下载 更新
                    downloadRecord = SmoothPlayInfo(taskName, serverUrl, size)
                }
            }
            //已完成
            if (status == 1 && !sourceUrl.isNullOrEmpty() && sourceUrl == currentSnifferUrl) {
                isCompleted = true
            }
        } while (cursor.moveToNext() && scanCount < 10)
        // The arguments are whether a completed row matched, whether an unfinished row matched,
        // and the last unfinished record that matched.
        callBack(isCompleted, downloadRecord != null, downloadRecord)
    }

}
