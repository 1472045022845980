/*
 * Wraps a DownloadTaskManager built from the account's secret key and access token, and forwards
 * each overridden IDownloadTaskManager call to it. The add methods also call
 * UserActionRecordUtil.onPageDataCollect after queuing. addTaskList first checks media or storage
 * permissions depending on the SDK level. When those permissions are not all granted it drops the
 * request silently; otherwise it routes through addTasksWithCallback with no state callback.
 */
package com.cyviren.compass.transfer

import android.content.Context
import android.os.Build
import com.jaldevel.drive.cloudfile.base.IDownloadable
import com.jaldevel.drive.permission.IPermission
import com.jaldevel.drive.permission.PermissionHelperFactory
import com.jaldevel.drive.transfer.task.IDownloadTaskManager
import com.cyviren.compass.account.Account
import com.cyviren.compass.base.utils.UserActionRecordUtil
import com.cyviren.compass.transfer.task.DownloadTaskManager
import com.cyviren.compass.transfer.task.IDownloadProcessorFactory
import com.cyviren.compass.transfer.task.ITaskStateCallback
import com.cyviren.compass.transfer.task.TaskResultReceiver
import com.cyviren.compass.transfer.task.TransferTask

/**
 * Used to create task and provide manager task interface
 */
internal class TransferTaskManager(private val context: Context) : IDownloadTaskManager {
    /**
     * The secret key and access token are read once, when this manager is created, and handed to
     * the delegate.
     */
    private var downloadTaskManager: IDownloadTaskManager = DownloadTaskManager(
        Account.getSecretKey(), Account.getAccessToken()
    )

    private fun startTasks(
        list: List<IDownloadable>?,
        factory: IDownloadProcessorFactory?,
        receiver: TaskResultReceiver<*>?, priority: Int
    ) {
        downloadTaskManager.addTaskList(list, factory, receiver, priority)
        // This runs only after the delegate call returns, so an add that throws skips the record.
        UserActionRecordUtil.onPageDataCollect()
    }

    override fun getQueueSize(): Int {
        return downloadTaskManager.getQueueSize()
    }

    override fun clearTasks() {
        downloadTaskManager.clearTasks()
    }

    override fun getActiveCount(): Int {
        return downloadTaskManager.getActiveCount()
    }

    override fun getTask(taskInfoId: Int): TransferTask? {
        return downloadTaskManager.getTask(taskInfoId)
    }

    override fun pauseTasks(plist: List<Int>?, cancel: Boolean) {
        downloadTaskManager.pauseTasks(plist, cancel)
    }

    override fun addTasksWithCallback(
        list: List<IDownloadable>?,
        factory: IDownloadProcessorFactory?,
        receiver: TaskResultReceiver<*>?,
        priority: Int,
        taskStateCallback: ITaskStateCallback?
    ) {
        downloadTaskManager.addTasksWithCallback(list, factory, receiver, priority, taskStateCallback)
        UserActionRecordUtil.onPageDataCollect()
    }

    override fun getCompletedCount(): Int {
        return downloadTaskManager.getCompletedCount()
    }

    override fun removeTasks(ls: LongArray?) {
        downloadTaskManager.removeTasks(ls)
    }

    override fun addTask(
        downloadable: IDownloadable?,
        factory: IDownloadProcessorFactory?,
        receiver: TaskResultReceiver<*>?,
        priority: Int
    ) {
        downloadTaskManager.addTask(downloadable, factory, receiver, priority)
        UserActionRecordUtil.onPageDataCollect()
    }

    override fun addTaskList(
        list: List<IDownloadable>?,
        factory: IDownloadProcessorFactory?,
        receiver: TaskResultReceiver<*>?,
        priority: Int
    ) {
        // On SDK 33 and above media permissions are checked, and below that storage permissions.
        // If any one is missing, nothing is queued and the caller gets no signal.
        val handler = PermissionHelperFactory.createDefaultHelper()
        if (!handler.isAllGranted(
                context, if (Build.VERSION.SDK_INT >= 33) IPermission.MEDIA_PERMISSIONS
                else IPermission.STORAGE_PERMISSIONS
            )
        ) {
            return
        }

        // This goes through addTasksWithCallback instead of the delegate's addTaskList, so the
        // page data record happens here as well and no state callback is attached.
        addTasksWithCallback(list, factory, receiver, priority, null)
    }
}
