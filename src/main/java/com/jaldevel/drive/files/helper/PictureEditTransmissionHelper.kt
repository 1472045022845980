/*
 * Makes sure a cloud file is present locally before running a caller's callback for picture
 * editing. openPhotoEditorPage stores the callback and checks for a local file of the expected
 * size. If none is found, download queues a transfer task and starts a cursor loader that watches
 * preview tasks for the file's MD5. When a row reports state 110, isDownloaded checks the file
 * again and runs the callback at most once. The helper observes the activity lifecycle from
 * construction, and on destroy closes the dialog and drops its loader.
 */
package com.jaldevel.drive.files.helper

import android.content.ContentUris
import android.database.Cursor
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.jaldevel.drive.R
import com.jaldevel.drive.base.storage.config.DownloadPathProvider
import com.jaldevel.drive.base.network.NetworkUtils
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.db.preview.contract.PreviewContract
import com.jaldevel.drive.kernel.architecture.db.CursorLoader2
import com.jaldevel.drive.kernel.architecture.db.cursor.CursorUtils
import com.jaldevel.drive.kernel.architecture.debug.DebugLog
import com.jaldevel.drive.kernel.util.FileHashUtils
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.transfer.db.TransferDbHelper
import com.jaldevel.drive.transfer.task.DownloadTask
import com.jaldevel.drive.ui.widget.LoadingDialog
import java.io.File
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

class PictureEditTransmissionHelper(
    private val activity: FragmentActivity,
    private val cloudFile: CloudFile
) : LifecycleObserver {

    /**
     * Built on first show or dismiss, not at construction.
     */
    private val loadingDialog by lazy {
        LoadingDialog.build(activity, activity.getString(R.string.picture_editing_tips))
    }

    /**
     * Set once the callback has run; later isDownloaded calls return true without running it
     * again.
     */
    private var isOpened = false

    /**
     * Loader id comes from this instance's hash code, so different helpers normally use separate
     * loader slots in the activity's LoaderManager.
     */
    private val mPosition: Int = this.hashCode()

    /**
     * Replaced on every openPhotoEditorPage call, so only the latest callback runs.
     */
    private var openSuccess: () -> Unit = {}

    /**
     * Registration lets onDestroy run when the activity is destroyed.
     */
    init {
        activity.lifecycle.addObserver(this)
    }

    private val mLoaderCallbacks: LoaderManager.LoaderCallbacks<Cursor> = object : LoaderManager.LoaderCallbacks<Cursor> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
            // Queries preview tasks for the current account, restricted to rows whose file_md5
            // equals this file's server MD5.
            return CursorLoader2(
                activity,
                PreviewContract.PreviewTasks.withNdus(AccountManager.AccountSession.getNdus()),
                arrayOf(
                    "offset_size", "size", "rate", "state", "extra_info_num",
                    "extra_info", "_id", "file_md5"
                ),
                "file_md5=?",
                arrayOf(cloudFile.serverMD5),
                null
            )
        }


        override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
            // Only the row the cursor currently points at is read; an empty or null cursor is
            // ignored.
            if (data != null && CursorUtils.hasData(data)) {
                val fileMd5 = data.getString(data.getColumnIndex("file_md5"))
                if (!TextUtils.equals(cloudFile.serverMD5, fileMd5)) {
                    return
                }
                // task state: 110 opens the downloaded file, 106 reports a failure
                when (data.getInt(data.getColumnIndex("state"))) {
                    // isDownloaded checks the size again, so a completed row with a mismatched
                    // file does not run the callback.
                    110 -> isDownloaded()
                    106 -> {
                        dismissLoading()
                        ToastUtils.showToast(R.string.download_failed)
                    }
                }
            }
        }

        override fun onLoaderReset(loader: Loader<Cursor>) {
            DebugLog.d("PictureEditTransmissionHelper", "onLoaderReset")
        }
    }


    /**
     * JvmOverloads adds a no-argument overload for Java callers that uses the empty default
     * callback.
     */
    @JvmOverloads
    fun openPhotoEditorPage(openSuccess: () -> Unit = {}) {
        this.openSuccess = openSuccess
        // An existing local copy runs the callback at once and skips the download.
        if (!isDownloaded()) {
            download()
        }
    }

    private fun download() {
        if (DriveContext.isPermissionGroupPermission(activity) == true) {
            return
        }
        if (!NetworkUtils.isConnectedToAnyNetwork(activity)) {
            ToastUtils.showToast(R.string.net_error_msg)
            return
        }
        // Built with the same formula isDownloaded uses for non-local files.
        val localPath = DownloadPathProvider.getDownloadPath() + cloudFile.filePath
        DebugLog.d("PictureEditTransmissionHelper", "localPath: $localPath")
        val transferDbHelper = TransferDbHelper(AccountManager.AccountSession.getNdus())
        // A path already in the transfer list or downloading gets a toast and no second task.
        if (transferDbHelper.isFileInTransfer(activity.contentResolver, localPath) || transferDbHelper.isFileDownloading(activity.contentResolver, localPath)) {
            ToastUtils.showToast(R.string.transfer_file_in_download_list)
            return
        }
        showLoading()
        // The first call creates the loader; later calls restart it so it queries again for the
        // new task.
        if (LoaderManager.getInstance(activity).getLoader<Cursor>(mPosition) == null) {
            LoaderManager.getInstance(activity).initLoader(mPosition, null, mLoaderCallbacks)
        } else {
            LoaderManager.getInstance(activity).restartLoader(mPosition, null, mLoaderCallbacks)
        }
        val type: String
        var filePath = cloudFile.filePath
        // A non-empty dlink is used as the source with type "4"; otherwise the server file path is
        // used with type "1".
        if (!TextUtils.isEmpty(cloudFile.dlink)) {
            filePath = cloudFile.dlink
            type = "4"
        } else {
            type = "1"
        }
        val downloadTask = DownloadTask(
            FileHashUtils.hashOf(localPath),
            filePath,
            cloudFile.size,
            cloudFile.serverMD5,
            AccountManager.AccountSession.getNdus(),
            AccountManager.AccountSession.getUid()
        )
        downloadTask.setNeedRecord(true)
        downloadTask.setDownloadType(type)
        downloadTask.setPriority(1)
        // The returned Uri is only logged, and a null result is passed over in silence.
        val addDownloadTask = transferDbHelper.addDownloadTask(activity.contentResolver, downloadTask, true, true)
        if (addDownloadTask != null) {
            DebugLog.e("PictureEditTransmissionHelper", "downloadTaskUri id: ${ContentUris.parseId(addDownloadTask)}")
        }
    }

    /**
     * Has side effects: on success it closes the dialog, marks the file opened and runs the
     * callback. A local file is checked at localUrl, and any other file at the download path. Its
     * length must equal cloudFile.size exactly, so a 3 MB partial copy of a 5 MB file returns
     * false.
     */
    private fun isDownloaded(): Boolean {
        if (isOpened) {
            return true
        }
        val path = if (cloudFile.isLocalFile) {
            cloudFile.localUrl
        } else {
            DownloadPathProvider.getDownloadPath() + cloudFile.filePath
        }
        val file = File(path)
        if (!file.exists() || file.length() != cloudFile.size) {
            return false
        }
        dismissLoading()
        isOpened = true
        openSuccess()
        return true
    }


    private fun showLoading() {
        loadingDialog.show()
    }

    private fun dismissLoading() {
        loadingDialog.dismiss()
    }

    /**
     * Destroying the loader stops further onLoadFinished calls after the activity is gone.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        dismissLoading()
        LoaderManager.getInstance(activity).destroyLoader(mPosition)
    }

    companion object
}
