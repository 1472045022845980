/*
 * Checks whether filePath exists for UpdateSaveFileDirPathUseCase. If it does, that path is stored
 * and published. If not, creating createDirPath is started, and CreateFolderResultReceiver
 * finishes the update.
 */
package com.cyviren.compass.share.multi

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher
import com.cyviren.compass.util.receiver.BaseResultReceiver

internal class IsFilePathExistResultReceiver(
    getSaveFileDirPathUseCase: UpdateSaveFileDirPathUseCase,
    val filePath: String,
    val createDirPath: String
) :
    BaseResultReceiver<UpdateSaveFileDirPathUseCase>(getSaveFileDirPathUseCase, Handler(Looper.getMainLooper()), null) {
    override fun onSuccess(reference: UpdateSaveFileDirPathUseCase, resultData: Bundle?) {
        super.onSuccess(reference, resultData)
        // When the flag is absent or the bundle is null, the path is treated as missing.
        if (resultData != null && resultData.getBoolean("com.jaldevel.EXTRA_FILE_PATH_EXIST")) {
            SaveFilePathStore.setLastSaveFilePath(filePath)
            reference.pathLiveData.value = filePath
        } else {
            // The directory created here is createDirPath, not the filePath that was checked.
            // After this step, the stored path comes from the create result.
            CloudFileTaskLauncher.startCreateDirectory(
                reference.context,
                CreateFolderResultReceiver(reference, createDirPath),
                createDirPath, true,
                "/", false
            )
        }
    }
}
