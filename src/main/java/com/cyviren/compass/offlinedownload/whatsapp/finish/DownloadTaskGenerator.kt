/*
 * Rebuilds a DownloadTask from the stored row whose remote URL and size match the values given at
 * construction. The downloadable is only checked for null. The query runs through the content
 * provider for the given bduss, and the cursor is closed on every path. An exception, an empty
 * URL, a non-positive size or no matching row each yield null.
 */
package com.cyviren.compass.offlinedownload.whatsapp.finish

import android.database.Cursor
import android.text.TextUtils
import com.jaldevel.drive.cloudfile.base.IDownloadable
import com.jaldevel.drive.db.transfer.contract.TransferContract
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.transfer.base.ITaskGenerator
import com.cyviren.compass.transfer.task.DownloadTask
import com.cyviren.compass.transfer.task.TransferTask

class DownloadTaskGenerator(private val mUrl: String, private val size: Long) : ITaskGenerator {

    override fun generateTask(downloadable: IDownloadable?, bduss: String, uid: String): TransferTask? {
        if (downloadable == null) {
            return null
        }
        var cursor: Cursor? = null
        return try {
            cursor = queryTaskCursor(bduss)
            if (cursor == null || !cursor.moveToFirst()) {
                return null
            }
            // Only the first matching row is used.
            val task = DownloadTask(cursor, null, bduss, uid, null)
            return task
        } catch (e: Exception) {
            "generator exception:$e"
            null
        } finally {
            cursor?.close()
        }
    }

    private fun queryTaskCursor(s: String): Cursor? {
        if (!TextUtils.isEmpty(mUrl) && size > 0) {
            val ss = arrayOf(mUrl)
            return BaseApplication.getInstance().contentResolver.query(
                TransferContract.DownloadTasks.buildQueryUri(s), TransferContract.DownloadTasks.Query.PROJECTION,
                "remote_url IN (?) AND size=$size", ss, null
            )
        }
        return null
    }
}
