/*
 * Stores a new offline status on the cloud file record found by its server path, through the
 * CloudFileDao of the current account. It signals true when no exception occurs and failure
 * otherwise.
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

@Tag("SetFileOfflineStatusByServerPathJob")
class SetFileOfflineStatusByServerPathJob(

    private val context: Context,

    private val offlineStatus: Int,

    private val serverPath: String,

    private val receiver: ResultReceiver) : TimedJob("SetFileOfflineStatusByServerPathJob") {

    override fun performExecute() {
        try {
            // Parameters are rebuilt from Account.instance at execution time, not at construction,
            // so the DAO uses that moment's bduss.
            val uid = buildCommonParameters(Account.instance, context)
            CloudFileDao(uid.bduss).updateOfflineStatusByServerPath(context, serverPath, offlineStatus)
            // Nothing from the update is checked, so true means only that no exception was thrown.
            right(receiver, true)
        } catch (e: Exception) {
            wrong(receiver)
        }
    }
}
