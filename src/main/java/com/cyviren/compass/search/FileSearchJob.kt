/*
 * Runs a keyword search over the local CloudFileDao, opened with the account's secretKey, as a
 * timed job. It turns each cursor row into a CloudFile and sends the collected list, empty when
 * nothing matches, to the ResultReceiver through right.
 */
package com.cyviren.compass.search

import android.content.Context
import android.os.ResultReceiver

import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.torsavio.kotlin.service.extension.right
import com.cyviren.compass.account.Account

class FileSearchJob(
    private val context: Context,
    private val keyword: String,
    private val receiver: ResultReceiver
) : TimedJob("SearchFileListJob") {

    override fun performExecute() {
        val cursor = CloudFileDao(Account.secretKey)
            .searchFiles(keyword, false, 0)
        // A null or empty cursor ends the job early with an empty list; the cursor is closed first
        // when one exists.
        if (cursor == null || cursor.getCount() <= 0) {
            cursor?.close()
            receiver.right(emptyList<CloudFile>())
            return
        }
        val clouds = mutableListOf<CloudFile>()
        // The finally block closes the cursor even if building a CloudFile throws, and in that
        // case the receiver gets no result.
        try {
            while (cursor.moveToNext()) {
                val cloudFile = CloudFile.FACTORY.createFormCursor(cursor)
                clouds.add(cloudFile)
            }
        } finally {
            cursor.close()
        }
        receiver.right(clouds)
    }

}
