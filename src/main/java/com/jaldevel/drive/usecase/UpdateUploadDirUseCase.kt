/*
 * Resolves which cloud directory uploads should go to and publishes it through LiveData. Calling
 * action picks the target. A file with a path, or any file when ignoreHistory is set, is published
 * as is. Otherwise the last upload path is tried. That path is checked with
 * CloudFileService.isFileExist, and the answer comes back on the main looper through
 * FileExistResultReceiver, which publishes it or falls back to the given file.
 */
package com.jaldevel.drive.usecase

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.service.CloudFileService
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.transfer.UploadPathConfig
import com.jaldevel.drive.util.receiver.BaseResultReceiver

class UpdateUploadDirUseCase(
    cloudFile: CloudFile?,
    private val ignoreHistory: Boolean = false
) : UseCase<LiveData<CloudFile>, Function0<LiveData<CloudFile>>> {

    /**
     * Each call re-runs the resolution and returns the same LiveData; the direct cases set its
     * value synchronously, so calls must come from the main thread.
     */
    override val action: Function0<LiveData<CloudFile>> = {
        setUploadFile(cloudFile)
        uploadDirData
    }

    /**
     * Declared after action, but action only reads it when invoked, by which time it is
     * initialized.
     */
    private val uploadDirData = MutableLiveData<CloudFile>()

    private fun setUploadFile(file: CloudFile?) {
        val filePath = file?.filePath
        // With ignoreHistory true the given file is published even if it is null or has no path; a
        // non-empty filePath also goes straight out.
        if (!ignoreHistory && TextUtils.isEmpty(filePath)) {
            checkPathExists(file)
        } else {
            uploadDirData.value = file
        }
    }

    private fun checkPathExists(preCloudFile: CloudFile?) {
        val filePath = UploadPathConfig.lastUploadPath()
        // Compares against preCloudFile.path, not filePath: an equal or empty last path keeps the
        // given file without any existence check.
        if (TextUtils.equals(filePath, preCloudFile?.path) || TextUtils.isEmpty(filePath)) {
            uploadDirData.value = preCloudFile
            return
        }
        CloudFileService.isFileExist(BaseApplication.getInstance(), filePath,
            FileExistResultReceiver(this, filePath, preCloudFile))
    }

    inner class FileExistResultReceiver(
        uploadDirViewModel: UpdateUploadDirUseCase,
        private val filePath: String,
        private val preCloudFile: CloudFile?
    ) : BaseResultReceiver<UpdateUploadDirUseCase>(uploadDirViewModel, Handler(Looper.getMainLooper()), null) {
        override fun onSuccess(reference: UpdateUploadDirUseCase, resultData: Bundle?) {
            super.onSuccess(reference, resultData)
            // A missing bundle counts as not existing; for example, an existing last path "/a"
            // publishes CloudFile("/a"), otherwise preCloudFile is published.
            val isExist = resultData != null &&
                resultData.getBoolean("com.jaldevel.EXTRA_FILE_PATH_EXIST")
            reference.uploadDirData.value = if (isExist)
                CloudFile(filePath) else preCloudFile
        }
    }
}
