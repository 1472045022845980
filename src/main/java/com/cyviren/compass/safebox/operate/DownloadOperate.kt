/*
 * Queues cloud files for download. download checks the activity, the list, a permission check and
 * the download directory, then addToDownloadTask sorts the list in a background coroutine into
 * plain files and folders, logging statistics and flagging the first file over 50 MB.
 * submitDownloadTasks runs on Main: it hands the plain files to the download task manager and
 * posts a state value to uiState. When folders exist and FileDiffHelper.isDiffNeeded is true,
 * addFolder2DownloadList queries the local file table for the files under each folder and queues
 * those. The activity is held weakly so that queued coroutines do not keep it alive.
 */
package com.cyviren.compass.safebox.operate

import android.app.Activity
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao
import com.jaldevel.drive.component.createDownloadTaskManager
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract
import com.jaldevel.drive.kernel.android.util.network.NetworkMonitor
import com.jaldevel.drive.kernel.architecture.db.cursor.ModelCursor
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import com.jaldevel.drive.kernel.util.CollectionUtils
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.permission.request.PermissionChecker
import com.jaldevel.drive.transfer.task.IDownloadTaskManager
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.R
import com.cyviren.compass.account.Account
import com.cyviren.compass.base.settings.DownloadPathUtils
import com.cyviren.compass.base.utils.MessageDispatcher
import com.cyviren.compass.files.ui.cloudfile.task.CloudFileOperationCallback
import com.cyviren.compass.statistics.StatisticsLog
import com.cyviren.compass.statistics.StatisticsLogForMutilFields
import com.cyviren.compass.transfer.task.ITaskStateCallback
import com.cyviren.compass.transfer.task.download.DownloadProcessorFactory
import com.cyviren.compass.ui.transfer.RejectAddTaskListener
import com.cyviren.compass.util.LivePhotoHelper
import com.cyviren.compass.vip.scene2.DownloadSceneStrategyImpl
import com.jaldevel.drive.files.diff.helper.FileDiffHelper
import java.lang.ref.WeakReference
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 下载操作
 */
class DownloadOperate(
    activity: FragmentActivity,
    private val uiState: MutableLiveData<Int>
) {
    /**
     * The background coroutine reaches the activity through this reference; once get() returns
     * null, the live-photo report is skipped.
     */
    private val activityRef = WeakReference<Activity>(activity)
    /**
     * Nullable, and every enqueue uses a safe call, so a null manager means nothing is queued.
     */
    private val downloadTaskManager: IDownloadTaskManager? = createDownloadTaskManager(activity)
    /**
     * Passed to addTasksWithCallback; both of its callbacks do nothing.
     */
    private val taskStateCallback: ITaskStateCallback = EmptyTaskStateCallback()

    private class EmptyTaskStateCallback : ITaskStateCallback {
        override fun onStart() {
        }

        override fun onCancel() {
        }
    }

    /**
     * 文件夹下载逻辑：查询文件夹下的文件并加入下载列表
     *
     * @param folderList 需要下载的文件夹list
     */
    private fun addFolder2DownloadList(folderList: ArrayList<CloudFile>, count: Int) {
        // Empty input returns before the account key is read or a coroutine is started.
        if (CollectionUtils.isEmpty(folderList)) {
            return
        }
        // Read on the calling thread; it chooses which account's files URI is queried.
        val bduss = Account.getSecretKey()
        GlobalScope.launch {
            // Builds "isdir=0 AND (server_path LIKE ? ESCAPE '\' OR ...)" with one placeholder per
            // folder that has a path. Folders /a and /b give the escaped args "/a/%" and "/b/%",
            // which match files at any depth below them but not the folders themselves or a
            // sibling such as /ab.
            val selectionItems = StringBuilder()
            selectionItems.append("isdir=0 AND (")
            val paths = ArrayList<String>()
            for (i in folderList.indices) {
                val item = folderList[i]
                if (TextUtils.isEmpty(item.filePath)) {
                    continue
                }
                // Folders without a path add no term, so the size of paths, not i, decides whether
                // an OR separator is needed.
                if (paths.isNotEmpty()) {
                    selectionItems.append(" OR ")
                }
                selectionItems.append("server_path LIKE ? ESCAPE '\\'")
                paths.add(CloudFileDao.escapeLike(item.filePath) + "/%")
            }
            // If no folder had a path, no query runs; otherwise the selection would end in an
            // empty "AND ( )".
            if (paths.isEmpty()) {
                return@launch
            }
            selectionItems.append(" )")
            val selectionArgs = paths.toTypedArray<String>()
            val fileList = ArrayList<CloudFile>()
            // A null cursor ends the coroutine with nothing queued.
            val cursor = BaseApplication.getInstance().contentResolver.query(
                CloudFileContract.FilesContract.getFilesUri(
                    bduss
                ), CloudFileContract.Query.PROJECTION, selectionItems.toString(),
                selectionArgs, null
            ) ?: return@launch
            val filesCursor = ModelCursor<CloudFile>(
                cursor,
                CloudFile.FACTORY
            )
            // The finally block closes the cursor even if logging or enqueueing throws.
            try {
                while (filesCursor.moveToNext()) {
                    val file = filesCursor.model
                    if (file == null) {
                        continue
                    }
                    fileList.add(file)
                    logDownloadStatistics(file)
                }
                // Logged once per call, even when no rows matched.
                StatisticsLog.logEvent("download_dir")
                NetworkMonitor.checkNetwork()
                if (!CollectionUtils.isEmpty(fileList)) {
                    val downloadProcessorFactory = DownloadProcessorFactory(
                        CloudFileOperationCallback(), null, RejectAddTaskListener()
                    )
                    // Enqueued from the background coroutine, unlike the plain files, which
                    // submitDownloadTasks queues on Main.
                    downloadTaskManager?.addTaskList(fileList, downloadProcessorFactory, null, 0)
                }
            } finally {
                filesCursor.close()
            }
        }
    }

    /**
     * skipDirs true drops folders entirely; download passes false.
     */
    private fun addToDownloadTask(skipDirs: Boolean, list: ArrayList<CloudFile>) {
        GlobalScope.launch {
            var largeFileReported = false
            val fileList = ArrayList<CloudFile>()
            val dirList = ArrayList<CloudFile>()
            // Entries with fileId 0 are removed first, so they are neither queued nor counted by
            // the large-file check.
            val newList =
                ArrayList<CloudFile>(list.filter {
                    it.fileId != 0L
                })

            newList.forEach { file ->
                if (file.isDir()) {
                    if (!skipDirs) {
                        dirList.add(file)
                    }
                } else {
                    fileList.add(file)
                    activityRef.get()?.let { activity ->
                        LivePhotoHelper.reportLivePhotoOnMainThread(activity, file.fileName, false)
                    }
                    logDownloadStatistics(file)
                }
                // 大于50MB的文件只上报一次
                if (file.size > 52428800L && !largeFileReported) {
                    largeFileReported = true
                    DownloadSceneStrategyImpl().setLargeFileFlag(true)
                    MessageDispatcher.ActionTracker.track(5050)
                }
            }

            // Runs as a child of the background coroutine, after every entry has been classified.
            launch(Dispatchers.Main) {
                submitDownloadTasks(fileList, dirList)
            }
        }
    }

    /**
     * Every non-null file logs download_file. Categories 2 and 4 also log a second event with the
     * category and the extension, lowercased and without the dot.
     */
    private fun logDownloadStatistics(file: CloudFile?) {
        if (file == null) {
            return
        }
        val eventLog = StatisticsLogForMutilFields.getInstance()
        eventLog.logEvent("download_file")
        val category = file.category
        if (category == 2
            || category == 4
        ) {
            StatisticsLogForMutilFields.getInstance().logEvent(
                "download_file",
                category.toString(),
                PathUtils.getExtensionWithoutDot(file.fileName).lowercase(Locale.getDefault())
            )

        }
    }

    /**
     * Plain files are queued first, then the folder decision is made, then the UI state is posted,
     * and only then are folders expanded.
     */
    private fun submitDownloadTasks(
        fileList: ArrayList<CloudFile>,
        dirList: ArrayList<CloudFile>
    ) {
        NetworkMonitor.checkNetwork()
        if (!CollectionUtils.isEmpty(fileList)) {
            val downloadProcessorFactory =
                DownloadProcessorFactory(
                    CloudFileOperationCallback(),
                    null, RejectAddTaskListener()
                )
            downloadTaskManager?.addTasksWithCallback(
                fileList,
                downloadProcessorFactory,
                null, 0,
                taskStateCallback
            )
        }
        // Starts from isDiffNeeded and is then overwritten by hasDownloadPermission for the first
        // folder with a non-empty path; both calls return isDiffNeeded.
        var hasDownloadPermission = FileDiffHelper.isDiffNeeded()
        for (file in dirList) {
            if (!TextUtils.isEmpty(file.filePath)) {
                hasDownloadPermission = hasDownloadPermission(file)
                break
            }
        }
        // Posted before the early return, so the UI receives 8705 whether or not there are
        // folders.
        uiState.postValue(8705)
        if (dirList.isEmpty()) {
            return
        }
        // Folder expansion runs in its own coroutine, so this method returns before those files
        // are queued.
        if (hasDownloadPermission) {
            this.addFolder2DownloadList(dirList, fileList.size)
        } else {
            ToastUtils.showToast(R.string.permission_denied_file)
        }
    }

    private fun hasDownloadPermission(file: CloudFile): Boolean {
        return FileDiffHelper.isDiffNeeded()
    }

    /**
     * If any precondition fails, the method returns with nothing queued and no message.
     */
    fun download(activity: Activity, list: ArrayList<CloudFile>?) {
        if (activity.isDestroyed
            || activity.isFinishing
            || list == null
            || list.isEmpty()
        ) {
            return
        }

        val permissionGuider = PermissionChecker(activity)
        // When checkPermission(11) reports true, the call stops before the download directory is
        // checked.
        if (permissionGuider.checkPermission(11)) {
            return
        }

        // An unusable download directory shows a toast and aborts.
        if (!DownloadPathUtils.isDirectoryAvailable(activity)) {
            ToastUtils.showToast(activity, R.string.download_path_is_invalid)
            return
        }
        // Passing false keeps the folders so that submitDownloadTasks can expand them.
        addToDownloadTask(false, list)
    }
}
