/*
 * On a successful transfer, runs the base handling and then reads the finished task's row, found
 * by id under mFinishUri, to get its local path and transmitter type.
 */
package com.cyviren.compass.offlinedownload.whatsapp.finish

import android.content.ContentResolver
import android.content.ContentUris
import android.database.Cursor
import com.jaldevel.drive.cloudfile.utils.FileType
import com.cyviren.compass.transfer.transmitter.statuscallback.preview.TransferStatusCallback

/**
 * 传输完成监听
 */
class ApkFinishCallback(resolver: ContentResolver?, path: String?, taskId: Int) :
    TransferStatusCallback(resolver, path, taskId) {
    override fun onSuccess(path: String?) {
        super.onSuccess(path)
        // Appends mTaskId to mFinishUri: for example, task 42 gives a URI ending in /42.
        val taskUri = ContentUris.withAppendedId(mFinishUri, mTaskId.toLong())
        var cursor: Cursor? = null
        //如果不存在,直接退出
        cursor = mContentResolver.query(
            taskUri,
            arrayOf(
                "local_url",
                "remote_url",
                "transmitter_type",
                "type"
            ), null, null, null
        )
        try {
            if (cursor != null) {
                if (cursor!!.moveToFirst()) {

                    // Returns early when the transmitter type is not "5" or FileType.isApk rejects
                    // the local path. In every case the finally block closes the cursor.
                    val localPath = cursor!!.getString(0)
                    val transmitterType = cursor!!.getString(2)
                    if ("5" != transmitterType) {
                        return
                    }
                    if (!FileType.isApk(localPath)) {
                        return
                    }
                }
            }
        } finally {
            cursor?.close()
        }
        return
    }

}
