/*
 * Opens a cloud picture for editing once its full copy is on the device, downloading it into the
 * preview folder when needed. openPhotoEditorPage stores the success callback. It then runs the
 * callback, finds the file already complete, or starts a download task while a loader watches the
 * preview row with the file's MD5. When that row reports state 110, the file check runs again and
 * fires the callback; state 106 ends loading with a toast. The helper observes the activity
 * lifecycle, and on destroy it dismisses the dialog and destroys its loader.
 */
package com.cyviren.compass.files.helper

import android.app.Dialog
import android.database.Cursor
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.jaldevel.drive.base.network.NetworkUtils
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.db.preview.contract.PreviewContract
import com.jaldevel.drive.kernel.architecture.db.DbCursorLoader
import com.jaldevel.drive.kernel.architecture.db.cursor.CursorUtils
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.kernel.util.toRFile
import com.cyviren.compass.account.Account
import com.cyviren.compass.base.settings.DownloadPathUtils
import com.cyviren.compass.transfer.db.DownloadCloudFilesQuery
import com.cyviren.compass.transfer.task.DownloadTask
import com.cyviren.compass.ui.widget.LoadingDialog
import java.io.File
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

class PictureEditTransmissionHelper(
    private val activity: FragmentActivity,
    private val cloudFile: CloudFile
) : LifecycleObserver {

    /**
     * The object's hash code serves as the loader id, so each helper has its own loader in the
     * activity's LoaderManager.
     */
    private val loaderId = hashCode()
    /**
     * Becomes true once the file is found complete; later open calls then skip the download.
     */
    private var loaded = false
    /**
     * Replaced on each open call; the loader reaches it only through isFileDownloaded.
     */
    private var openSuccessCallback: () -> Unit = { }

    /**
     * Built on the first show or dismiss, so onDestroy creates it even if loading was never shown.
     */
    private val loadingDialog: Dialog by lazy {
        LoadingDialog.build(activity, activity.getString(2132283103))
    }

    init {
        activity.lifecycle.addObserver(this)
    }

    private fun startDownload() {
        // A true result here stops the download with no toast and no loading dialog.
        if (DriveContext.isPermissionGroupPermission(activity) == true) {
            return
        }

        if (!NetworkUtils.isConnected(activity)) {
            ToastUtils.showToast(2132281074)
            return
        }

        // This is the same path isFileDownloaded checks for non-local files, so a finished
        // download is found there.
        val localPath = DownloadPathUtils.getPreviewDownloadDir() + cloudFile.filePath

        val downloadQuery = DownloadCloudFilesQuery(Account.instance.secretKey)
        // Any existing task for this path, finished or not, stops a second one from being queued.
        if (downloadQuery.hasUnfinishedTask(activity.contentResolver, localPath) ||
            downloadQuery.hasFinishedTask(activity.contentResolver, localPath)
        ) {
            ToastUtils.showToast(2132281243)
            return
        }

        showLoading()
        // The first call creates the loader; later calls restart it so the query runs again.
        if (LoaderManager.getInstance(activity).getLoader<Cursor>(loaderId.toInt()) == null) {
            LoaderManager.getInstance(activity).initLoader(loaderId, null, loaderCallbacks)
        } else {
            LoaderManager.getInstance(activity).restartLoader(loaderId, null, loaderCallbacks)
        }

        val downloadLink: String
        val downloadMode: String

        // A file with a direct link downloads in mode "4" from that link; without one, it uses
        // mode "1" with the server file path.
        if (!cloudFile.dlink.isNullOrEmpty()) {
            downloadMode = "4"
            downloadLink = cloudFile.dlink
        } else {
            downloadMode = "1"
            downloadLink = cloudFile.filePath
        }

        val downloadTask = DownloadTask(
            localPath.toRFile(), downloadLink, cloudFile.size, cloudFile.serverMD5,
            Account.instance.secretKey, Account.instance.accessToken
        ).apply {
            isWifiOnly = true
            setDownloadMode(downloadMode)
            setPriority(1)
        }

        downloadQuery.addDownloadTask(activity.contentResolver, downloadTask, true, true)
    }

    private fun dismissLoading() {
        loadingDialog.dismiss()
    }

    @JvmOverloads
    fun openPhotoEditorPage(openSuccess: () -> Unit = {}) {
        openSuccessCallback = openSuccess
        // The callback runs at once if the file was already opened, or inside isFileDownloaded
        // when the file is already complete. Otherwise it runs later, when the loader reports state 110.
        if (loaded) {
            openSuccess()
        } else if (!isFileDownloaded()) {
            startDownload()
        }
    }

    /** Opens the picture in the editor, as [openPhotoEditorPage] does. */
    fun openFile(openSuccess: () -> Unit) = openPhotoEditorPage(openSuccess)

    /**
     * Called on the activity's ON_DESTROY through the observer registered in init.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        dismissLoading()
        LoaderManager.getInstance(activity).destroyLoader(loaderId)
    }

    /**
     * Checks the local copy for local files and the preview download path otherwise. A file counts
     * as complete only when its byte length equals cloudFile.size; for example, 3999 of 4000 bytes
     * returns false.
     */
    private fun isFileDownloaded(): Boolean {
        if (loaded) return true

        val path = if (cloudFile.isLocalFile()) cloudFile.localUrl else {
            DownloadPathUtils.getPreviewDownloadDir() + cloudFile.filePath
        }
        val file = File(path)

        if (file.exists() && file.length() == cloudFile.size) {
            dismissLoading()
            loaded = true
            // The callback runs here on success, so both the direct open and the loader's
            // state-110 path end at this call.
            openSuccessCallback.invoke()
            return true
        }

        return false
    }

    private fun showLoading() {
        loadingDialog.show()
    }

    private val loaderCallbacks: LoaderManager.LoaderCallbacks<Cursor> = object : LoaderManager.LoaderCallbacks<Cursor> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
            val uri = PreviewContract.buildPreviewUri(Account.instance.secretKey)
            val projections = arrayOf(
                "offset_size",
                "size",
                "rate",
                "state",
                "extra_info_num",
                "extra_info",
                "_id",
                "file_md5"
            )
            // Matches preview rows by server MD5, the same value that onLoadFinished checks again.
            val selection = "file_md5=?"
            val args2 = arrayOf(cloudFile.serverMD5)
            return DbCursorLoader(
                activity, uri, projections, selection, args2, null
            )
        }

        override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
            // Only the first row is read; a null or empty cursor changes nothing.
            if (cursor == null || !CursorUtils.moveToFirst(cursor)) return

            val md5Index = cursor.getColumnIndex("file_md5")
            val md5 = cursor.getString(md5Index)
            if (!TextUtils.equals(cloudFile.serverMD5, md5)) {
                return
            }

            val stateIndex = cursor.getColumnIndex("state")
            // Any state other than 106 and 110 leaves the loading dialog showing until a later
            // update.
            when (cursor.getInt(stateIndex)) {
                106 -> {
                    dismissLoading()
                    ToastUtils.showToast(2132279743)
                }

                110 -> {
                    isFileDownloaded()
                }
            }
        }

        override fun onLoaderReset(loader: Loader<Cursor>) {
        }
    }
}
