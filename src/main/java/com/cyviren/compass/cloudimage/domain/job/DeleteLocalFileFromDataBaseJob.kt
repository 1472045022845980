/*
 * Walks the given paths and notifies CloudImageFileNotifier only about those files that no longer
 * exist on disk; existing files are left alone.
 */
package com.cyviren.compass.cloudimage.domain.job

import android.content.Context
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.account.Account
import com.cyviren.compass.cloudimage.helper.CloudImageFileNotifier
import java.io.File

@Tag("DeleteLocalFileFromDataBaseJob")
class DeleteLocalFileFromDataBaseJob(
    private val context: Context,
    private val deleteFile: ArrayList<String>
) : TimedJob("DeleteLocalFileFromDataBaseJob") {

    /**
     * Built lazily with the current Account.uid, so if every file still exists no notifier is
     * created.
     */
    private val deleter by lazy {
        CloudImageFileNotifier(Account.uid)
    }

    override fun performExecute() {
        for (file in deleteFile) {
            val localFile = File(file)
            if (!localFile.exists()) {
                deleter.notifyFileChanged(file)
            }
        }
    }
}
