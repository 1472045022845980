package com.jaldevel.drive.kernel.storage.local.download

import android.content.Context
import com.cyviren.compass.account.Account
import com.cyviren.compass.transfer.db.DownloadCloudFilesQuery

/** The current account's download records: finished download tasks, looked up by server path. */
class DownloadRecordHelper private constructor(private val context: Context) {

    /** Whether a download of the file at [serverPath] has finished. */
    fun isDownloaded(serverPath: String): Boolean =
        DownloadCloudFilesQuery(Account.instance.secretKey)
            .queryDownloadedFile(context.contentResolver, serverPath)
            ?.use { it.moveToFirst() } ?: false

    companion object {
        @JvmStatic
        fun getInstance(context: Context) = DownloadRecordHelper(context.applicationContext ?: context)
    }
}
