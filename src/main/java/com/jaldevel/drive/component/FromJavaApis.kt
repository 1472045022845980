/*
 * Top-level functions that give other code a single entry point to app features: dialogs, backup
 * setup, transfer lists, file and image previews, media playback, notifications and the main
 * screen's tabs. Each forwards its arguments to one helper, builder, view model or activity
 * launch, and most keep no state of their own. The one shared object is the CloudFileViewModel in
 * saveFilesToDirectory, which belongs to the given activity, so repeated calls on one activity
 * reuse it. Nullable arguments are mostly passed through unchanged; a few functions return early
 * on a null activity or image loader.
 */
package com.jaldevel.drive.component

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.io.model.FileManagerBroadcastBean
import com.jaldevel.drive.permission.request.PermissionChecker
import com.jaldevel.drive.transfer.base.IUploadFilterable
import com.jaldevel.drive.transfer.task.IDownloadTaskManager
import com.jaldevel.drive.transfer.task.IUploadTaskManager
import com.torsavio.kotlin.extension.Bundle
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.backup.BackupGuideHelper
import com.cyviren.compass.backup.ui.CommonBackupSettingActivity
import com.cyviren.compass.base.utils.MessageDispatcher
import com.cyviren.compass.files.ui.cloudfile.viewmodel.CloudFileViewModel
import com.cyviren.compass.preview.image.PreviewBeanLoaderParams
import com.cyviren.compass.transferlist.DownloadTaskManagerWrapper
import com.cyviren.compass.transferlist.UploadTaskManagerWrapper
import com.cyviren.compass.ui.MainActivity
import com.cyviren.compass.ui.Navigate
import com.cyviren.compass.ui.cloudfile.ShareResourceSaveDialog
import com.cyviren.compass.ui.manager.DialogCtrListener
import com.cyviren.compass.ui.manager.FlowAlertManager
import com.cyviren.compass.ui.preview.ImagePreviewHelper
import com.cyviren.compass.ui.preview.OpenFileHelper
import com.cyviren.compass.ui.preview.image.ImagePreviewExtras
import com.cyviren.compass.ui.preview.playback.AudioPlaybackLauncher
import com.cyviren.compass.ui.preview.video.VideoSourceBuilder
import com.cyviren.compass.ui.preview.video.VideoSourceLauncher
import com.cyviren.compass.ui.transfer.TransferListTabActivity
import com.cyviren.compass.ui.transfer.UploadFileFilter
import com.cyviren.compass.util.NotificationHelper
import com.cyviren.compass.viewmodel.AppViewModelFactory

/**
 * Returns the dialog from ShareResourceSaveDialog.getInstance without showing it, so the caller
 * decides when to show it; onSaveFile is handed a CloudFile and a flag.
 */
fun createShareResourceSaveDialog(cac: Boolean, onSaveFile: (CloudFile, Boolean) -> Unit): DialogFragment {
    return ShareResourceSaveDialog.getInstance(cac, onSaveFile)
}

fun showCtrDialog(needShow: Boolean, dialogCtrListener: DialogCtrListener, isForce: Boolean) {
    FlowAlertManager.getInstance().showWifiAlertOnTop(needShow, dialogCtrListener, isForce)
}

fun openBackupSetting(activity: Activity) {
    // Every call passes the same fixed source string, so the settings screen cannot tell callers
    // of this function apart.
    CommonBackupSettingActivity.startActivity(activity, "from_timeline_to_open_note")
}

/**
 * Only cancels upload notifications through NotificationHelper, passing a possibly null context
 * straight on.
 */
fun clearAppCache(context: Context?) {
    NotificationHelper.cancelUploadNotifications(context)
}

/**
 * The return type allows null, but a new wrapper is returned on every call, even when activity is
 * null.
 */
fun createDownloadTaskManager(activity: Activity?): IDownloadTaskManager? {
    return DownloadTaskManagerWrapper(activity)
}

/**
 * Like the download variant, this always builds a new wrapper, with null albumId or source passed
 * into it.
 */
fun createUploadTaskManager(albumId: String?, source: String?): IUploadTaskManager? {
    return UploadTaskManagerWrapper(albumId, source)
}

fun createUploadFilterable(fileFilterMode: Int): IUploadFilterable {
    return UploadFileFilter(fileFilterMode)
}

fun saveFilesToDirectory(
    activity: FragmentActivity,
    uris: List<Uri>,
    dirPath: String
) {
    val app = activity.application
    // The factory needs a BaseApplication; error() throws IllegalStateException naming the
    // application, and the check also smart-casts app for the call below.
    if (app !is BaseApplication) {
        error("curApplication($app) is not BaseApplication")
    }

    // The provider is scoped to the activity, so every call on the same activity gets the same
    // CloudFileViewModel, which then uploads the given uris into dirPath.
    ViewModelProvider(
        activity,
        AppViewModelFactory.getInstance(app)
    )[CloudFileViewModel::class.java]
        .upload(activity, uris, dirPath)
}

fun getTransferListIntent(context: Context?): Intent? {
    // The -1 is passed as given; whatever getTransferActivityIntent returns, null included, goes
    // back to the caller.
    return TransferListTabActivity.getTransferActivityIntent(context, -1)
}

fun startBackupFlow(
    activity: BaseActivity,
    uploadMediaFileEvent: Boolean,
    fromType: Int
): Boolean {
    // The guide helper's boolean is returned unchanged.
    return BackupGuideHelper.guideFileList(activity, uploadMediaFileEvent, fromType)
}

fun resetBackup() {
    BackupGuideHelper.recordGuideShown()
}

fun checkStoragePermission(activity: Activity?): Boolean {
    // A null activity yields false without building a PermissionChecker.
    if (activity == null) return false
    val checker = PermissionChecker(activity)
    return checker.checkPermission(11)
}

fun openTransferListTab(activity: Activity?) {
    if (activity == null) {
        return
    }
    // CLEAR_TOP with SINGLE_TOP reuses a running TransferListTabActivity and clears what sits
    // above it; NEW_TASK lets the launch work outside an existing task.
    val intent = Intent(activity, TransferListTabActivity::class.java)
    intent.addFlags(
        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                or Intent.FLAG_ACTIVITY_NEW_TASK
    )
    intent.putExtra("EXTRA_TAB_INDEX_KEY", 1)
    activity.startActivity(intent)
}

fun previewFile(cloudFile: CloudFile?, eventParam: Context?) {
    OpenFileHelper().openFile(cloudFile, eventParam, null)
}

fun previewFileAt(activity: Activity?, cloudFile: CloudFile?, requestCode: Int) {
    OpenFileHelper().openDirForResult(activity, cloudFile, requestCode)
}

fun previewImages(activity: Activity?, loader: PreviewBeanLoaderParams?,
    images: ArrayList<CloudFile>?, extras: ImagePreviewExtras?) {
    val helper = ImagePreviewHelper()
    // "loader ?: return" stops before the pager opens when the loader is null; a null activity,
    // image list or extras is still passed on.
    helper.openImagePager(activity, loader ?: return, images, extras)
}

fun previewImageAt(
    activity: Activity?,
    imageLoader: PreviewBeanLoaderParams?,
    requestCode: Int
) {
    // Unlike the pager variants, a null loader is not checked here and goes straight to the
    // helper.
    ImagePreviewHelper().openImagePreviewForResult(
        activity,
        imageLoader,
        requestCode
    )
}

fun previewImageSelection(
    activity: Activity?,
    imageLoader: PreviewBeanLoaderParams?,
    uidValid: Boolean,
    excludedPositions: HashSet<Int>?,
    itemCount: Int,
    requestCode: Int,
    extras: ImagePreviewExtras?
) {
    ImagePreviewHelper().startImagePreview(
        activity,
        imageLoader,
        uidValid,
        excludedPositions,
        itemCount,
        requestCode,
        extras
    )
}

fun previewImageList(
    activity: Activity?,
    imageLoader: PreviewBeanLoaderParams?,
    images: ArrayList<CloudFile>?,
    requestCode: Int,
    extras: ImagePreviewExtras?
) {
    // A null loader returns before the helper is created, just as in previewImages.
    imageLoader ?: return
    ImagePreviewHelper().openImagePagerForResult(activity, imageLoader, images, requestCode, extras)
}

fun openNavigate(context: Context) {
    val navigateIntent = Intent(context, Navigate::class.java)
    // Android needs NEW_TASK to start an activity from a non-Activity context such as the
    // application; an Activity context starts it in its own task.
    if (context !is Activity) {
        navigateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    context.startActivity(navigateIntent)
}

fun previewImage(activity: Activity?, imageLoader: PreviewBeanLoaderParams?) {
    ImagePreviewHelper().openRecycleBinImagePreview(activity, imageLoader)
}

fun playVideo(
    categary: Int,
    uri: Uri?,
    pro: Array<String>?,
    sel: String?,
    selArgs: Array<String>?,
    sort: String?,
    decryptFile: CloudFile?,
    originPath: String?
) {
    // The category picks the launcher: 0 gives video, 1 gives audio, and any other value gives
    // null, so the safe call below does nothing.
    val launcher: VideoSourceBuilder? = when (categary) {
        0 -> {
            VideoSourceLauncher()
        }

        1 -> {
            AudioPlaybackLauncher()
        }

        else -> null
    }
    // The application instance is used as the context whatever the caller had, and originPath is
    // passed last.
    launcher?.openUri(
        BaseApplication.getInstance(),
        uri,
        pro,
        sel,
        selArgs,
        sort,
        originPath
    )
}

fun isBackupEnabled(): Boolean {
    return BackupGuideHelper.shouldShowFileListGuide()
}

fun sendFileBroadcast(context: Context?, action: String?, path: String?,
    obj: FileManagerBroadcastBean?) {
    NotificationHelper.showFileManagerNotification(context, action, path, obj)
}

fun sendProgressBroadcast(context: Context?, action: String?, transferMode: Int,
    callbackType: Int) {
    NotificationHelper.showTransferProgressNotification(context, action, transferMode, callbackType)
}

fun sendTypedBroadcast(context: Context?, action: String?, from: Int) {
    NotificationHelper.showTransferNotice(context, action, from)
}

fun setMainTabsVisible(activity: Activity, visible: Boolean) {
    val mainActivity: MainActivity? = activity as? MainActivity
    // Message 5017 carries the inverse of visible, e.g. visible=true sends false; it is sent even
    // when activity is not a MainActivity, while the tab change itself only happens for a
    // MainActivity.
    MessageDispatcher.sendMessage(5017, 0, 0,
        Bundle {
            "message_extra_data" - !visible
        })
    if (visible) {
        mainActivity?.showTabs()
    } else {
        mainActivity?.hideTabs()
    }
}

fun getMaxSelectCount(): Int {
    // A fixed limit of 20 that does not depend on any state.
    return 20
}

fun prepareActivity(activity: FragmentActivity) {
}

fun checkDialogShown(context: Context, function: ((success: DialogFragment) -> Unit)?): Boolean {
    return false
}
