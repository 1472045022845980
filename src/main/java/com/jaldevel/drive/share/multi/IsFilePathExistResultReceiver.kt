/*
 * Acts on the reply to an existence query for filePath. If the path exists, it is stored and
 * published as the auto-save directory; otherwise createDirPath is created and
 * CreateFolderResultReceiver finishes the job. The checked path and the created path can differ,
 * so the stored directory depends on which branch runs.
 */
package com.jaldevel.drive.share.multi

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.jaldevel.drive.cloudfile.service.CloudFileService
import com.jaldevel.drive.util.receiver.BaseResultReceiver

internal class IsFilePathExistResultReceiver(
    reference: GetSaveFileDirPathUseCase,
    val filePath: String,
    val createDirPath: String
) : BaseResultReceiver<GetSaveFileDirPathUseCase>(reference, Handler(Looper.getMainLooper()), null) {

    override fun onSuccess(reference: GetSaveFileDirPathUseCase, bundle: Bundle?) {
        super.onSuccess(reference, bundle)
        // A null bundle or a missing flag leads to the create branch.
        if (bundle != null && bundle.getBoolean("com.jaldevel.EXTRA_FILE_PATH_EXIST")) {
            AutoSaveDirStore.setDirPath(filePath)
            reference.getDirPathLiveData().value = filePath
        } else {
            CloudFileService.createDir(
                reference.getContext(),
                CreateFolderResultReceiver(
                    reference,
                    createDirPath
                ),
                createDirPath,
                true,
                "/",
                false
            )
        }
    }
}
