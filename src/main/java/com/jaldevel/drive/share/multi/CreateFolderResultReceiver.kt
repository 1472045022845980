/*
 * Handles the reply to a folder-creation request made for GetSaveFileDirPathUseCase and publishes
 * the resulting auto-save directory. The path is written to AutoSaveDirStore and then to the use
 * case's LiveData, so observers see the same value that was stored.
 */
package com.jaldevel.drive.share.multi

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.jaldevel.drive.util.receiver.BaseResultReceiver
import com.jaldevel.drive.util.receiver.ErrorType

internal class CreateFolderResultReceiver(
    reference: GetSaveFileDirPathUseCase,
    val createDirPath: String
) : BaseResultReceiver<GetSaveFileDirPathUseCase>(reference, Handler(Looper.getMainLooper()), null) {

    override fun onSuccess(reference: GetSaveFileDirPathUseCase, bundle: Bundle?) {
        super.onSuccess(reference, bundle)
        // A null bundle leaves both the store and the LiveData unchanged.
        if (bundle != null) {
            bundle.getString("com.jaldevel.drive.RESULT").run {
                // Here `this` is the nullable result string, so a missing path falls back to the
                // use case's default path.
                AutoSaveDirStore.setDirPath(this ?: reference.getDefaultPath())
                reference.getDirPathLiveData().value = this ?: reference.getDefaultPath()
            }
        }
    }

    override fun onFailed(reference: GetSaveFileDirPathUseCase, errType: ErrorType, errno: Int, resultData: Bundle): Boolean {
        // -8: the directory already exists
        if (errno == -8) {
            AutoSaveDirStore.setDirPath(createDirPath)
            reference.getDirPathLiveData().value = createDirPath
        }
        return super.onFailed(reference, errType, errno, resultData)
    }

}
