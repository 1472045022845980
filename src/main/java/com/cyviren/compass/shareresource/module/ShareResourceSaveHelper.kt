/*
 * Saves a shared resource into the user's cloud drive and drives the dialogs that follow the save.
 * saveShareResourceFile starts a batch transfer whose result reaches a SmoothSaveReceiver built by
 * createSmoothSaveReceiver. On success it may start downloads and then shows the web-share ad
 * dialog, whose share button either opens a share controller directly or asks for a fresh link
 * through startShareLinkRequest and GetShareLinkReceiver. saveFileFromDialog uses an offline
 * download task instead when itemData.from is 3, and addOfflineDownloadTask turns that task's
 * integer status into a LiveData pair. The helper holds no state; the file to reopen is stored on
 * the activity by setShowResourceFile and read back by showWebSiteAdDialog.
 */
package com.cyviren.compass.shareresource.module

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.io.model.InfoResponse
import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.united.core.os.livedata.observeValue
import com.torsavio.united.core.util.collection.CollectionUtils
import com.torsavio.united.core.util.mainthread.MainThreadHelper
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.GlobalSettingsHolder
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.ads.view.showAddRestAdDialog
import com.cyviren.compass.ads.view.showAddRestAdWebShareDialog
import com.cyviren.compass.embedded.player.banner.PlayerUrlUtils
import com.cyviren.compass.files.ui.cloudfile.viewmodel.CloudFileViewModel
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.model.addShareResourceParams
import com.cyviren.compass.shareresource.ui.ShareResourceSaveResultReceiver
import com.cyviren.compass.shareresource.ui.view.ShareErrorReceiver
import com.cyviren.compass.shareresource.ui.view.TransferErrorReceiver
import com.cyviren.compass.shareresource.util.buildShareExtra
import com.cyviren.compass.shareresource.util.buildShareExtraWithLink
import com.cyviren.compass.shareresource.viewmodel.SortVideoOfflineDownloadParams
import com.cyviren.compass.statistics.EventTraceReporter
import com.cyviren.compass.ui.share.IFileShareController
import com.cyviren.compass.ui.share.ShareOption
import com.cyviren.compass.util.DeviceUtil
import com.cyviren.compass.util.receiver.BaseResultReceiver
import com.cyviren.compass.util.receiver.ErrorType
import com.cyviren.compass.viewmodel.AppViewModelFactory
import rubik.generate.context.jaldevel_com_jaldevel_drive_sharelink.SharelinkContext
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

/**
 * Each call builds its own receivers and options, so the fresh instance that saveFileFromDialog
 * creates behaves like any other.
 */
class ShareResourceSaveHelper {

    /**
     * Receives the result of a share-link request on the main handler and manages the dialog's two
     * share views: startShareLinkRequest puts them into the loading state, and this receiver
     * restores them or closes the dialog. Errors go to a ShareErrorReceiver built with empty
     * callbacks.
     */
    class GetShareLinkReceiver(
        val activity: FragmentActivity,
        val itemData: ShareResourceDataItem,
        val dialogView: View,
        val dialog: DialogFragment
    ) : BaseResultReceiver<ShareResourceDataItem>(
        itemData,
        MainThreadHelper.getMainHandler(),
        ShareErrorReceiver(
            activity,
            { },
            { })
    ) {

        // Shows the share button and hides the spinner again, which lets startShareLinkRequest run
        // once more, since it returns early while the spinner is visible.
        private fun resetLoading() {
            dialogView.findViewById<View>(R.id.tv_go_share).visibility = View.VISIBLE
            dialogView.findViewById<View>(R.id.tv_go_share_loading).visibility = View.INVISIBLE
        }

        override fun onFailed(
            reference: ShareResourceDataItem,
            errType: ErrorType,
            errno: Int,
            resultData: Bundle
        ): Boolean {
            // View access is wrapped in runCatching so a dialog whose view is gone cannot break
            // the failure path; the base handling below runs whatever happens here.
            runCatching {
                if (!dialog.isHidden) {
                    resetLoading()
                }
            }
            return super.onFailed(reference, errType, errno, resultData)

        }

        override fun onSuccess(
            reference: ShareResourceDataItem,
            resultData: Bundle?
        ) {
            super.onSuccess(reference, resultData)
            runCatching {
                if (!dialog.isHidden) {
                    // The link is read from the Intent.EXTRA_TEXT entry; a null bundle or a
                    // missing entry counts as failure and shows a toast.
                    val shareLink = resultData?.getString(Intent.EXTRA_TEXT)
                    if (shareLink != null) {
                        // The dialog closes before sharing. The new link is both the content and
                        // part of the extra built by buildShareExtraWithLink, whereas
                        // createFileShareController uses the stored shareInfo.link.
                        dialog.dismissAllowingStateLoss()
                        val shareOption = ShareOption.Builder(activity).apply {
                            setContent(shareLink)
                            setShowShareEarnRed(GlobalSettingsHolder.ShareEarnRedDot())
                            setCoCoShareId(itemData.resourceInfo.id)
                            setShareExtra(buildShareExtraWithLink(itemData, shareLink))
                            setIsRegisterShareReceiver(false)
                        }.build()
                        // The controller is built with the same arguments as in
                        // createFileShareController, and onShareCancelled is then called on it; a
                        // null controller means nothing happens.
                        SharelinkContext.createFileShareController(
                            activity,
                            shareOption, null,
                            3
                        )?.onShareCancelled()
                    } else {
                        ToastUtils.showToast(R.string.generate_share_file_link_failed)
                    }
                }
            }
        }
    }

    /**
     * Requests a share link for the given file paths. An empty list stops with a toast. A visible
     * spinner means a request is already running, so a repeated tap is ignored. Otherwise the
     * button is hidden, the spinner is shown, and the request goes to the controller, whose
     * receiver later restores the views or closes the dialog.
     */
    fun startShareLinkRequest(
        activity: FragmentActivity,
        dialogView: View,
        dialog: DialogFragment,
        itemData: ShareResourceDataItem,
        files: List<String>,
    ) {
        if (files.isEmpty()) {
            ToastUtils.showToast(2132282155)
            return
        }
        val tvSaveLoading = dialogView.findViewById<View>(R.id.tv_go_share_loading)
        if (tvSaveLoading.visibility == View.VISIBLE) {
            return
        }
        dialogView.findViewById<View>(R.id.tv_go_share).visibility = View.INVISIBLE
        tvSaveLoading.visibility = View.VISIBLE
        // The path list is copied into an ArrayList for shareFiles, and the application instance
        // is passed rather than the activity.
        createFileShareController(
            activity,
            itemData,
        )?.shareFiles(
            BaseShellApplication.getInstance(),
            GetShareLinkReceiver(activity, itemData, dialogView, dialog),
            CollectionUtils.toArrayList(files)
        )
    }

    /**
     * Builds the share option from the resource's stored link, id and share extra. It lets
     * optionHandler adjust the built option before the controller is made and returns whatever
     * SharelinkContext creates, which may be null.
     */
    fun createFileShareController(
        activity: FragmentActivity,
        itemData: ShareResourceDataItem,
        optionHandler: ((ShareOption) -> Unit)? = null
    ): IFileShareController? {
        val shareOption = ShareOption.Builder(activity).apply {
            setContent(itemData.shareInfo.link)
            setCoCoShareId(itemData.resourceInfo.id)
            setShowShareEarnRed(GlobalSettingsHolder.ShareEarnRedDot())
            setShareExtra(buildShareExtra(itemData))
            setIsRegisterShareReceiver(false)
        }.build()
        optionHandler?.invoke(shareOption)
        return SharelinkContext.createFileShareController(
            activity,
            shareOption, null,
            3
        )
    }

    /**
     * 保存文件。
     */
    fun saveShareResourceFile(
        activity: FragmentActivity, saveFilePath: String, itemData: ShareResourceDataItem, shouldShowDialog: Boolean,
        ignoreSaveSuccessAd: Boolean = false,
        onSaveResult: ((saveSuccess: Boolean, sharePoints: List<CloudFile>?) -> Unit)? = null
    ) {

        // Nothing starts for a destroyed or finishing activity, and onSaveResult is not called in
        // that case.
        if (activity.isDestroyed || activity.isFinishing) {
            return
        }

        // Starts one transfer of the single shareInfo.path, identified by its fsId, shareId and
        // uk, into saveFilePath, with resource_id sent in the map. The result arrives at the
        // receiver built here, which carries the caller's flags and callback.
        CloudFileTaskLauncher.startBatchTaskWithMap(
            activity,
            createSmoothSaveReceiver(
                activity,
                TransferErrorReceiver(activity, { }, { }),
                itemData, shouldShowDialog, ignoreSaveSuccessAd, onSaveResult
            ),
            listOf(itemData.shareInfo.path),
            saveFilePath,
            itemData.shareInfo.uk.toString(),
            itemData.shareInfo.shareId.toString(),
            null,
            listOf(itemData.shareInfo.fsId.toString()),
            1,
            mapOf("resource_id" to itemData.resourceInfo.id.toString()),
            null
        )
    }

    /**
     * Maps an offline-download status to a (successes, failures) pair: 0 gives (1, 0), and any
     * other value, such as -2 for a null status, gives (0, 1).
     */
    private fun makeResultPair(it: Int) = when (it) {
        0 -> Pair(1, 0)
        else -> Pair(0, 1)
    }

    /**
     * Returns whether the rest-task ad dialog was shown; a destroyed or finishing activity yields
     * false without an attempt.
     */
    private fun showRestTaskAd(activity: FragmentActivity, fileName: String) =
        if (!activity.isDestroyed && !activity.isFinishing) {
            activity.showAddRestAdDialog(
                fileName,
                AdManager.getVideoSaveSuccessDialogAd()
            )
        } else {
            false
        }

    /**
     * 添加离线下载任务。用于 youtube 视频的离线下载。
     */
    fun addOfflineDownloadTask(
        activity: BaseActivity,
        itemData: ShareResourceDataItem,
        resources: SortVideoOfflineDownloadParams,
        path: String
    ): MutableLiveData<Pair<Int, Int>> {
        // -1 stands for a status not yet known; the value is only changed inside the observer.
        var offlineResult = -1
        val loadData: MutableLiveData<Pair<Int, Int>> = MutableLiveData()
        // If DriveContext returns null, no observer is attached and the returned LiveData never
        // receives a value.
        DriveContext.addOfflineDownloadTask(
            activity,
            resources.url,
            path,
            "",
            "telravo_search",
            0,
            null
        )?.observeValue {
            // A null status becomes -2, so it counts as a failure; a -1 status is skipped and the
            // LiveData waits for the next emission.
            offlineResult = it ?: -2
            if (offlineResult == -1) {
                return@observeValue
            }
            val pairResult = makeResultPair(offlineResult)

            // On success the ad dialog is tried first; the toast with count 1 appears only when no
            // dialog was shown.
            if (pairResult.first > 0) {
                if (!showRestTaskAd(activity, itemData.shareInfo.fileName)) {
                    ToastUtils.showToastText(
                        activity.getString(
                            R.string.offline_download_more_than_1, 1
                        )
                    )
                }
            }
            // Every status other than -1 is published, whether it succeeded or not, so observers
            // are notified in both cases.
            loadData.value = pairResult
        }

        return loadData
    }

    /**
     * Saves into the chosen folder. Without a fragment it always uses the plain transfer. With a
     * fragment, itemData.from equal to 3 switches to an offline download of the YouTube embed URL;
     * a missing origin_res_id passes an empty id.
     */
    fun saveFileFromDialog(
        activity: FragmentActivity,
        saveFile: CloudFile,
        itemData: ShareResourceDataItem,
        shouldShowDialog: Boolean,
        fragment: DialogFragment?
    ) {
        if (fragment == null) {
            saveShareResourceFile(
                activity,
                saveFile.filePath,
                itemData,
                shouldShowDialog,
                ignoreSaveSuccessAd = false
            )
            return
        }
        if (itemData.from == 3) {
            val offlineDownloadUrl =
                PlayerUrlUtils.getYoutubeEmbedUrl(
                    itemData.youtubeInfo?.origin_res_id ?: ""
                )
            val params = SortVideoOfflineDownloadParams(
                offlineDownloadUrl
            )

            (activity as? BaseActivity)?.run {
                // Only a BaseActivity can run the offline task; for any other activity this branch
                // does nothing. The fragment is dismissed on every published result, and a (0, 1)
                // pair shows the already-downloaded toast.
                ShareResourceSaveHelper().addOfflineDownloadTask(
                    this@run,
                    itemData,
                    params,
                    saveFile.filePath
                ).observe(activity) {
                    fragment.dismissAllowingStateLoss()
                    if (it.first <= 0) {
                        ToastUtils.showToast(R.string.save_already_downloaded_youtube_file)
                    }
                }
            }
        } else {
            saveShareResourceFile(
                activity,
                saveFile.filePath,
                itemData,
                shouldShowDialog,
                ignoreSaveSuccessAd = false
            )
        }
    }

    /**
     * saveStartTime is taken when the receiver is built, just before the transfer starts, so
     * runAfterMinimumDelay receives the request time rather than the callback time.
     */
    private fun createSmoothSaveReceiver(
        activity: FragmentActivity, mTransferErrorReceiver: TransferErrorReceiver,
        itemData: ShareResourceDataItem, shouldShowDialog: Boolean,
        ignoreSaveSuccessAd: Boolean,
        onSaveResult: ((saveSuccess: Boolean, sharePoints: List<CloudFile>?) -> Unit)?
    ): SmoothSaveReceiver {
        val saveStartTime = System.currentTimeMillis()

        return SmoothSaveReceiver(
            activity, mTransferErrorReceiver,
            onLoadSuccess = { result ->
                val taskList = result?.getParcelableArrayList<CloudFile>(
                    "com.jaldevel.drive.RESULT_SUCCESS"
                )
                if (result != null && !taskList.isNullOrEmpty() && shouldShowDialog) {
                    // Downloads start only when shouldShowDialog is set and the success list has
                    // entries. An application that is not a BaseApplication throws here, because
                    // the view-model factory is obtained from it.
                    val curApplication = activity.application
                    if (curApplication is BaseApplication) {
                        ViewModelProvider(
                            activity,
                            AppViewModelFactory.getInstance(curApplication)
                        )[CloudFileViewModel::class.java]
                            .download(activity, taskList) { }
                    } else {
                        throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
                    }
                }
                val isFromPush = activity.intent.getBooleanExtra(activity.toString(), false)
                if (isFromPush) {
                    ToastUtils.showToast(R.string.save_to_cloud_drive_success)
                    onSaveResult?.invoke(true, taskList)
                    return@SmoothSaveReceiver
                }
                runAfterMinimumDelay(saveStartTime) {

                    EventTraceReporter.viewEventTrace("save_after_popup_show") {
                        addShareResourceParams(itemData)
                    }
                    if (!taskList.isNullOrEmpty()) {
                        // The stored file is what the dialog's view button later passes to
                        // openSaveDirectory; with no task list, nothing is stored here.
                        activity.setShowResourceFile(taskList[0])
                    }
                    showWebSiteAdDialog(
                        activity,
                        itemData.shareInfo.fileName,
                        ignoreSaveSuccessAd,
                        onClickShare = { view, dialog ->
                            EventTraceReporter.clickEventTrace("save_after_popup_share_bt_click") {
                                addShareResourceParams(itemData)
                            }
                            if (DeviceUtil.shouldShareDirectly()) {
                                dialog.dismissAllowingStateLoss()
                                createFileShareController(activity, itemData = itemData)?.onShareCancelled()
                            } else {
                                startShareLinkRequest(
                                    activity = activity,
                                    dialogView = view,
                                    dialog = dialog,
                                    itemData = itemData,
                                    files = taskList?.map { it.path } ?: listOf()
                                )
                            }
                        }
                    )
                    onSaveResult?.invoke(true, taskList)
                }
            },
            onLoadFailed = {
                ToastUtils.showToast(2132282155)
                onSaveResult?.invoke(false, null)
            }
        )
    }

    /**
     * Transfer receiver that passes success and failure to the two lambdas given to its base
     * class; its failure override also checks for a save-file guide.
     */
    private class SmoothSaveReceiver(
        activity: Activity,
        mTransferErrorReceiver: TransferErrorReceiver,
        private val onLoadSuccess: (Bundle?) -> Unit = {},
        private val onLoadFailed: () -> Unit = {}
    ) : ShareResourceSaveResultReceiver(
        activity,
        mTransferErrorReceiver, onLoadSuccess, onLoadFailed
    ) {

        override fun onFailed(
            reference: Activity,
            errType: ErrorType,
            errno: Int,
            resultData: Bundle
        ): Boolean {
            // A finished activity, or one that is not a BaseActivity, goes straight to the base
            // handling.
            if (isActivityFinished(reference)) {
                return super.onFailed(reference, errType, errno, resultData)
            }

            val baseActivity = reference as? BaseActivity
                ?: return super.onFailed(reference, errType, errno, resultData)

            // Entries under the RESULT_FAILED key carry per-file errors, and the first entry's
            // errorNo takes precedence. For example, if the first entry has errorNo 5, the guide
            // check uses 5 even when errno differs.
            val contentInfoList: ArrayList<InfoResponse> =
                resultData.getParcelableArrayList("com.jaldevel.drive.RESULT_FAILED") ?: ArrayList()

            val realErrno = if (contentInfoList.isNotEmpty()) {
                contentInfoList[0].errorNo
            } else {
                errno
            }

            // When the guide has been shown, the failure counts as handled and true is returned;
            // otherwise the base handling decides. onLoadFailed runs in both branches.
            return if (DriveContext.hasShowSaveFileGuide(baseActivity, realErrno) == true) {
                onLoadFailed()
                true
            } else {
                onLoadFailed()
                super.onFailed(reference, errType, errno, resultData)
            }
        }
    }

    /**
     * The save-success dialog with its ad, whose view button runs [onView]. False when no ad is
     * ready to go with it, so the caller falls back to its toast.
     */
    fun showSaveResultDialog(activity: FragmentActivity, fileName: String, onView: () -> Unit): Boolean =
        activity.showAddRestAdDialog(fileName, AdManager.getVideoSaveSuccessDialogAd(), onView = onView)

    /** Opens the folder of the first saved file (the folder picker when there is none). */
    fun openSavedFiles(activity: FragmentActivity, itemData: ShareResourceDataItem, files: List<CloudFile>) =
        openSaveDirectory(activity, files.firstOrNull())

    /**
     * A known file opens its folder directly; with null, the directory screen is opened for a
     * result, with 4688 passed.
     */
    fun openSaveDirectory(activity: FragmentActivity, file: CloudFile?) {
        if (file != null) {
            DriveContext.openDirActivityByTargetFile(
                activity, file
            )
        } else {
            DriveContext.openDirActivityForResult(
                activity,
                file,
                4688
            )
        }
    }

    /**
     * Shows the save-success dialog with a share button and returns the result of
     * showAddRestAdWebShareDialog. When ignoreSaveSuccessAd is set, no ad is passed. The view
     * button reopens the file stored by setShowResourceFile, and the share button forwards to
     * onClickShare, which may be null.
     */
    fun showWebSiteAdDialog(
        activity: FragmentActivity,
        name: String,
        ignoreSaveSuccessAd: Boolean = false,
        onClickShare: ((View, DialogFragment) -> Unit)? = null
    ): Boolean {
        return activity.showAddRestAdWebShareDialog(
            name,
            ad = if (!ignoreSaveSuccessAd) {
                AdManager.getVideoSaveSuccessDialogAd()
            } else null,
            onView = {
                openSaveDirectory(
                    activity,
                    activity.getShowResourceFile()
                )
            },
            share = { view, dialog ->
                onClickShare?.invoke(view, dialog)
            }
        )
    }
}
