/*
 * Runs the background half of the download flow. It moves each remote file from the selection into
 * the caller's dlinkFiles list and counts it in fileNumber[0], then hands the list back to
 * CloudFileViewModel.startDownload.
 */
package com.cyviren.compass.files.ui.cloudfile.viewmodel

import androidx.fragment.app.FragmentActivity
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.architecture.net.BaseAsyncTask
import com.cyviren.compass.base.utils.MessageDispatcher
import com.cyviren.compass.util.LivePhotoHelper
import com.cyviren.compass.vip.scene2.DownloadSceneStrategyImpl

internal class CollectDownloadFilesTask(
    private val downloadFiles: Collection<CloudFile>,
    private val dlinkFiles: java.util.ArrayList<CloudFile>,
    private val fileNumber: IntArray,
    private val activity: FragmentActivity,
    private val model: CloudFileViewModel
) : BaseAsyncTask<Void, Void, Void>() {

    /**
     * Runs off the main thread, and local files are skipped.
     */
    override fun doInBackground(vararg params: Void?): Void? {
        var showLargeFileToast = false
        for (file in downloadFiles) {
            if (file.isLocalFile()) {
                continue
            }
            dlinkFiles.add(file)
            fileNumber[0]++
            LivePhotoHelper.reportLivePhotoOnMainThread(activity, file.fileName, false)
            // Only the first file above 50 MB triggers the large-file handling.
            if (file.size > 50 * 1024 * 1024 && !showLargeFileToast) {
                // The threshold is 50*1024*1024 = 52,428,800 bytes and must be strictly exceeded.
                // For example, two 60 MB files set the flag and dispatch 5050 only once.
                showLargeFileToast = true
                val sceneStrategy = DownloadSceneStrategyImpl()
                sceneStrategy.setLargeFileFlag(true)
                MessageDispatcher.ActionTracker.dispatch(5050)
            }
        }
        return null
    }

    override fun onPostExecute(param: Void?) {
        super.onPostExecute(param)
        // Runs after the loop and passes the list even when it is empty; startDownload then adds
        // nothing.
        model.startDownload(dlinkFiles)
    }
}
