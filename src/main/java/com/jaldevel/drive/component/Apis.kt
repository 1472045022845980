/*
 * Thin entry points that other components call to reach screens, dialogs, view models, backup
 * services and monitors: each top-level function forwards to one helper and adds at most a guard,
 * a bundle of extras or fixed arguments. The view-model helpers resolve their models through
 * ViewModelProvider with AppViewModelFactory, which needs the application to be a BaseApplication
 * and throws IllegalStateException otherwise. The backup helpers persist a flag in ConfigManager3
 * before enabling services looked up through ComponentManager's callback. The backup queries and
 * the offline-download request return LiveData, so callers observe results that arrive later
 * instead of blocking. The only top-level state is bannerImagePath, built from the resource domain
 * when the file's class is initialised.
 */
package com.jaldevel.drive.component

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.ResultReceiver
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.constant.CloudFileConstants
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.utils.FileType
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.common.database.CursorLiveData
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import com.jaldevel.drive.kernel.system.android.storage.StorageStateUtils
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.permission.request.PermissionChecker
import com.torsavio.kotlin.extension.asSequence
import com.torsavio.kotlin.extension.e
import com.torsavio.united.core.util.collection.toArrayList
import com.torsavio.united.jkeng.control.JKengController
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.ComponentHost
import com.cyviren.compass.account.Account
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.backup.BackupGuideHelper
import com.cyviren.compass.backup.album.AlbumBackupNoticeHelper
import com.cyviren.compass.backup.album.AlbumObserverRegistrar
import com.cyviren.compass.backup.album.MediaDiffScheduler
import com.cyviren.compass.backup.album.PhotoBackupManager
import com.cyviren.compass.backup.album.VideoBackupManager
import com.cyviren.compass.backup.albumbackup.AlbumBackupConfig
import com.cyviren.compass.backup.provider.BackupTaskDao
import com.cyviren.compass.backup.work.IdleBackupWorker
import com.cyviren.compass.backup.work.WorkManagerProxy
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.cyviren.compass.business.paths.AppConfig
import com.cyviren.compass.business.widget.dialog.DialogFragmentBuilder
import com.cyviren.compass.business.widget.webview.CommonWebViewActivity
import com.cyviren.compass.config.HomeIconConfig
import com.cyviren.compass.extension.activityViewModel
import com.cyviren.compass.feedback.activity.FeedbackQuestionTypeActivity
import com.cyviren.compass.files.ui.cloudfile.FileManagerProgressActivity
import com.cyviren.compass.files.ui.localfile.selectpath.SelectFolderActivity
import com.cyviren.compass.login.AccountChangeHandler
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.module.sharelink.ChainInfoActivity
import com.cyviren.compass.monitor.feedback.FeedBackMonitorManager
import com.cyviren.compass.offlinedownload.module.OfflineUrlUtils
import com.cyviren.compass.offlinedownload.module.RestTaskInfo
import com.cyviren.compass.offlinedownload.receiver.GetOfflineFileInfoResultReceiver
import com.cyviren.compass.offlinedownload.receiver.OfflineDownloadResultReceiver
import com.cyviren.compass.offlinedownload.ui.BTDownloadDialogActivity
import com.cyviren.compass.offlinedownload.ui.WhatsAppStatusActivity
import com.cyviren.compass.offlinedownload.ui.openOfflineUpload
import com.cyviren.compass.offlinerest.RestTaskServiceLauncher
import com.cyviren.compass.offlinedownload.resource.OfflineResourceDao
import com.cyviren.compass.preview.image.PreviewBeanLoaderParams
import com.cyviren.compass.radar.RadarActivity
import com.cyviren.compass.safebox.ISafeBox
import com.cyviren.compass.safebox.SafeBoxUtils
import com.cyviren.compass.safebox.viewmodel.SafeBoxOperateViewModel
import com.cyviren.compass.share.activity.ShareEntryLauncher
import com.cyviren.compass.share.multi.MultiShareListActivity
import com.cyviren.compass.stats.StatsManager
import com.cyviren.compass.statistics.StatisticsLogForMutilFields
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.AgreementActivity
import com.cyviren.compass.ui.MainActivity
import com.cyviren.compass.ui.YoutubeLinkActivity
import com.cyviren.compass.ui.FileSaveLimitHelper
import com.cyviren.compass.ui.cloudfile.UploadFileDialogFragment
import com.cyviren.compass.ui.preview.ImagePreviewHelper
import com.cyviren.compass.ui.preview.OpenFileHelper
import com.cyviren.compass.ui.preview.OpenFileViewModel
import com.cyviren.compass.ui.preview.playback.AudioPlaybackLauncher
import com.cyviren.compass.ui.preview.video.VideoSourceLauncher
import com.cyviren.compass.ui.transfer.TransferListTabActivity
import com.cyviren.compass.ui.transfer.handleSelectAction
import com.cyviren.compass.ui.tutorial.TutorialActivity
import com.cyviren.compass.ui.view.IView
import com.cyviren.compass.ui.viewmodel.MainViewModel
import com.cyviren.compass.ui.viewmodel.UserGuideViewModel
import com.cyviren.compass.ui.webview.SafetyInstructionsHelper
import com.cyviren.compass.ui.webview.hybrid.action.WrapLinkRouter
import com.cyviren.compass.ui.widget.GuidePowerSaveDialog
import com.cyviren.compass.unzip.activity.BusinessUnzipGuideDialogActivity
import com.cyviren.compass.unzip.guide.UnzipGuideParams
import com.cyviren.compass.deeplink.DeepLinkRouter
import com.cyviren.compass.util.FileSizeFormatter
import com.cyviren.compass.viewmodel.AppViewModelFactory
import com.cyviren.compass.vip.VipInfoManager
import java.util.Locale
import kotlin.jvm.JvmOverloads

/**
 * 路径： /moder_cdn_resource/
 */
private val bannerImagePath = AppConfig.getResourceDomain() + "/moder_cdn_resource/banner_manage_storage_permisson.webp"

// region file

fun openPreviewByServerPath(activity: Activity, serverPath: String, fsId: Long, isPlayerVideo: Int) {
    // isPlayerVideo is forwarded as the fromType argument, with an empty file name.
    VideoSourceLauncher().openServerPath(activity, serverPath, fsId, "", isPlayerVideo)
}

/**
 * Hands the file unchanged to OpenFileHelper.openParentDir, and checks nothing about its type or
 * location first.
 */
fun openFilePreview(activity: Activity, targetFile: CloudFile) {
    OpenFileHelper().openParentDir(activity, targetFile)
}

fun startSelectFolderForResult(
    activity: FragmentActivity,
    defaultPath: CloudFile,
    rootDir: Int,
    dataKey: String
) {
    // The request code is fixed at 103, so the caller's onActivityResult must test for that value
    // to pick up the chosen folder.
    SelectFolderActivity.startActivityForResult(
        activity,
        defaultPath,
        103,
        rootDir,
        dataKey
    )
}

fun observeDecoration(activity: FragmentActivity?, owner: LifecycleOwner, ivDecoration: ImageView) {
    // A null activity, for example from a detached fragment, returns before anything is observed.
    activity ?: return

    // LiveData.observe ties the observer to owner's lifecycle: updates are delivered only while
    // owner is at least started, and the observer is removed when owner is destroyed, so repeated
    // calls with the same owner add further observers.
    activity.activityViewModel(MainViewModel::class.java).homeIconLiveData.observe(owner) {
        loadDecorationImage(ivDecoration, it)
    }
}

private fun loadDecorationImage(ivDecoration: ImageView, homeIconConfig: HomeIconConfig?) {
    // When the config is null or its avatarDecoration is empty, nothing is loaded and the
    // ImageView keeps whatever it showed before; it is not cleared.
    if (homeIconConfig != null && !TextUtils.isEmpty(homeIconConfig.avatarDecoration)) {
        GlideImageLoader.getInstance().loadImageSimple(homeIconConfig.avatarDecoration, ivDecoration)
    }
}

fun openImagePreview(
    context: Activity,
    params: PreviewBeanLoaderParams,
    previewFiles: ArrayList<CloudFile>
) {
    // Passes null as the fourth argument; the params decide where in previewFiles the pager
    // starts.
    ImagePreviewHelper().openImagePager(context, params, previewFiles, null)
}

fun openPreviewAtPosition(context: Activity, cloudFiles: ArrayList<CloudFile>, position: Int) {
    // Only position comes from the caller; every other constructor argument of
    // PreviewBeanLoaderParams is a fixed value.
    ImagePreviewHelper().openImagePager(
        context, PreviewBeanLoaderParams(null, null, null, position, 21, 0, 0), cloudFiles, null
    )
}

fun openVideoPreviewWithQuery(
    context: Context,
    file: CloudFile,
    uri: Uri,
    projection: Array<String>,
    selection: String,
    selectionArgs: Array<String>,
    sort: String,
    defaultPath: String
) {
    // No query runs here: the content Uri, projection, selection, arguments and sort order are
    // handed through unchanged, with defaultPath last.
    VideoSourceLauncher().openCloudFileSource(
        context,
        file,
        uri,
        projection,
        selection,
        selectionArgs,
        sort,
        defaultPath
    )
}

fun addFilesToSafeBox(activity: FragmentActivity, cloudFiles: java.util.ArrayList<CloudFile>) {
    val app = activity.application
    // ViewModelProvider needs the factory from AppViewModelFactory, which is built from a
    // BaseApplication, so any other Application type stops here with an exception naming it.
    if (app !is BaseApplication) {
        throw IllegalStateException("curApplication($app) is not BaseApplication")
    }
    // The provider is keyed by the activity, so repeated calls within one activity reuse the same
    // SafeBoxOperateViewModel instance.
    ViewModelProvider(activity, AppViewModelFactory.factoryOf(app))[SafeBoxOperateViewModel::class.java]
        .copyFiles(activity, cloudFiles)
}

fun moveFilesToSafeBox(
    activity: FragmentActivity, txJopid: Int, cloudFiles: java.util.ArrayList<CloudFile>, filePath: String
) {
    val app = activity.application
    if (app !is BaseApplication) {
        throw IllegalStateException("curApplication($app) is not BaseApplication")
    }
    // Same lookup as addFilesToSafeBox, but the files are moved, with txJopid and filePath passed
    // on to moveFiles.
    ViewModelProvider(activity, AppViewModelFactory.factoryOf(app))[SafeBoxOperateViewModel::class.java]
        .moveFiles(activity, txJopid, cloudFiles, filePath)
}

fun onSafeBoxSelectResult(
    activity: FragmentActivity,
    selectedFiles: ArrayList<CloudFile>,
    currentDir: CloudFile,
    requestCode: Int,
    resultCode: Int,
    data: Intent?
) {
    // Only RESULT_CANCELED is rejected; any other result code, not just RESULT_OK, continues to
    // the request-code switch.
    if (resultCode == Activity.RESULT_CANCELED) {
        return
    }
    data ?: return
    // With no data or nothing selected there is nothing to copy or move, so the call ends without
    // feedback.
    if (selectedFiles.isEmpty()) {
        return
    }
    // Only request codes 101 (copy) and 110 (move) are handled; any other code falls through and
    // does nothing.
    when (requestCode) {
        101 -> {
            // The destination comes from the "SELECT_PATH" parcelable extra; if it is missing, the
            // result is dropped silently.
            val safeCloudFile = data.getParcelableExtra<CloudFile>("SELECT_PATH") ?: return
            val app = activity.application
            if (app !is BaseApplication) {
                throw IllegalStateException("curApplication($app) is not BaseApplication")
            }
            // Files go to safeCloudFile.filePath, while currentDir supplies the source category
            // and path; the last argument is an empty string.
            ViewModelProvider(activity, AppViewModelFactory.factoryOf(app))[SafeBoxOperateViewModel::class.java]
                .copyFilesWithPath(
                    activity,
                    selectedFiles,
                    safeCloudFile.filePath,
                    currentDir.category,
                    currentDir.path,
                    ""
                )
        }

        110 -> {
            val safeCloudFile = data.getParcelableExtra<CloudFile>("SELECT_PATH") ?: return
            val app = activity.application
            if (app !is BaseApplication) {
                throw IllegalStateException("curApplication($app) is not BaseApplication")
            }
            // Mirrors the copy branch exactly, except that moveFilesWithPath is called.
            ViewModelProvider(activity, AppViewModelFactory.factoryOf(app))[SafeBoxOperateViewModel::class.java]
                .moveFilesWithPath(
                    activity,
                    selectedFiles,
                    safeCloudFile.filePath,
                    currentDir.category,
                    currentDir.path,
                    ""
                )
        }
    }
}

fun openPreviewForFiles(context: Context, cloudFiles: List<CloudFile>) {
    // An empty list is a no-op rather than an index error on cloudFiles[0].
    if (cloudFiles.isEmpty()) return
    // Only the first file's name decides the player: if it counts as music, the whole list goes to
    // the audio launcher, including any non-music entries after it, and otherwise the whole list
    // goes to the video launcher.
    if (FileType.isMusic(cloudFiles[0].fileName)) {
        AudioPlaybackLauncher().openCloudFileList(context, cloudFiles)
    } else {
        VideoSourceLauncher().openCloudFileList(context, cloudFiles)
    }
}

fun showUploadFileDialog(
    activity: FragmentActivity,
    supportCreateDir: Boolean,
    createDirPath: CloudFile?
) {
    val mFragmentManager = activity.supportFragmentManager ?: return

    // The dialog reads its options from this bundle: the create-folder flag is always put, and the
    // target folder only when createDirPath is non-null.
    val b = Bundle()
    b.putBoolean(
        "extra_support_create_folder", supportCreateDir
    )
    createDirPath?.let {
        b.putParcelable(
            "create_folder_path", it
        )
    }
    // Skips showing when the activity is destroyed or finishing, since the dialog would then have
    // no live host; the call then does nothing visible.
    if (!activity.isDestroyed && !activity.isFinishing) {
        UploadFileDialogFragment.newInstance(b)
            .show(mFragmentManager, "UploadFileDialogFragment")
    }
}

fun openFileWithViewModel(
    context: FragmentActivity, owner: LifecycleOwner, cloudFile: CloudFile, from: String?
) {
    val app = context.application
    if (app !is BaseApplication) {
        throw IllegalStateException("curApplication($app) is not BaseApplication")
    }
    val factory = AppViewModelFactory.factoryOf(app)
    // Keyed by the activity, so later calls reuse the same OpenFileViewModel; owner is passed on
    // to openFile together with the activity.
    val openFileViewModel =
        ViewModelProvider(context, factory)[OpenFileViewModel::class.java]
    openFileViewModel.openFile(context, owner, cloudFile, from)
}

fun openFileWithToken(
    context: FragmentActivity, token: String, pwd: String, file: CloudFile?
) {
    // Only file is forwarded, and it may be null; the result is the same as calling openInSafeBox
    // directly.
    openInSafeBox(context, file)
}

fun checkStorageMounted(activity: Activity): Boolean {
    // "mounted" is the value of Environment.MEDIA_MOUNTED; any other state, such as removed or
    // read-only, shows a toast from a fixed resource id and returns false.
    if ("mounted" != StorageStateUtils.getExternalStorageState()) {
        ToastUtils.showResource(activity, 2132282184)
        return false
    }
    return true
}

// endregion

// region permission

fun shouldRequestStoragePermission(activity: Activity): Boolean {
    // A destroyed activity returns false, which means "do not request", so no prompt is started on
    // a dead screen.
    if (activity.isDestroyed) return false
    // Returns true when PermissionChecker code 11 is not granted; it is the same code that
    // hasStoragePermission and isStoragePermissionGranted test, with the result inverted.
    return !PermissionChecker(activity).isGranted(11)
}

fun requestStorageManagerPermissions(activity: FragmentActivity): Boolean {
    // Below Android 11 (R) no dialog is shown and the function returns false.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // On Android 11 and later, true is returned only when all-files access is already held.
        if (Environment.isExternalStorageManager()) {
            return true
        }
        // The dialog is shown without waiting for the user, and the function returns false at
        // once; a grant made later in Settings is not reported back, so callers must check again,
        // for example when the screen resumes.
        DialogFragmentBuilder(
            R.layout.dailog_manage_storage_permission_layout, DialogFragmentBuilder.Theme.CENTER
        ) { view, dialogF ->
            GlideImageLoader.getInstance()
                .loadImageSimple(bannerImagePath, view.findViewById(R.id.ivHint))
            view.findViewById<View>(R.id.tvConfirm).setOnClickListener {
                // The dialog is dismissed before Settings is launched, using the
                // allowing-state-loss variant so the dismiss does not fail if state was already
                // saved.
                dialogF.dismissAllowingStateLoss()
                try {
                    // The intent targets this app's own package through a "package:" Uri, so
                    // Settings opens the all-files-access toggle for this app.
                    activity.startActivity(
                        Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION).setData(
                            Uri.parse(
                                "package:${activity.packageName}"
                            )
                        )
                    )
                } catch (anfe: ActivityNotFoundException) {
                    // Devices without that Settings screen throw ActivityNotFoundException; it is
                    // passed to e() and the user is left on the current screen.
                    anfe.e()
                }
            }
        }.show2(activity)
    }
    return false
}

fun hasStoragePermission(context: FragmentActivity): Boolean {
    // Same test as isStoragePermissionGranted: PermissionChecker code 11, with no check on whether
    // the activity is destroyed.
    return PermissionChecker(context).isGranted(11)
}

fun isStoragePermissionGranted(activity: FragmentActivity): Boolean {
    return PermissionChecker(activity).isGranted(11)
}

fun hasPermissions(activity: FragmentActivity, permissions: Array<String>): Boolean {
    // The whole array goes to checkPermissions, which decides how several permissions combine into
    // one result.
    return PermissionChecker(activity).checkPermissions(permissions)
}

// endregion

// region safebox

fun openInSafeBox(context: Context, file: CloudFile? = null) {
    // file defaults to null, so callers that only want the safe box can omit it.
    SafeBoxUtils.openSafeBox(context, file)
}

fun createSafeBoxDirectory(context: Context, directory: String, resultReceiver: ResultReceiver) {
    val bundle = Bundle()
    // The new folder name and the stored safe-box token travel in one bundle; the token is read
    // from ConfigManager3 at call time, so it reflects the latest saved value.
    bundle.putString("com.jaldevel.EXTRA_FILE_NAME", directory)
    bundle.putString("token", ConfigManager3.getInstance().getString("key_safe_box_token"))
    val callback = ComponentManager.getInstance().callback
    // The service is found by ISafeBox's class name; if the callback is null or no service is
    // registered, the request is silently skipped and resultReceiver is never called.
    val safeBox = callback?.getService(ISafeBox::class.java.name) as ISafeBox?
    safeBox?.sendRequestWithReceiver(Account.buildCommonParameters(context), 0, 300, bundle, resultReceiver)
}

// endregion

// region unzip

fun showUnzipGuide(
    activity: FragmentActivity, cloudFile: CloudFile, serverPath: String
) {
    val fileSize = cloudFile.size
    // UnzipGuideParams is built with 1 and filled in apply; size and MD5 come from cloudFile,
    // while the path comes from serverPath.
    val params = UnzipGuideParams(1).apply {
        this.path = serverPath
        this.size = fileSize
        // subPath starts at PathUtils.ROOT_PATH, and fsid, primaryId, uk and extra are left empty
        // or zero.
        this.subPath = PathUtils.ROOT_PATH
        this.product = "netdisk"
        this.fsid = ""
        this.primaryId = 0
        this.uk = 0
        this.extra = ""
        this.fileMd5 = cloudFile.serverMD5
        this.cloudFile = cloudFile
        // currentDir is derived from this.path, which was set to serverPath two lines earlier, so
        // path must be assigned first.
        currentDir = PathUtils.parentDirOf(this.path)
        mode = 4112
    }
    // The click is counted under a VIP or a normal key depending on VipInfoManager.isVip() at the
    // moment of the call.
    StatisticsReporter.reportCount(if (VipInfoManager.isVip()) "vip_user_click_unzip_count" else "normal_user_click_unzip_count")
    StatisticsReporter.reportEvent(
        "user_click_unzip_file_type", "fileType=${PathUtils.fileTypeOf(serverPath)}"
    )
    // Both statistics are reported before the guide starts, so they are recorded whether or not
    // the user goes on to unzip.
    BusinessUnzipGuideDialogActivity.start(activity, params)
}

// endregion

// region radar

fun openRadar(context: Context) {
    val intent = Intent(context, RadarActivity::class.java)
    // FLAG_ACTIVITY_NEW_TASK lets context be a non-Activity context, such as an Application, when
    // starting RadarActivity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}

fun openChainInfo(
    context: FragmentActivity,
    radarId: Long
) {
    context.startActivity(
        // The radar id is the chain's share id; the sharer's uk is not known here.
        ChainInfoActivity.getIntent(
            context, radarId.toString(), "", null, false, "share_link", null, null
        )
    )
}

/**
 * Same as openChainInfo, but shareLink is passed as the last argument of getIntent instead of
 * null.
 */
fun openChainInfoWithShareLink(
    context: FragmentActivity,
    radarId: Long,
    shareLink: String
) {
    context.startActivity(
        // The radar id is the chain's share id; the sharer's uk is not known here.
        ChainInfoActivity.getIntent(
            context, radarId.toString(), "", null, false, "share_link", null, shareLink
        )
    )
}

// endregion

// region backup

/**
 * 查询正在备份的照片信息
 */
fun getBackupInProgressPhoto(): LiveData<Pair<Long, String>> {
    // CursorLiveData pairs a query with a mapper: the mapper turns the cursor into (row count,
    // formatted total of the "size" column).
    return CursorLiveData(
        { rset: Cursor ->
            Pair<Long, String>(
                rset.count.toLong(),
                rset.asSequence().fold(0L) { acc, cursor ->
                    acc + cursor.getLong(cursor.getColumnIndex("size"))
                }.let { FileSizeFormatter.format(it, 1) }
            )
        },
        query = {
            BackupTaskDao(Account.secretKey).queryTasksGroupTwo()
        }
    )
}

/**
 * 查询正在备份的视频信息
 */
fun getBackupInProgressVideo(): LiveData<Pair<Long, String>> = CursorLiveData(
    { rset: Cursor ->
        Pair<Long, String>(
            rset.count.toLong(), rset.asSequence().fold(0L) { acc, cursor ->
                acc + cursor.getLong(cursor.getColumnIndex("size"))
            }.let { FileSizeFormatter.format(it, 1) })
    },
    query = {
        BackupTaskDao(Account.secretKey).queryTasksGroupThree()
    }
)

fun queryBackupCursor(context: Context): Cursor? {
    // Runs on the caller's thread; the returned cursor may be null, and the caller owns it and
    // must close it.
    return OfflineResourceDao(Account.secretKey).queryActiveTasks()
}

fun queryPendingCursor(context: Context): Cursor? {
    // Same as queryBackupCursor but for downloading tasks; the same null and closing rules apply.
    return OfflineResourceDao(Account.secretKey).queryDownloading()
}

fun openTransferList(context: Context, selectTabIndex: Int) {
    // selectTabIndex is passed straight to the intent builder, which picks the opening tab.
    context.startActivity(TransferListTabActivity.getTransferActivityIntent(context, selectTabIndex))
}

fun startBackupCheck(
    activity: BaseActivity, isFromCloudFile: Boolean
): Boolean {
    // Returns whatever guideAlbumBackup reports; this function adds nothing to it.
    return BackupGuideHelper.guideAlbumBackup(activity, isFromCloudFile)
}

fun startPhotoBackup(context: FragmentActivity) {
    // The flag records that the user chose photo or video backup; apply() persists it before any
    // service is touched.
    ConfigManager3.getInstance()
        .putBoolean("key_user_click_photo_or_video_backup", true)
    ConfigManager3.getInstance().apply()
    ToastUtils.show(
        context, context.getString(R.string.backup_photo_success, CloudFileConstants.SOURCE_LABEL)
    )
    // The diff is scheduled and the notice marked as opened even when the callback below is not a
    // ComponentHost.
    MediaDiffScheduler.schedule()
    AlbumBackupNoticeHelper.markAlbumBackupOpened()
    val callback = ComponentManager.getInstance().callback
    (callback as? ComponentHost)?.let {
        (it.getService("photo_backup_service") as PhotoBackupManager).setEnabled(true)
        AlbumObserverRegistrar.sendRegisterBroadcast()
        WorkManagerProxy().scheduleBackup(context, IdleBackupWorker::class.java)
    }
}

fun startVideoBackup(context: FragmentActivity) {
    // The flag is written for every user, but everything else in this function runs only for VIP
    // users.
    ConfigManager3.getInstance()
        .putBoolean("key_user_click_photo_or_video_backup", true)
    ConfigManager3.getInstance().apply()
    if (VipInfoManager.isVip()) {
        ToastUtils.show(
            context, context.getString(R.string.backup_videos_success, CloudFileConstants.SOURCE_LABEL)
        )
        // Video auto-backup is turned on in AlbumBackupConfig before the diff is scheduled,
        // matching the order of the photo path.
        AlbumBackupConfig().setVideoAutoBackup(true)
        MediaDiffScheduler.schedule()
        AlbumBackupNoticeHelper.markVideoBackupOpened()
        val callback = ComponentManager.getInstance().callback
        (callback as? ComponentHost)?.let {
            (it.getService("video_backup_service") as VideoBackupManager).setEnabled(true)
            AlbumObserverRegistrar.sendRegisterBroadcast()
        }
    }

}

// endregion

// region transfer

fun canUseTransferModeThree(activity: FragmentActivity): Boolean =
    handleSelectAction(
        3, activity, null
    )

/**
 * Each canUseTransferMode function passes its mode number (1, 2 or 3) and a null third argument to
 * handleSelectAction and returns its result; only mode 2 forwards checkAll.
 */
fun canUseTransferModeOne(activity: FragmentActivity): Boolean =
    handleSelectAction(
        1, activity, null
    )

fun canUseTransferModeTwo(activity: FragmentActivity, checkAll: Boolean): Boolean =
    handleSelectAction(
        2, activity, null, checkAll
    )

// endregion

// region web

fun openUrl(context: Context, url: String) {
    if (url.startsWith("http")) {
        CommonWebViewActivity.start(context, url)
    } else {
        DeepLinkRouter(context).openLink(url)
    }
}

fun saveUrl(context: Context, url: String, from: String?) {
    // Unlike openUrl, every URL goes through DeepLinkRouter, with no check on its scheme, and from
    // is passed along.
    DeepLinkRouter(context).openLink(url, from)
}

fun isUrlResolvable(context: Context, url: String): Boolean {
    // A URL counts as resolvable only when the router finds a handler for it; nothing is opened.
    return DeepLinkRouter(context).findRouterByUrl(url) != null
}

fun openCommonWebView(
    context: Context,
    url: String,
    postData: String?,
    title: String?,
    useForwardTitle: Boolean,
    check: Boolean,
) {
    // The web view page reads no post data and no forward-title flag: only the title and the
    // network check are handed on.
    CommonWebViewActivity.startActivity(context, url, title, check, false)
}

// endregion

// region login

fun openLogin(activity: Activity) {
    // The statistics flush runs before logout starts; the 0 and true passed to logout are fixed.
    StatsManager.getInstance().flush()
    AccountChangeHandler.logout(activity, true, 0)
}

// endregion

// region feedback

@JvmOverloads
fun openMultiShareList(
    shareLink: List<String>,
    activity: Activity,
    from: String,
    extraParams: String = ""
) {
    // shareLink is copied into an ArrayList for the activity; with @JvmOverloads, Java callers
    // also get a three-argument overload where extraParams is "".
    MultiShareListActivity.start(activity, shareLink.toArrayList(), from, extraParams)
}

fun openFeedbackQuestionType(
    context: Context, fromPage: String
) {
    FeedbackQuestionTypeActivity.launch(context, fromPage)
}

/**
 * The two "Alt" functions write to uploadMonitor, and the two below write to downloadMonitor;
 * errorMsg may be null.
 */
fun reportFeedbackEventAlt(errorCode: Int, errorMsg: String?) {
    FeedBackMonitorManager.uploadMonitor.reportError(errorCode, errorMsg)
}

fun logFeedbackEventAlt(log: String) {
    FeedBackMonitorManager.uploadMonitor.appendLog(log)
}

fun reportFeedbackEvent(errorCode: Int, errorMsg: String?) {
    FeedBackMonitorManager.downloadMonitor.reportError(errorCode, errorMsg)
}

fun logFeedbackEvent(log: String) {
    FeedBackMonitorManager.downloadMonitor.appendLog(log)
}

// endregion

// region safety

fun openWebView(context: FragmentActivity) {
    // Despite the function's name, it only asks SafetyInstructionsHelper to show the safety
    // instructions for this activity.
    SafetyInstructionsHelper.showSafetyInstructions(context)
}

// endregion

// region business

fun addOfflineDownloadTask(
    activity: BaseActivity,
    url: String,
    path: String,
    fileName: String,
    from: String,
    mimeType: Int,
    originUrl: String?
): LiveData<Int> {
    // Results are codes: 0 for success, -2 for any local failure or missing response, and
    // otherwise the errorCode from the response. postValue lets the receivers post from any
    // thread, and a value posted before anyone observes is still delivered to a later observer.
    val resultLiveData = MutableLiveData<Int>()
    // Rejected before any task is built, so unsupported URLs never reach the service.
    if (!OfflineUrlUtils.isSupported(url)) {
        resultLiveData.postValue(-2)
        return resultLiveData
    }
    if (!url.uppercase(Locale.getDefault()).startsWith("HTTP")) {
        resultLiveData.postValue(-2)
        return resultLiveData
    }
    val info = RestTaskInfo.obtainHttpRestTaskInfo()
    // savePath is normalised to end with a slash: "/Download" becomes "/Download/", and
    // "/Download/" is left as it is.
    info.savePath = if (!path.endsWith("/")) "$path/" else path
    info.sourceUrl = url
    info.fileName = fileName
    info.mimeType = mimeType
    // originUrl is set only when it is non-null and non-empty, so the task keeps its default
    // otherwise.
    if (!TextUtils.isEmpty(originUrl)) {
        info.originUrl = originUrl
    }
    val fileInfoReceiver = object : GetOfflineFileInfoResultReceiver(activity) {
        override fun onResult(reference: IView, resultCode: Int, resultData: Bundle?) {
            super.onResult(reference, resultCode, resultData)
            // Once the view is being destroyed, no success UI is shown, but the superclass
            // handling above has already run.
            if (reference.isDestroying()) {
                return
            }
            if (resultCode == 1) {
                reference.showSuccess(null)
            }
        }
    }
    // The file-info receiver is handed to the download receiver, which is the only receiver given
    // to addRestTask.
    val downloadReceiver = object : OfflineDownloadResultReceiver(activity, fileInfoReceiver) {
        override fun onResult(reference: IView, resultCode: Int, resultData: Bundle?) {
            super.onResult(reference, resultCode, resultData)
            if (resultCode == 1) {
                val result = resultData?.let { RestTaskServiceLauncher.getAddRestTaskResponse(it) }
                // A success result maps to 0. Any other parsed result forwards its own errorCode;
                // a missing response counts as -2.
                resultLiveData.postValue(if (result == null) -2 else if (result.isSuccess()) 0 else result.errorCode)
            } else {
                // On failure, the error code is read from the "com.jaldevel.drive.ERROR" extra;
                // with no bundle or no key, the value is -2.
                resultLiveData.postValue(resultData?.getInt("com.jaldevel.drive.ERROR", -2) ?: -2)
            }
        }
    }
    // If the task could not be submitted, -2 is posted at once; otherwise the value arrives later
    // through downloadReceiver.
    if (!RestTaskServiceLauncher.addRestTask(activity, downloadReceiver, info, from)) {
        resultLiveData.postValue(-2)
    }
    return resultLiveData
}

fun openBtDownloadFromRemote(
    context: Activity,
    fileName: String,
    remotePath: String,
    isScreenHorizontal: Boolean
) {
    // The fixed marker string is passed only when isScreenHorizontal is true; otherwise null is
    // passed.
    BTDownloadDialogActivity.startActivityFromRemote(
        context,
        fileName,
        remotePath,
        if (isScreenHorizontal) "zyq" else null
    )
}

fun openBtDownloadDialog(context: Activity, uri: Uri) {
    BTDownloadDialogActivity.startActivity(context, uri)
}

fun openDirectoryInPreview(context: FragmentActivity, path: String) {
    // The path is handed unchanged to openCachedFile.
    VideoSourceLauncher().openCachedFile(context, path)
}

fun openPathPreview(context: FragmentActivity, path: String) {
    // The path is handed unchanged to openLocalFile.
    VideoSourceLauncher().openLocalFile(context, path)
}

fun openLocalFilePreview(
    context: FragmentActivity, localPathList: List<CloudFile>, source: Int, requestCode: Int
) {
    if (localPathList.isEmpty()) return
    // The player is chosen from the first file's name as in openPreviewForFiles, but requestCode
    // is passed so the launcher can return a result; an empty list does nothing.
    if (FileType.isMusic(localPathList[0].fileName)) {
        AudioPlaybackLauncher().playAudioFiles(context, localPathList, requestCode)
    } else {
        VideoSourceLauncher().openLocalFiles(context, localPathList, source, requestCode)
    }
}

fun openWhatsAppStatus(context: Context, url: String) {
    WhatsAppStatusActivity.start(context, url)
}

fun openDestDirectory(context: FragmentActivity, destDirectory: String) {
    // destDirectory is passed unchanged to openOfflineUpload.
    openOfflineUpload(context, destDirectory)
}

fun openShareActivity(context: Context) {
    ShareEntryLauncher.open(context)
}

fun openShareLinkPreview(
    context: FragmentActivity,
    preferentialInfo: String?,
    scene: String?,
    uk: String,
    shareId: String,
    primaryId: String?,
    isVideo: String?,
    fsId: String,
    size: Long,
    n2xUrl: String?,
    shareLink: String?
) {
    // All eleven arguments are forwarded in the same order, and nullable ones stay null.
    VideoSourceLauncher().openShareSource(
        context,
        preferentialInfo,
        scene,
        uk,
        shareId,
        primaryId,
        isVideo,
        fsId,
        size,
        n2xUrl,
        shareLink
    )
}

fun openYoutubeLink(activity: Activity) {
    activity.startActivity(Intent(activity, YoutubeLinkActivity::class.java))
}

@JvmOverloads
fun openShareLink(shareLink: String, activity: Activity, from: String = ""): Boolean {
    // Returns the router's result, so callers can tell whether the link was handled; from defaults
    // to "" for Java callers through @JvmOverloads.
    return WrapLinkRouter.openWrapLink(
        wrapLink = shareLink,
        activity = activity,
        from = from
    )
}

fun openFileManagerProgress(context: Context, type: Int) {
    val intent = Intent(context, FileManagerProgressActivity::class.java)
    // The task type travels as the "extra_file_manager_task_type" extra for the progress screen to
    // read.
    intent.putExtra("extra_file_manager_task_type", type)
    context.startActivity(intent)
}

// endregion

// region dialog

fun showPowerSaveDialog(activity: FragmentActivity) {
    try {
        val dialog = GuidePowerSaveDialog().apply {
            // The confirm actions run in order: dismiss, ask to ignore battery optimisation,
            // re-enable hot app-open ad requests, then log the page view.
            setOnConfirmClickListener {
                dismissDialog()
                JKengController.requestIgnoreBatteryOptimization(activity)
                AdManager.hotAppOpenAd.setRequestEnabled(true)
                StatisticsLogForMutilFields.getInstance().log("ignor_hot_open_ad_pv", "openPowerSaveDialog")
            }
        }
        dialog.showDialog(activity)
    } catch (ex: Exception) {
        // Only failures while building or showing the dialog are caught here, and they turn hot
        // app-open ad requests off; exceptions thrown later inside the click listener are not
        // caught by this block.
        ex.e()
        AdManager.hotAppOpenAd.setRequestEnabled(false)
    }
}

fun showAutomaticPaymentAgreement(context: Context) {
    // Delegates straight to AgreementActivity's automatic-payment entry.
    AgreementActivity.showAutomaticPaymentAgreement(context)
}

// endregion

// region agreement

fun openAgreement(context: Context) {
    // Opens AgreementActivity with a plain intent; it matches showAgreement when check is false.
    context.startActivity(Intent(context, AgreementActivity::class.java))
}

fun openTutorial(activity: FragmentActivity) {
    activity.startActivity(Intent(activity, TutorialActivity::class.java))
}

fun refreshViewModel(fragment: Fragment) {
    // If the fragment is not attached, activity is null, app is null, and the check below throws
    // with "curApplication(null)".
    val app = fragment.activity?.application
    if (app !is BaseApplication) {
        throw IllegalStateException("curApplication($app) is not BaseApplication")
    }
    val factory = AppViewModelFactory.factoryOf(app)
    // Keyed by the fragment, not the activity, so this stops the guide on the fragment's own
    // UserGuideViewModel.
    val model =
        ViewModelProvider(fragment, factory)[UserGuideViewModel::class.java]
    model.stopGuide()
}

// endregion

// region main activity

fun switchMainAction(context: Context, switchAction: String?, extra: String?) {
    MainActivity.switchAction(context, switchAction, extra)
}

fun handleActivityAction(activity: BaseActivity, preSaveToPathAction: Int): Boolean {
    val helper = FileSaveLimitHelper()
    // Unknown codes return false with no side effect, so the caller can handle them another way.
    if (!helper.isKnownCode(preSaveToPathAction)) {
        return false
    }
    // Known codes are handled through onSaveResult, and then true tells the caller the action was
    // consumed.
    helper.onSaveResult(preSaveToPathAction, activity)
    return true
}

// endregion

// region drawer

fun openDrawer(fragment: Fragment) {
    // Does nothing when the fragment is detached or its host is not a MainActivity.
    val mainActivity = fragment.activity as? MainActivity ?: return
    mainActivity.openDrawer()

}

fun setDrawerEnabled(fragment: Fragment, canopen: Boolean) {
    val mainActivity = fragment.activity as? MainActivity ?: return
    // Same guard as openDrawer; canopen is passed through as the drawer's enabled state.
    mainActivity.setDrawerEnable(canopen)
}

// endregion

// region tab

fun switchMainTab(context: Context, tabTag: String) {
    // The tab tag is sent as the switch action with a null extra, the same path switchMainAction
    // uses.
    MainActivity.switchAction(context, tabTag, null)
}

// endregion

// region privacy

fun showAgreement(context: Context, check: Boolean) {
    // check true opens the privacy policy; false opens the plain agreement screen, the same as
    // openAgreement.
    if (check) {
        AgreementActivity.showPrivacyPolicy(context)
    } else {
        context.startActivity(Intent(context, AgreementActivity::class.java))
    }
}
// endregion
