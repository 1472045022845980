/*
 * Shared base for safebox operations that need an activity: it holds the activity weakly and
 * checks that it is alive before showing anything. Before an operation starts, subclasses can ask
 * whether a task is still pending, which answers with a result dialog or a "running" toast. They
 * can also put large selections behind an overflow confirmation, whose OK button runs the given
 * callback.
 */
package com.cyviren.compass.safebox.operate

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.util.ToastUtils
import com.cyviren.compass.R
import com.cyviren.compass.files.ui.cloudfile.presenter.FileOverflowMessages
import com.cyviren.compass.ui.manager.CommonDialogManager
import task.core.android.common.base.monitor.TaskMonitor
import java.lang.ref.WeakReference

/**
 * 操作类action顶层基类，不区分操作具体场景，放通用处理
 */
open class BaseOperateTask(activity: Activity, val uiState: MutableLiveData<Int>, val cloudFiles: MutableLiveData<List<CloudFile>>? = null) {
    /**
     * Held weakly so that this task never keeps the activity alive. Every method that uses it
     * re-reads get() and checks isDestroyed first.
     */
    protected val activityRef = WeakReference<Activity>(activity)

    /** True once the activity is gone or destroyed: nothing may be shown for it any more. */
    protected fun isInvalid(): Boolean {
        val activity = activityRef.get() ?: return true
        return activity.isDestroyed
    }

    /**
     * 检测当前是否有任务在进行中
     */
    protected fun checkTaskRunningDialog(): Boolean {
        // A missing or destroyed activity counts as blocked (true), so callers stop without
        // showing any UI.
        val activity = activityRef.get() ?: return true
        if (activity.isDestroyed) {
            return true
        }

        val taskMonitor = TaskMonitor()
        val errorCode = taskMonitor.resultType
        val taskState = taskMonitor.taskState

        // A nonzero resultType is checked first, so it wins over the running state: resultType 2
        // with state "running" gives the dialog, not the toast. Only a zero code with a state
        // other than "running" returns false.
        when {
            errorCode != 0 -> {
                val commonDialogManager = CommonDialogManager()
                val confirmDialog = commonDialogManager.buildTipsDialog(
                    activity,
                    R.string.cloudp2p_safebox_task_running, R.string.cloudp2p_safebox_task_running_detail,
                    R.string.cloudp2p_safebox_check_details, R.string.cancel
                )

                // The listener gets the error code so that its OK button can choose which screen
                // to open.
                commonDialogManager.setDialogListener(
                    TaskResultDialogListener(
                        errorCode,
                        activity, confirmDialog
                    )
                )
                return true
            }
            "running" == taskState -> {
                ToastUtils.showToast(R.string.cloudp2p_safebox_task_running_detail)
                return true
            }
            else -> return false
        }
    }

    /**
     * A lighter check than checkTaskRunningDialog: it reads only the running state, ignores the
     * result type and needs no activity.
     */
    protected fun showRunningTip(): Boolean {
        if ("running" == TaskMonitor().taskState) {
            ToastUtils.showToast(R.string.cloudp2p_safebox_task_running_detail)
            return true
        }
        return false
    }

    /**
     * Runs callback at once when the selection is within the limit; otherwise it runs only if the
     * user presses OK in the overflow dialog. If the activity is gone, callback never runs.
     */
    protected fun confirmIfOverLimit(cloudFiles: List<CloudFile>, callback: () -> Unit) {
        val activity = activityRef.get() ?: return
        if (activity.isDestroyed) {
            return
        }

        val fileOverflowMessages = FileOverflowMessages()
        val limit = fileOverflowMessages.getRequestLimit()
        // A limit of zero or less turns the check off. With a limit of 500, 501 files show the
        // dialog, while exactly 500 go straight through.
        if (cloudFiles.size > limit && limit > 0) {
            FileOverflowMessages.showOverflowDialog(activity, 3, limit, CallbackDialogListener(callback))
        } else {
            callback()
        }
    }

}
