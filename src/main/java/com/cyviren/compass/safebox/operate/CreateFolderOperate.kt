/*
 * Opens a create-folder dialog rooted at the given folder and reacts to the result. The helper and
 * its receiver are only built when showLoadingDialog first runs. On success the receiver reads the
 * new path from the bundle, opens it when the host is MainActivity and posts 8706 to uiState.
 */
package com.cyviren.compass.safebox.operate

import android.app.Activity
import android.os.Bundle
import android.os.Handler

import androidx.lifecycle.MutableLiveData

import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.torsavio.kotlin.extension.Logger
import com.torsavio.kotlin.extension.w
import com.torsavio.united.core.debug.DevelopException
import com.cyviren.compass.files.ui.cloudfile.presenter.CreateFolderHelper
import com.cyviren.compass.ui.MainActivity
import com.cyviren.compass.ui.widget.EditLoadingDialog
import com.cyviren.compass.util.receiver.ActivityResultReceiver
import com.cyviren.compass.util.receiver.BaseResultReceiver
import com.cyviren.compass.util.receiver.ErrorType

class CreateFolderOperate(
    activity: Activity,
    uiState: MutableLiveData<Int>,
    currentFileDir: CloudFile
) : BaseOperateTask(activity, uiState) {

    /**
     * Handler() binds to the looper of the thread that first reads helper, so showLoadingDialog
     * must run on a thread with a looper, such as the main thread.
     */
    private val helper: CreateFolderHelper? by lazy {
        CreateFolderHelper(
            activity,
            CreateDirectoryResultReceiver(
                this,
                Handler(),
                CreateFolderFailedView(activity)
            ),
            currentFileDir.filePath,
            null,
            0
        )
    }

    fun showLoadingDialog() {
        helper?.showCreateDialog(EditLoadingDialog.Type.CHECKBOX)
    }

    inner class CreateDirectoryResultReceiver(
        reference: CreateFolderOperate,
        handler: Handler,
        resultView: ActivityResultReceiver
    ) : BaseResultReceiver<CreateFolderOperate>(reference, handler, resultView) {
        override fun onSuccess(reference: CreateFolderOperate, resultData: Bundle?) {
            super.onSuccess(reference, resultData)
            // A null bundle stops handling after super, with no navigation and no state update.
            if (resultData == null) {
                return
            }
            val currentPath = resultData.getString("com.jaldevel.drive.RESULT")
            val activity = activityRef.get() ?: return
            // Only MainActivity opens the new folder, while other hosts just get the uiState
            // update.
            if (activity is MainActivity) {
                activity.goToFolder(currentPath)
            }
            try {
                uiState.postValue(8706)
            } catch (e: Throwable) {
                // A postValue failure is rethrown as DevelopException only when Logger.enable is
                // set, and is swallowed otherwise.
                if (Logger.enable) {
                    throw DevelopException(e)
                }
            }
            "CreateDirectoryResultReceiver currentPath:$currentPath".w()
        }

        override fun onOther(reference: CreateFolderOperate, resultCode: Int, resultData: Bundle?) {
            super.onOther(reference, resultCode, resultData)
            // Result codes 4 and 2 leave uiState untouched, while any other code posts 8706.
            if (resultCode != 4 && resultCode != 2) {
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

    inner class CreateFolderFailedView(
        activity: Activity
    ) : ActivityResultReceiver(activity) {

        override fun getFailedMessage(
            type: ErrorType,
            errno: Int,
            resultData: Bundle,
            activity: Activity
        ): String {
            "CreateDirectoryResultReceiver getFailedMessage errno:$errno".w()

            // Every failure gets the same message, and errno is only logged.
            return activity.getString(2132279981)
        }

        override fun dismissLoadingView() {
        }

        override fun showSuccessView(resultData: Bundle?) {
            super.showSuccessView(resultData)
            "CreateDirectoryResultReceiver showSuccessView".w()
            dismissLoadingView()
        }
    }
}
