/*
 * TimedJob named GetNeedBackupPhotosInfoJob whose performExecute builds a fresh PhotoBackupQuery,
 * reads its needBackupCountAndSize and hands that value to the receiver through the right
 * extension.
 */
package com.cyviren.compass.backup.domain.job

import android.content.Context
import android.os.ResultReceiver

import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.torsavio.kotlin.service.extension.right
import com.cyviren.compass.backup.album.PhotoBackupQuery

class GetNeedBackupPhotosInfoJob(
    private val context: Context,
    private val receiver: ResultReceiver
) : TimedJob(
    "GetNeedBackupPhotosInfoJob"
) {
    override fun performExecute() {
        val data = PhotoBackupQuery().needBackupCountAndSize
        receiver.right(data)
    }

}
