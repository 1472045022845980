/*
 * Handles the result of creating the save folder for UpdateSaveFileDirPathUseCase. Each outcome it
 * accepts updates two places: it records a path in SaveFilePathStore and publishes the same path
 * to the use case's pathLiveData. Failures other than -8 change neither place.
 */
package com.cyviren.compass.share.multi

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.cyviren.compass.util.receiver.BaseResultReceiver
import com.cyviren.compass.util.receiver.ErrorType

internal class CreateFolderResultReceiver(
    getSaveFileDirPathUseCase: UpdateSaveFileDirPathUseCase,
    val createDirPath: String
) :
    BaseResultReceiver<UpdateSaveFileDirPathUseCase>(getSaveFileDirPathUseCase, Handler(Looper.getMainLooper()), null) {
    override fun onFailed(
        reference: UpdateSaveFileDirPathUseCase,
        errType: ErrorType,
        errno: Int,
        resultData: Bundle
    ): Boolean {
        // -8: the directory already exists, so it can be used as is
        if (errno == -8) {
            SaveFilePathStore.setLastSaveFilePath(createDirPath)
            // LiveData gets the same value as the store, so observers and later reads stay in
            // step.
            reference.pathLiveData.value = createDirPath
        }
        return super.onFailed(reference, errType, errno, resultData)
    }

    override fun onSuccess(reference: UpdateSaveFileDirPathUseCase, resultData: Bundle?) {
        super.onSuccess(reference, resultData)
        // A null bundle leaves both the store and the LiveData as they were.
        if (resultData != null) {
            val createdDirPath = resultData.getString("com.jaldevel.drive.RESULT")
            // A missing result string falls back to defaultPath, not createDirPath. This differs
            // from the -8 branch above.
            SaveFilePathStore.setLastSaveFilePath(createdDirPath ?: reference.defaultPath)
            reference.pathLiveData.value = createdDirPath ?: reference.defaultPath
        }
    }
}
