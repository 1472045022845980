/*
 * Stores a new offline status on the cloud file record identified by fsId, using the CloudFileDao
 * of the account current at execution. It reports true, or failure on any exception.
 */
package com.cyviren.compass.files.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.wrong
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.buildCommonParameters

@Tag("SetFileOfflineStatusJob")
class SetFileOfflineStatusJob(

    private val context: Context,

    private val offlineStatus: Int,

    private val fsId: String,

    private val receiver: ResultReceiver) : TimedJob("SetFileOfflineStatusJob") {

    override fun performExecute() {
        try {
            val uid = buildCommonParameters(Account.instance, context)
            // Success is sent without inspecting the update, so a missing fsId is not
            // distinguished from a changed row.
            CloudFileDao(uid.bduss).updateOfflineStatus(context, fsId, offlineStatus)
            right(receiver, true)
        } catch (e: Exception) {
            wrong(receiver)
        }
    }
}
