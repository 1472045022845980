/*
 * Backs the local album list page: it exposes a filter-driven paged list of local media and
 * uploads selected files to a cloud path. uploadToPath first collects, off the main thread, the
 * local paths of upload tasks already queued for the backup remote path. It then drops selected
 * files whose path matches one of them and hands the remaining URIs to the upload task manager.
 * UploadInterceptor links the manager's callbacks to the video guide and to the caller's callback.
 */
package com.cyviren.compass.cloudimage.ui.viewmodel

import android.app.Activity
import android.app.Application
import android.database.Cursor
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.db.transfer.contract.TransferContract
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.architecture.net.BaseAsyncTask
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.kotlin.extension.d
import com.cyviren.compass.R
import com.cyviren.compass.account.Account
import com.cyviren.compass.albumbackup.AlbumBackupConfig
import com.cyviren.compass.business.widget.TimelineFilterLiveData
import com.cyviren.compass.business.widget.paging.PagingItem
import com.cyviren.compass.cloudimage.domain.usecase.CreateLocalBackupListDataUseCase
import com.cyviren.compass.transfer.base.ITransferInterceptor
import com.cyviren.compass.transfer.base.TransferInfo
import com.cyviren.compass.transfer.base.UploadRequest
import com.cyviren.compass.transfer.task.database.TransferOptions
import com.cyviren.compass.ui.cloudfile.FileCategory
import com.cyviren.compass.ui.transfer.AcceptAddTaskListener
import com.cyviren.compass.util.toast.showTransferListToast
import com.cyviren.compass.viewmodel.BaseViewModel
import com.cyviren.compass.vip.scene2.UploadVideoGuideStrategy
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

class LocalMediaListViewModel(application: Application) : BaseViewModel(application) {

    init {
        Account.accessToken
    }

    val filter = TimelineFilterLiveData()

    val localBackupMediaLiveData: LiveData<PagedList<PagingItem>> by lazy {
        CreateLocalBackupListDataUseCase(
            getApplication<Application>(),
            filter
        ).action()
    }


    /**
     * Returns all URIs to upload plus their video subset. A file with a null path counts as an
     * error and is skipped, and any error shows a single toast. For example, paths a, b and null
     * against the set {b} give one URI (a) and one toast.
     */
    private fun filterUnuploaded(
            list: List<CloudFile>,
            filterUri: LinkedHashSet<String>?
            ): Pair<ArrayList<Uri>, ArrayList<Uri>> {
        val urisApplied = arrayListOf<Uri>()
        val videoUrisApplied = arrayListOf<Uri>()
        var errorCount = 0
        for (cloudFile in list) {
            val uri = cloudFile.path?.let { Uri.parse(it) }
            if (uri == null) {
                errorCount++
                continue
            }
            // The match compares the raw path string, not the parsed Uri, so a path written
            // differently from the task's stored URL is not filtered out.
            if (filterUri.isNullOrEmpty()
                    || (filterUri?.contains(cloudFile.path)) != true) { // 去掉已有上传任务的
                urisApplied.add(uri)
                if (cloudFile.category == FileCategory.VIDEO.ordinal) {
                    videoUrisApplied.add(uri)
                }
            }

        }
        d("SIZE selected.size() = ${list.size}")
        d("SIZE allUris = ${urisApplied.size}")
        d("SIZE videoUris = ${videoUrisApplied.size}")

        if (errorCount > 0) {
            ToastUtils.showToast(R.string.album_backup_upload_unavailable_msg)
        }
        return Pair(urisApplied, videoUrisApplied)
    }

    // 获取正在上传的任务localurl
    private fun queryUploadingPaths(): LinkedHashSet<String> {
        // Selects upload tasks of the current account whose remote_url contains the backup remote
        // path and whose state differs from the second argument. Column 1 of each row is
        // collected. The linked set keeps first-seen order and drops duplicates, and a null cursor
        // yields an empty set.
        val accountKey=Account.secretKey
        val uri = TransferContract.UploadTasks.buildUri(accountKey)
        val result = LinkedHashSet<String>()
        val cursor: Cursor? = BaseShellApplication.getContext().contentResolver.query(
                uri,
                TransferContract.Tasks.CommonQuery.PROJECTION,
                "remote_url LIKE ? AND state!=?",
                arrayOf("%${AlbumBackupConfig.backupRemoteUrl}%",
                        "110"),
                null
        )
        // moveToFirst returns false on an empty cursor, so the loop never reads a missing row.
        if (cursor?.moveToFirst() == true) {
            do {
                result.add(cursor.getString(1))
            } while (cursor.moveToNext())
        }
        cursor?.close()
        return result
    }

    /**
     * With nothing to upload it shows the transfer-list toast, whose click opens the upload tab,
     * and creates no task. Otherwise it builds the options and request from the current account
     * keys and the picture count, and adds one task. If the manager factory returns null, nothing
     * is queued and no callback runs.
     */
    private fun uploadPrepare(pictures: List<Uri>?,
            path: String,
            activity: Activity?,
            function: (() -> Unit)?, ) {
        if (pictures.isNullOrEmpty()) {
            showTransferListToast(onClick = {
                DriveContext.startTransferListTabUploadActivity(activity)
            })
            return
        }

        val options = TransferOptions(
            Account.secretKey,
            Account.accessToken,
            AcceptAddTaskListener()
        )
        val request = UploadRequest(
            pictures, DriveContext.createUploadToastMaker(pictures.size), path,
            1
        )

        val uploadTaskManager= DriveContext.createUploadTaskManager(Account.secretKey, Account.accessToken)

        uploadTaskManager?.addTask(request, options, null,
            UploadInterceptor(activity, function)
        )

    }

    fun uploadToPath(targetPath: String,
            pictureSelected: List<CloudFile>,
            activity: Activity?,
            function: (() -> Unit)? = null, ) {
        // The ContentResolver query runs in doInBackground. Filtering and task creation run in
        // onPostExecute with the resulting set.
        object : BaseAsyncTask<Void, Void, LinkedHashSet<String>>() {
                override fun doInBackground(vararg voids: Void): LinkedHashSet<String>? {
                    return queryUploadingPaths()
                }

                override fun onPostExecute(uriSet: LinkedHashSet<String>?) {
                    if (uriSet == null) return
                    super.onPostExecute(uriSet)

                    // Only the first component, all URIs, is taken, so videos are uploaded
                    // together with the other files.
                    val (pictures) = filterUnuploaded(pictureSelected, uriSet)

                    uploadPrepare(pictures, targetPath, activity, function)
                }
            }
            .execute()
    }


    /**
     * onIntercept runs once per accepted task to start the video guide. onFinish runs the caller's
     * callback.
     */
    class UploadInterceptor(private val activity: Activity?, private val function: (() -> Unit)?) : ITransferInterceptor {

        /**
         * Each call creates a new UploadVideoGuideStrategy and passes it the accepted task's id
         * and upload type.
         */
        override fun onIntercept(info: TransferInfo) {
            UploadVideoGuideStrategy().onUploadStart(info.taskId, activity, info.uploadType)
        }

        override fun onFinish() {
            function?.invoke()
        }

    }

}
