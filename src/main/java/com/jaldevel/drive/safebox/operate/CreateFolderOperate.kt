/*
 * Opens the create-folder dialog for the current safe box directory and reacts to its result. A
 * CreateFolderHelper is built lazily with the directory path, a CreateDirectoryResultReceiver and
 * a CreateFolderFailedView. On success the receiver moves MainActivity into the returned path and
 * posts 8706 to uiState. Other result codes also post 8706, except 4 and 2. Every failure shows
 * one fixed message.
 */
package com.jaldevel.drive.safebox.operate

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.files.ui.cloudfile.presenter.CreateFolderHelper
import com.jaldevel.drive.ui.MainActivity
import com.jaldevel.drive.ui.widget.EditLoadingDialog
import com.jaldevel.drive.util.receiver.ActivityResultReceiver
import com.jaldevel.drive.util.receiver.BaseResultReceiver
import com.jaldevel.drive.util.receiver.ErrorType
import com.torsavio.kotlin.extension.Logger
import com.torsavio.kotlin.extension.w
import com.torsavio.united.core.debug.DevelopException

class CreateFolderOperate(
    activity: Activity, uiState: MutableLiveData<Int>, currentFileDir: CloudFile
) : BaseSafeboxOperate(activity, uiState) {
    /**
     * Being lazy, the helper and its receiver are created once, on first use, and keep the
     * directory captured at construction. The no-argument Handler binds to the calling thread's
     * Looper, so that thread must have one.
     */
    private val mCreateFolderHelperFromUpload: CreateFolderHelper by lazy {
        CreateFolderHelper(
            activity, CreateDirectoryResultReceiver(this, Handler(), CreateFolderFailedView(activity)),
            currentFileDir.filePath, null, 2
        )
    }

    /**
     * 显示创建新文件夹进度对话框
     */
    fun showCreateFolderLoading() {
        mCreateFolderHelperFromUpload?.showCreateDialog(EditLoadingDialog.Type.CHECKBOX)
    }

    inner class CreateFolderFailedView(activity: Activity) : ActivityResultReceiver(activity) {
        /**
         * Every error type and errno maps to the same message; errno is only logged.
         */
        override fun getFailedMessage(type: ErrorType, errno: Int, resultData: Bundle, activity: Activity): String {
            "CreateDirectoryResultReceiver getFailedMessage errno:$errno".w()
            return activity.getString(2132279931)
        }

        /**
         * No progress dialog is owned here, so there is nothing to dismiss.
         */
        override fun dismissProgress() {
        }

        override fun showSuccessView(data: Bundle?) {
            super.showSuccessView(data)
            "CreateDirectoryResultReceiver showSuccessView".w()
            dismissProgress()
        }
    }

    inner class CreateDirectoryResultReceiver(reference: CreateFolderOperate, handler: Handler, resultView: ActivityResultReceiver) :
        BaseResultReceiver<CreateFolderOperate>(reference, handler, resultView) {
        override fun onSuccess(reference: CreateFolderOperate, resultData: Bundle?) {
            super.onSuccess(reference, resultData)
            // A null bundle skips navigation and the uiState post after the base success handling.
            if (resultData == null) return
            // currentPath can be null if the bundle lacks the RESULT key.
            val currentPath = resultData.getString("com.jaldevel.drive.RESULT")
            val activity = activityReference.get() ?: return
            // Navigation happens only when the host is MainActivity; other hosts just get the
            // uiState update.
            if (activity is MainActivity) {
                activity.goToFolder(currentPath)
            }
            // With Logger.enable set, any throwable from postValue is rethrown as
            // DevelopException; otherwise it is swallowed.
            try {
                uiState.postValue(8706)
            } catch (e: Throwable) {
                if (Logger.enable) {
                    throw DevelopException(e)
                }
            }
            "CreateDirectoryResultReceiver currentPath:${currentPath}".w()
        }

        override fun onOther(reference: CreateFolderOperate, resultCode: Int, resultData: Bundle?) {
            super.onOther(reference, resultCode, resultData)
            // Result codes 4 and 2 leave uiState untouched.
            if (resultCode == 4 || resultCode == 2) return
            try {
                uiState.postValue(8706)
            } catch (e: Throwable) {
                if (Logger.enable) {
                    throw DevelopException(e)
                }
            }
        }
    }
}
