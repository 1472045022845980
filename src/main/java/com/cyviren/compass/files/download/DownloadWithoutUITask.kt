/*
 * Resolves a cloud file to a local path without showing download UI. startDownload first checks
 * the downloaded-file records and then the upload tasks, and returns a path at once if either has
 * one. Otherwise it keeps the listener, registers a broadcast receiver and queues a download with
 * TransferTaskManager. When a "download_finish_action" broadcast carries a non-empty local_url,
 * the receiver hands it to the listener and unregisters itself. clearListener drops the listener
 * and receiver when the caller stops waiting.
 */
package com.cyviren.compass.files.download

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.os.Binder
import android.os.Build
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.kotlin.extension.d
import com.cyviren.compass.account.Account
import com.cyviren.compass.base.settings.DownloadPathUtils
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.files.R
import com.cyviren.compass.files.ui.cloudfile.task.CloudFileOperationCallback
import com.cyviren.compass.statistics.BroadcastStat
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.transfer.TransferTaskManager
import com.cyviren.compass.transfer.db.DownloadCloudFilesQuery
import com.cyviren.compass.transfer.task.ExcludedPathFinder
import com.cyviren.compass.transfer.task.download.DownloadProcessorFactory
import com.cyviren.compass.ui.transfer.RejectAddTaskListener
import java.io.FileNotFoundException

/**
 * When fromProvider is true, the record queries run under this app's identity instead of the
 * binder caller's, and no toast is shown.
 */
class DownloadWithoutUITask(private val fromProvider: Boolean = false) {

    private var listener: OnDownloadListener? = null

    /**
     * This flag lets unregisterDownloadReceiver run more than once, since unregistering a receiver
     * that is not registered throws IllegalArgumentException.
     */
    private var receiverRegistered = false

    private val downloadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            try {
                // Any throwable from a bad broadcast goes to GaeaExceptionCatcher instead of
                // escaping onReceive.
                if (intent == null) return
                "receive ${intent.action}".d()
                if ("download_finish_action" == intent.action) {
                    BroadcastStat.reportReceive(intent.action)
                    val bundleExtra = intent.getBundleExtra("message_extra_data")
                    val localUrl = bundleExtra?.getString("local_url")
                    if (!localUrl.isNullOrEmpty()) {
                        listener?.onDownloadFinished(localUrl)
                        // Unregistering after the first usable finish means the listener is told
                        // at most once for each registration.
                        unregisterDownloadReceiver()
                    }
                }
            } catch (t: Throwable) {
                GaeaExceptionCatcher.handler(t)
            }

        }
    }

    /**
     * Looks up file.path among the downloaded files and returns the local_url of the first row. It
     * returns null when there is no row or the query fails.
     */
    private fun queryDownloadedPath(file: CloudFile): String? {
        var localPath: String? = null

        var token = 0L
        if (fromProvider) {
            // Clearing the calling identity makes the query use this app's permissions; the token
            // is restored in the finally block.
            token = Binder.clearCallingIdentity()
        }

        var cursor: Cursor? = null

        try {
            cursor = DownloadCloudFilesQuery(Account.secretKey).queryDownloadedFile(BaseShellApplication.getInstance().contentResolver, file.path)

            if (cursor?.moveToFirst() == true) {
                // If the local_url column is missing, getColumnIndex gives -1, getString throws,
                // and the catch leaves the result null.
                localPath = cursor.getString(cursor.getColumnIndex("local_url"))
                "命中下载列表：$localPath".d()
            }
        } catch (e: Exception) {
            // a failed query counts as not downloaded
        } finally {
            // The cursor is closed and the identity restored even when the query throws.
            cursor?.close()
            if (fromProvider) {
                Binder.restoreCallingIdentity(token)
            }
        }

        return localPath
    }

    /**
     * Returns the local source path of an upload task for the same cloud path, or null if there is
     * none.
     */
    private fun queryUploadedPath(file: CloudFile): String? {
        var localPath: String? = null
        var token = 0L
        if (fromProvider) {
            token = Binder.clearCallingIdentity()
        }

        val taskInfo = ExcludedPathFinder(Account.secretKey, Account.accessToken).findTask(file.path)

        if (fromProvider) {
            Binder.restoreCallingIdentity(token)
        }

        taskInfo?.run {
            "命中上传列表：${getLocalPath()}".d()
            localPath = getLocalPath()
        }

        return localPath
    }

    private fun registerDownloadReceiver() {
        val filter = IntentFilter()
        filter.addAction("download_finish_action")
        // The flag is set before registering, so a later unregister call will try to remove the
        // receiver.
        receiverRegistered = true
        // From Android 13 the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            BaseShellApplication.getInstance().registerReceiver(downloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            BaseShellApplication.getInstance().registerReceiver(downloadReceiver, filter)
        }
    }

    private fun unregisterDownloadReceiver() {
        if (!receiverRegistered) return
        receiverRegistered = false
        BaseShellApplication.getInstance().unregisterReceiver(downloadReceiver)
    }

    fun clearListener() {
        listener = null
        unregisterDownloadReceiver()
    }

    /**
     * Returns (path, null) when a local copy already exists. Returns (null, listener) when the
     * download was queued or storage is unavailable, and in the second case the listener has
     * already been told null. Throws FileNotFoundException for a null or empty path.
     */
    fun startDownload(cloudFile: CloudFile, onDownloadListener: OnDownloadListener): Pair<String?, OnDownloadListener?> {
        "start download ${cloudFile.path}".d()
        StatisticsReporter.reportEvent("content_provider_click_file")

        if (cloudFile.path.isNullOrEmpty()) {
            throw FileNotFoundException("file path is empty")
        }
        //查询是否已下载
        val downloadedPath = queryDownloadedPath(cloudFile)
        if (downloadedPath != null) {
            return Pair(downloadedPath, null)
        }

        //查询是否在上传列表
        val uploadedPath = queryUploadedPath(cloudFile)
        if (uploadedPath != null) {
            return Pair(uploadedPath, null)
        }

        // The listener is stored before the receiver is registered, so an early finish broadcast
        // finds it.
        listener = onDownloadListener

        val context = BaseShellApplication.getInstance()
        if (!DownloadPathUtils.isDirectoryAvailable(context)) {
            if (!fromProvider) {
                ToastUtils.showToast(context, R.string.storage_not_available)
            }
            // The unavailable-storage failure is reported straight away with a null path, and no
            // receiver is registered.
            onDownloadListener.onDownloadFinished(null)
            return Pair(null, onDownloadListener)
        }

        //注册广播
        registerDownloadReceiver()

        //执行下载
        val taskManager = TransferTaskManager(context)
        // The download result comes back only through the finish broadcast, not through these
        // callbacks.
        val operationCallback = CloudFileOperationCallback()
        val rejectListener = RejectAddTaskListener()
        val processorFactory = DownloadProcessorFactory(operationCallback, null, rejectListener)
        // Queues just this one file; the path is delivered later to the listener.
        taskManager.addTaskList(listOf(cloudFile), processorFactory, null, 0)

        return Pair(null, onDownloadListener)
    }
}
