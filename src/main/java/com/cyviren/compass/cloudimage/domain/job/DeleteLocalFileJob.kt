/*
 * Deletes the given local files, using the top activity when one is available, and notifies
 * CloudImageFileNotifier for each file that was deleted. It reports right() through the receiver
 * only if every path succeeded; otherwise it reports wrong().
 */
package com.cyviren.compass.cloudimage.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.kernel.util.toRFile
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.wrong
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.cloudimage.helper.CloudImageFileNotifier

@Tag("DeleteLocalFileJob")
class DeleteLocalFileJob(
    private val context: Context,
    private val receiver: ResultReceiver,
    private val deleteFile: ArrayList<String>,
    private val uid: String
) : TimedJob("DeleteLocalFileJob") {

    private val activity by lazy { ActivityLifecycleManager.getTopActivity() }
    private val deleter by lazy { CloudImageFileNotifier(uid) }

    /**
     * A null or empty path counts as success; a missing file, a directory or a failed delete
     * counts as failure.
     */
    private fun isFileDeletable(path: String?): Boolean {
        if (path.isNullOrEmpty()) return true
        val file = path.toRFile()
        if (!file.exists()) return false // 文件不存在
        // Falls back to the job's context when no activity is on top.
        return file.isFile() && file.delete2(activity ?: context)
    }

    override fun performExecute() {
        // A single failure makes the whole job report wrong, but the loop still goes on with the
        // remaining paths. Example: for ["a.jpg", "gone.jpg"], a.jpg is deleted and gone.jpg does
        // not exist, so the result is wrong().
        var success = true
        for (index in 0 until deleteFile.size) {
            val file = deleteFile.getOrNull(index) ?: continue
            if (!isFileDeletable(file)) {
                success = false
            } else {
                isFileDeletable(file)
                deleter.notifyFileChanged(file)
            }
        }
        if (success) {
            receiver.right()
        } else {
            receiver.wrong()
        }
    }
}
