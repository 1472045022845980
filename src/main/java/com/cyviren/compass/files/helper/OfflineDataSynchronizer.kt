/*
 * Runs a one-time background job that sets the offline status of cloud files in the file database.
 * startIfNeeded checks a persisted done flag and an in-memory flag, then submits the job to the
 * high-priority scheduler. The job collects local files and currently downloading cloud files and
 * builds one update per file. It applies them all in a single batch, and only then sets the done
 * flag so later launches skip the work.
 */
package com.cyviren.compass.files.helper

import android.content.ContentProviderOperation
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl
import com.jaldevel.drive.db.BaseContract
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract
import com.jaldevel.drive.db.cloudfile.model.OfflineStatus
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.cyviren.compass.account.Account
import com.cyviren.compass.files.domain.job.server.collectLocalFiles
import com.cyviren.compass.transfer.db.DownloadCloudFilesQuery

class OfflineDataSynchronizer {
    companion object {
        /**
         * Set before the job is submitted and never reset in this code, so a second call in the
         * same process returns early even if the job has not finished.
         */
        private var isSyncing = false

        /** Whether this process has started the offline data sync. */
        fun isSyncing(): Boolean = isSyncing

        fun startIfNeeded() {
            // This persisted flag is written only at the end of triggerSync; once it is true, the
            // sync never runs again.
            if (ConfigManager3.getInstance().getBoolean("key_synchronization_offline_data")) {
                return
            }

            if (isSyncing) {
                return
            }

            isSyncing = true

            OfflineDataSynchronizer().startSync()
        }
    }

    fun startSync() {
        TaskSchedulerImpl.submitHigh(object : TimedJob("OfflineDataSynchronize") {
            override fun performExecute() {
                super.performExecute()
                triggerSync()
            }
        })
    }

    /**
     * Offline updates are added before ongoing ones, and a batch applies in order, so a path in
     * both lists ends as ongoing.
     */
    private fun triggerSync() {
        val operations = ArrayList<ContentProviderOperation>()

        val offLineFiles = collectLocalFiles()
        buildStatusUpdates(offLineFiles, operations, OfflineStatus.STATUS_OFFLINE)

        // The same list is reused; clearing it keeps the offline entries out of the ongoing
        // updates.
        offLineFiles.clear()
        collectCloudFiles(offLineFiles)
        buildStatusUpdates(offLineFiles, operations, OfflineStatus.STATUS_ONGOING)

        val resolver = BaseShellApplication.getInstance().contentResolver
        // If applyBatch throws, the done flag below is not set, so the sync can run again in a
        // later process.
        resolver.applyBatch(BaseContract.AUTHORITY, operations)

        ConfigManager3.getInstance().putBoolean("key_synchronization_offline_data", true)
    }

    /**
     * Adds one update per file that sets offline_status to the given status, matching rows by
     * server path without regard to case; nothing is executed here.
     */
    private fun buildStatusUpdates(
        files: ArrayList<CloudFile>,
        operations: ArrayList<ContentProviderOperation>,
        status: OfflineStatus
    ) {
        files.forEach {
            val operation = ContentProviderOperation
                .newUpdate(CloudFileContract.FilesContract.getFilesUri(Account.instance.secretKey))
                .withValue("offline_status", status.status)
                .withSelection("server_path=? COLLATE NOCASE", arrayOf(it.path))
                .build()
            operations.add(operation)
        }
    }

    private fun collectCloudFiles(files: ArrayList<CloudFile>) {
        files.addAll(DownloadCloudFilesQuery(Account.instance.secretKey).downloadingCloudFiles)
    }
}
