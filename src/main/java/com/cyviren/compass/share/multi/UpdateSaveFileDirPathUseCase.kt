/*
 * Resolves the directory that saved files go to and publishes it through pathLiveData, which
 * starts at defaultPath, a root-level folder named by a string resource. Running action applies
 * newPath. A non-empty path is published and stored as the last save path at once. When newPath is
 * null or empty, a stored last path is checked for existence asynchronously; when nothing is
 * stored, defaultPath is published and creation of its folder is requested.
 */
package com.cyviren.compass.share.multi

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher
import com.jaldevel.drive.kernel.craft.UseCase

class UpdateSaveFileDirPathUseCase(
    val context: Context,
    val newPath: String?,
) : UseCase<LiveData<String>, () -> LiveData<String>> {

    val defaultPath = "/" + context.getString(2132280554)
    val pathLiveData = MutableLiveData<String>(defaultPath)

    /**
     * Builds a new lambda on each get. Every run re-applies newPath and returns the same
     * pathLiveData.
     */
    override val action: () -> LiveData<String>
        get() = {
            setSavePath(newPath ?: "")
            pathLiveData
        }

    private fun prepareDefaultDir() {
        val last = SaveFilePathStore.getLastSaveFilePath()
        if (TextUtils.isEmpty(last)) {
            pathLiveData.value = defaultPath
            // The receiver is given this use case and defaultPath. The remaining arguments are
            // passed in this fixed positional order.
            CloudFileTaskLauncher.startCreateDirectory(
                context, CreateFolderResultReceiver(
                    this,
                    defaultPath
                ),
                defaultPath, true, "/", false
            )
        } else {
            // The stored path is not published here; the receiver is given this use case along
            // with both the stored path and defaultPath.
            CloudFileTaskLauncher.startFilePathExists(
                context, last, IsFilePathExistResultReceiver(
                    this, last,
                    defaultPath
                )
            )
        }
    }


    private fun setSavePath(initialPath: String) {
        if (TextUtils.isEmpty(initialPath)) {
            prepareDefaultDir()
        } else {
            pathLiveData.value = initialPath
            SaveFilePathStore.setLastSaveFilePath(initialPath)
        }
    }
}
