/*
 * Resolves which upload directory to use and publishes it on a LiveData. Running action either
 * picks a directory at once or falls back to the last remembered upload path. In the fallback it
 * starts an existence check whose receiver later sets the result via the main looper. Values are
 * assigned with setValue, so action must run on the main thread.
 */
package com.cyviren.compass.usecase

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.craft.UseCase
import com.cyviren.compass.transfer.LastUploadPath
import com.cyviren.compass.util.receiver.BaseResultReceiver

/**
 * 更新当前选中的上传目录
 */
class UpdateUploadDirUseCase(
    file: CloudFile?,
    private val ignoreHistory: Boolean = false
) : UseCase<LiveData<CloudFile>, () -> LiveData<CloudFile>> {

    private val resultLiveData = MutableLiveData<CloudFile>()

    /**
     * The returned LiveData may already hold its value; later observers still receive it because
     * LiveData keeps the latest value.
     */
    override val action: () -> LiveData<CloudFile> = {
        updateUploadDir(file)
        resultLiveData
    }

    private fun updateUploadDir(cloudFile: CloudFile?) {
        val filePath = cloudFile?.filePath
        // A file with a non-empty filePath, or ignoreHistory, is used as is; a null file or empty
        // filePath triggers the history check.
        val isNotResumeUploadDir = ignoreHistory || !TextUtils.isEmpty(filePath)
        if (isNotResumeUploadDir) {
            resultLiveData.value = cloudFile
        } else {
            checkFileExist(cloudFile)
        }
    }

    /**
     * 如果路径不存在，则需要重置一下
     */
    private fun checkFileExist(cloudFile: CloudFile?) {
        val oldFilePath = LastUploadPath.getLastUploadPath()
        // 若已知该路径是存在的，直接返回，无需进行检查
        if (!TextUtils.equals(oldFilePath, cloudFile?.path) && !TextUtils.isEmpty(oldFilePath)) {
            CloudFileTaskLauncher.startFilePathExists(
                BaseShellApplication.getInstance(),
                oldFilePath,
                FileExistResultReceiver(this, oldFilePath, cloudFile)
            )
        } else {
            resultLiveData.value = cloudFile
        }
    }

    /**
     * 检查目录是否存在的结果回调
     */
    inner class FileExistResultReceiver(
        viewModel: UpdateUploadDirUseCase,
        private val filePath: String,
        private val preCloudFile: CloudFile?
    ) : BaseResultReceiver<UpdateUploadDirUseCase>(viewModel, Handler(Looper.getMainLooper()), null) {
        /**
         * 目录存在则使用该目录，否则使用原来的目录
         */
        override fun onSuccess(reference: UpdateUploadDirUseCase, resultData: Bundle?) {
            super.onSuccess(reference, resultData)
            // A null bundle or missing key counts as not existing, so the result falls back to
            // preCloudFile.
            val isExist = resultData?.getBoolean("com.jaldevel.EXTRA_FILE_PATH_EXIST") ?: false
            reference.resultLiveData.value = if (isExist) CloudFile(filePath) else preCloudFile
        }
    }
}
