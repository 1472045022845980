/*
 * Builds a QueuedDownloadTask from a downloadable's link, size and name, plus a local path that
 * ScopedStorage resolves with the current account's secret key. Null input gives null.
 */
package com.cyviren.compass.offlinedownload.whatsapp.finish

import com.jaldevel.drive.cloudfile.base.IDownloadable
import com.jaldevel.drive.kernel.util.toRFile
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.ScopedStorage
import com.cyviren.compass.account.Account
import com.cyviren.compass.transfer.base.FileInfo
import com.cyviren.compass.transfer.base.IFileInfoGenerator
import com.cyviren.compass.transfer.task.download.QueuedDownloadTask

class DownloadFileInfoGenerator : IFileInfoGenerator {

    override fun createFileInfo(downloadable: IDownloadable?): FileInfo? {
        if (downloadable == null) {
            return null
        }
        val fullPath: String
        // Items with a parent resolve through resolveDownloadPath and all others through
        // resolveDefaultPath. For DownloadableWhatsFile, a parent exists exactly when its raw path
        // is non-null.
        fullPath = if (downloadable.parent != null) {
            ScopedStorage.resolveDownloadPath(BaseApplication.getInstance(), downloadable, Account.instance.secretKey)
        } else {
            ScopedStorage.resolveDefaultPath(BaseApplication.getInstance(), downloadable, Account.instance.secretKey)
        }
        return QueuedDownloadTask(
            downloadable.fileDlink,
            fullPath.toRFile(),
            downloadable.size,
            downloadable.fileName
        )
    }
}
