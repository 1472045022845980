/*
 * Connects the drive module to a path-based router by implementing DriveRouteActions, where each
 * typed action calls one top-level function in com.jaldevel.drive.component. The companion factory
 * supplies the module URI, an empty event list and a creator lambda; the class itself holds no
 * state. Calls reach the actions either directly through the typed overrides or through onRoute,
 * which dispatches on the path string. Of the paths it lists, only ignore/next/one/ad and
 * guide/update_count finish without throwing. Four paths write an action result to results slot 0
 * and then throw NullPointerException; the rest call queries.get(0, null) and then throw. onEvent
 * ignores every message.
 */
package rubik.generate.aggregate.jaldevel_com_synetor_drive

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.ResultReceiver
import android.util.Pair
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.annotation.Keep
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.io.model.FileManagerBroadcastBean
import com.jaldevel.drive.component.openVideoPreviewWithQuery
import com.jaldevel.drive.component.openPreviewForFiles
import com.jaldevel.drive.component.openPreviewByServerPath
import com.jaldevel.drive.component.openImagePreview as openPreviewWithParams
import com.jaldevel.drive.component.showPowerSaveDialog
import com.jaldevel.drive.component.openFileWithToken
import com.jaldevel.drive.component.openWebView
import com.jaldevel.drive.component.startSelectFolderForResult
import com.jaldevel.drive.component.openPreviewAtPosition
import com.jaldevel.drive.component.openTransferList
import com.jaldevel.drive.component.showUnzipGuide
import com.jaldevel.drive.component.showUploadFileDialog
import com.jaldevel.drive.component.canUseTransferModeThree
import com.jaldevel.drive.component.canUseTransferModeOne
import com.jaldevel.drive.component.canUseTransferModeTwo
import com.jaldevel.drive.component.openTutorial
import com.jaldevel.drive.component.openShareLinkPreview
import com.jaldevel.drive.component.openYoutubeLink
import com.jaldevel.drive.component.reportFeedbackEvent
import com.jaldevel.drive.component.logFeedbackEvent
import com.jaldevel.drive.component.reportFeedbackEventAlt
import com.jaldevel.drive.component.logFeedbackEventAlt
import com.jaldevel.drive.component.shouldRequestStoragePermission
import com.jaldevel.drive.component.isStoragePermissionGranted
import com.jaldevel.drive.component.isUrlResolvable
import com.jaldevel.drive.component.openCommonWebView
import com.jaldevel.drive.component.openFilePreview
import com.jaldevel.drive.component.openFeedbackQuestionType
import com.jaldevel.drive.component.openFileWithViewModel
import com.jaldevel.drive.component.addOfflineDownloadTask as startOfflineDownload
import com.jaldevel.drive.component.openUrl
import com.jaldevel.drive.component.checkStorageMounted as isExternalStorageMounted
import com.jaldevel.drive.component.saveUrl
import com.jaldevel.drive.component.openMultiShareList
import com.jaldevel.drive.component.observeDecoration
import com.jaldevel.drive.component.openDestDirectory
import com.jaldevel.drive.component.openDirectoryInPreview
import com.jaldevel.drive.component.setDrawerEnabled
import com.jaldevel.drive.component.showAgreement
import com.jaldevel.drive.component.refreshViewModel
import com.jaldevel.drive.component.openChainInfo
import com.jaldevel.drive.component.openChainInfoWithShareLink as openChainInfoWithLink
import com.jaldevel.drive.component.openDrawer
import com.jaldevel.drive.component.queryBackupCursor
import com.jaldevel.drive.component.queryPendingCursor
import com.jaldevel.drive.component.showAutomaticPaymentAgreement
import com.jaldevel.drive.component.openInSafeBox
import com.jaldevel.drive.component.startPhotoBackup
import com.jaldevel.drive.component.startVideoBackup
import com.jaldevel.drive.component.hasPermissions
import com.jaldevel.drive.component.openFileManagerProgress
import com.jaldevel.drive.component.handleActivityAction
import com.jaldevel.drive.component.openRadar
import com.jaldevel.drive.component.openShareActivity
import com.jaldevel.drive.component.openAgreement
import com.jaldevel.drive.component.createSafeBoxDirectory as startSafeBoxTask
import com.jaldevel.drive.component.openWhatsAppStatus
import com.jaldevel.drive.component.openLogin
import com.jaldevel.drive.component.onSafeBoxSelectResult
import com.jaldevel.drive.component.addFilesToSafeBox
import com.jaldevel.drive.component.openPathPreview
import com.jaldevel.drive.component.openLocalFilePreview
import com.jaldevel.drive.component.moveFilesToSafeBox
import com.jaldevel.drive.component.startBackupCheck
import com.jaldevel.drive.component.openBtDownloadDialog
import com.jaldevel.drive.component.openBtDownloadFromRemote
import com.jaldevel.drive.component.openShareLink as openShareWrapPage
import com.jaldevel.drive.component.getMaxSelectCount
import com.jaldevel.drive.component.createShareResourceSaveDialog
import com.jaldevel.drive.component.prepareActivity
import com.jaldevel.drive.component.showCtrDialog
import com.jaldevel.drive.component.openBackupSetting
import com.jaldevel.drive.component.clearAppCache
import com.jaldevel.drive.component.createDownloadTaskManager
import com.jaldevel.drive.component.createUploadFilterable
import com.jaldevel.drive.component.saveFilesToDirectory
import com.jaldevel.drive.component.getTransferListIntent
import com.jaldevel.drive.component.startBackupFlow
import com.jaldevel.drive.component.resetBackup
import com.jaldevel.drive.component.checkStoragePermission
import com.jaldevel.drive.component.openTransferListTab
import com.jaldevel.drive.component.previewFile
import com.jaldevel.drive.component.previewFileAt
import com.jaldevel.drive.component.previewImages
import com.jaldevel.drive.component.previewImageAt
import com.jaldevel.drive.component.previewImageSelection
import com.jaldevel.drive.component.previewImageList
import com.jaldevel.drive.component.previewImage
import com.jaldevel.drive.component.playVideo
import com.jaldevel.drive.component.isBackupEnabled
import com.jaldevel.drive.component.checkDialogShown
import com.jaldevel.drive.component.sendFileBroadcast
import com.jaldevel.drive.component.sendProgressBroadcast
import com.jaldevel.drive.component.sendTypedBroadcast
import com.jaldevel.drive.component.setMainTabsVisible
import com.jaldevel.drive.component.showStorageDialog
import com.jaldevel.drive.component.showSingleButtonDialog
import com.jaldevel.drive.component.showTwoButtonDialog
import com.jaldevel.drive.component.enableAdSetting
import com.jaldevel.drive.component.showStoragePermissionDialog
import com.jaldevel.drive.component.setDialogRadius
import com.jaldevel.drive.component.showCustomDialog
import com.jaldevel.drive.component.openPermissionSettings
import com.jaldevel.drive.component.logStatisticsAction
import com.jaldevel.drive.component.logGrantedPermissions
import com.jaldevel.drive.component.logRequestedPermissions
import com.jaldevel.drive.transfer.base.IUploadFilterable
import com.jaldevel.drive.transfer.task.IDownloadTaskManager
import com.jaldevel.drive.transfer.task.IUploadTaskManager
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.preview.image.PreviewBeanLoaderParams
import com.cyviren.compass.ui.manager.DialogCtrListener
import com.cyviren.compass.ui.preview.image.ImagePreviewExtras
import com.lanbevo.context.Aggregatable
import com.lanbevo.route.exception.BadPathOrVersionException

import app.route.registry.annotation.ModelMarker

import rubik.generate.context.jaldevel_com_synetor_drive.DriveRouteActions

/**
 * Route target for this module. Every action override forwards its arguments unchanged and in the
 * same order to a top-level function in com.jaldevel.drive.component, and returns that function's
 * result as-is, null included. The class has no fields, so instances are interchangeable.
 */
@ModelMarker
@Keep
class DriveAggregate : Aggregatable, DriveRouteActions {

    /**
     * Companion factory that supplies the module address, its event message list and a creator. As
     * a companion object, it is reached through the class name without any instance.
     */
    @ModelMarker
    @Keep
    companion object : com.lanbevo.context.AggregateFactory() {

        /**
         * Fixed module address string. Changing it changes the value this factory reports for the
         * module; the route paths in onRoute are separate literals that are not derived from it.
         */
        override val URI: String = "jaldevel://com.synetor.drive"

        /**
         * Always empty, so no event messages are declared for this module. This matches onEvent,
         * which has an empty body.
         */
        override val EVENT_MSGS: List<String> = emptyList()

        /**
         * Each call of the lambda builds a new DriveAggregate. Because the class declares no
         * fields, every instance behaves the same.
         */
        override val CREATOR: () -> Aggregatable = { DriveAggregate() }

    }

    /**
     * The download request goes to startOfflineDownload, the import alias of
     * addOfflineDownloadTask. Its nullable LiveData<Int> is returned without being observed here,
     * so observing it is the caller's job.
     */
    override fun addOfflineDownloadTask(activity: BaseActivity, url: String, pathRubikParameter: String, fileName: String, from: String, mimeType: Int, originUrl: String?): LiveData<Int>? {
        return startOfflineDownload(activity, url, pathRubikParameter, fileName, from, mimeType, originUrl)
    }

    /**
     * Takes its value from getMaxSelectCount, with no arguments. A null from that function is
     * returned as null; the "show/backup/file_list_guide"-style branch in onRoute also reaches
     * this method through the max_offset path.
     */
    override fun baseImagePreviewBeanLoaderMaxOffset(): Int? {
        return getMaxSelectCount()
    }

    /**
     * Passes all nine arguments to showStorageDialog in the declared order. onOkClick is handed
     * over and is never invoked by this method itself.
     */
    override fun buildRequestDialogNormal(activity: Activity, cancelText: String?, contentText: String?, subContentText: String?, isSubContentBullet: Boolean, bottomText: String?, imageResId: Int, showIvCancel: Boolean, onOkClick: () -> Unit): Dialog? {
        return showStorageDialog(activity, cancelText, contentText, subContentText, isSubContentBullet, bottomText, imageResId, showIvCancel, onOkClick)
    }

    /**
     * Returns the Dialog and LinearLayout pair built by showSingleButtonDialog; android.util.Pair
     * is used here, not kotlin.Pair. onOkBtnClick is passed through, not called.
     */
    override fun buildRequestDialogTypeCam(activity: Activity, subContextId: Int, onOkBtnClick: () -> Unit): Pair<Dialog, LinearLayout>? {
        return showSingleButtonDialog(activity, subContextId, onOkBtnClick)
    }

    /**
     * Two-button variant: both onOkClick and onCancelClick go to showTwoButtonDialog, which
     * decides when either runs.
     */
    override fun buildResultDialog(activity: Activity, contentText: String?, subContentText: String?, isSubContentBullet: Boolean, bottomText: String?, imageResId: Int, showIvCancel: Boolean, onOkClick: () -> Unit, onCancelClick: () -> Unit): Dialog? {
        return showTwoButtonDialog(activity, contentText, subContentText, isSubContentBullet, bottomText, imageResId, showIvCancel, onOkClick, onCancelClick)
    }

    /**
     * isExternalStorageMounted is the import alias of checkStorageMounted. Its Boolean, or null,
     * is returned as the check result.
     */
    override fun checkExternalStorage(activity: Activity): Boolean? {
        return isExternalStorageMounted(activity)
    }

    /**
     * Forwards the possibly null context to clearAppCache, which is the only work done for this
     * action.
     */
    override fun clearFileManagerNotification(context: Context?) {
        clearAppCache(context)
    }

    /**
     * The possibly null activity goes to createDownloadTaskManager. The resulting
     * IDownloadTaskManager, or null, is returned unchanged.
     */
    override fun createDownloadManager(activity: Activity?): IDownloadTaskManager? {
        return createDownloadTaskManager(activity)
    }

    /**
     * The call is written fully qualified because, inside this class, an unqualified
     * createUploadTaskManager(bduss, uid) resolves to this member first and would call itself
     * without end.
     */
    override fun createUploadTaskManager(bduss: String?, uid: String?): IUploadTaskManager? {
        return com.jaldevel.drive.component.createUploadTaskManager(bduss, uid)
    }

    /**
     * The file count is passed to createUploadFilterable, whose IUploadFilterable result is
     * returned.
     */
    override fun createUploadToastMaker(count: Int): IUploadFilterable? {
        return createUploadFilterable(count)
    }

    /**
     * owner is forwarded with the ImageView to observeDecoration; that call receives the lifecycle
     * owner, and activity may be null.
     */
    override fun displayAvatarDecoration(activity: FragmentActivity?, owner: LifecycleOwner, ivDecoration: ImageView) {
        observeDecoration(activity, owner, ivDecoration)
    }

    /**
     * Passes the fragment and flag to setDrawerEnabled; the opening counterpart is openHomeDrawer.
     */
    override fun enableHomeDrawer(fragment: Fragment, enable: Boolean) {
        setDrawerEnabled(fragment, enable)
    }

    /**
     * Fully qualified for the same reason as createUploadTaskManager: the member has the same name
     * and no parameters. The LiveData carries kotlin.Pair values of Long and String.
     */
    override fun getBackupInProgressPhoto(): LiveData<kotlin.Pair<Long, String>>? {
        return com.jaldevel.drive.component.getBackupInProgressPhoto()
    }

    /**
     * Video counterpart of getBackupInProgressPhoto, qualified for the same reason.
     */
    override fun getBackupInProgressVideo(): LiveData<kotlin.Pair<Long, String>>? {
        return com.jaldevel.drive.component.getBackupInProgressVideo()
    }

    /**
     * The "complete" action is answered by queryBackupCursor. The Cursor is not closed here, so
     * closing it is left to whoever receives it.
     */
    override fun getOfflineDownloadComplete(context: Context): Cursor? {
        return queryBackupCursor(context)
    }

    /**
     * The "num" action is answered by queryPendingCursor. As with getOfflineDownloadComplete, the
     * returned Cursor stays open for the caller.
     */
    override fun getOfflineDownloadNum(context: Context): Cursor? {
        return queryPendingCursor(context)
    }

    /**
     * The intent from getTransferListIntent is returned without being started. Launching it is up
     * to the caller; a null result stays null.
     */
    override fun getTransferListTabIntent(context: Context?): Intent? {
        return getTransferListIntent(context)
    }

    /**
     * The possibly null cloudFile goes with the context to openInSafeBox.
     */
    override fun goSafeBox(context: Context, cloudFile: CloudFile?) {
        openInSafeBox(context, cloudFile)
    }

    /**
     * isClose and openBackupType are passed to startBackupFlow, whose Boolean result is returned.
     */
    override fun guideFileListBackup(activity: BaseActivity, isClose: Boolean, openBackupType: Int): Boolean? {
        return startBackupFlow(activity, isClose, openBackupType)
    }

    /**
     * Takes no arguments and calls resetBackup. onRoute can also reach it through
     * "guide/update_count", one of the two listed paths that return normally.
     */
    override fun guideUpdateCount() {
        resetBackup()
    }

    /**
     * Passes the activity to prepareActivity and returns nothing.
     */
    override fun guideWidget(activity: FragmentActivity) {
        prepareActivity(activity)
    }

    /**
     * The permission array goes unchanged to hasPermissions. An empty array is passed as-is.
     */
    override fun hasPermission(activity: FragmentActivity, permissions: Array<String>): Boolean? {
        return hasPermissions(activity, permissions)
    }

    /**
     * errorCode is forwarded together with the activity to handleActivityAction, whose Boolean is
     * returned as the answer.
     */
    override fun hasShowSaveFileGuide(activity: BaseActivity, errorCode: Int): Boolean? {
        return handleActivityAction(activity, errorCode)
    }

    /**
     * Delegates to isStoragePermissionGranted.
     */
    override fun hasStoragePermission(activity: FragmentActivity): Boolean? {
        return isStoragePermissionGranted(activity)
    }

    /**
     * Has no parameters and calls enableAdSetting. onRoute reaches it through
     * "ignore/next/one/ad", which returns normally.
     */
    override fun ignoreNextOneAd() {
        enableAdSetting()
    }

    /**
     * Shares its target, checkStoragePermission, with requestPermissionStorage. Both actions
     * therefore return the same check, and this one also accepts a null activity.
     */
    override fun isPermissionGroupPermission(activity: Activity?): Boolean? {
        return checkStoragePermission(activity)
    }

    /**
     * startSafeBoxTask is the import alias of createSafeBoxDirectory. Nothing is returned here;
     * any outcome arrives through resultReceiver.
     */
    override fun loadSafeFiles(context: Context, directory: String, resultReceiver: ResultReceiver) {
        startSafeBoxTask(context, directory, resultReceiver)
    }

    /**
     * The logout action opens the login flow via openLogin with the given activity.
     */
    override fun logoutAccount(activity: Activity) {
        openLogin(activity)
    }

    /**
     * requestCodeRubikParameter and resultCode are passed with data to onSafeBoxSelectResult. That
     * function must therefore tell results apart, since this method does no filtering.
     */
    override fun onActivityResult(activity: FragmentActivity, selectedFiles: ArrayList<CloudFile>, currentDir: CloudFile, requestCodeRubikParameter: Int, resultCode: Int, data: Intent?) {
        onSafeBoxSelectResult(activity, selectedFiles, currentDir, requestCodeRubikParameter, resultCode, data)
    }

    /**
     * The copy action hands the file list to addFilesToSafeBox.
     */
    override fun onCopyButtonClick(activity: FragmentActivity, cloudFiles: ArrayList<CloudFile>) {
        addFilesToSafeBox(activity, cloudFiles)
    }

    /**
     * The move action passes style, the files and the target filePath, in that order, to
     * moveFilesToSafeBox.
     */
    override fun onMoveButtonClick(activity: FragmentActivity, style: Int, cloudFiles: ArrayList<CloudFile>, filePath: String) {
        moveFilesToSafeBox(activity, style, cloudFiles, filePath)
    }

    /**
     * Matches path against exact string literals. Any path not listed ends in
     * BadPathOrVersionException carrying that path. For example, "guide/update_count" runs
     * guideUpdateCount and returns, while "guide/widget" calls queries.get(0, null) and then
     * throws before guideWidget is reached.
     */
    override fun onRoute(path: String, queries: com.lanbevo.route.Queries, results: com.lanbevo.route.Results) {
        // Most routes read the first query and then throw a NullPointerException.
        when (path) {
            "show/permission/notify" -> { queries.get(0, null); throw NullPointerException() }
            "statistic/receive/broadcast" -> { queries.get(0, null); throw NullPointerException() }
            "set/dayornightmode/for/dialog" -> { queries.get(0, null); throw NullPointerException() }
            "upload/request/permissions" -> { queries.get(0, null); throw NullPointerException() }
            "upload/granted/permissions" -> { queries.get(0, null); throw NullPointerException() }
            "build/request/dialog/type/cam" -> { queries.get(0, null); throw NullPointerException() }
            "build/request/dialog/normal" -> { queries.get(0, null); throw NullPointerException() }
            "build/result/dialog" -> { queries.get(0, null); throw NullPointerException() }
            "ignore/next/one/ad" -> ignoreNextOneAd()
            "request/external/storage/manager/permission" -> { queries.get(0, null); throw NullPointerException() }
            "show/dialog/fragment/builder/dialog" -> { queries.get(0, null); throw NullPointerException() }
            "create/upload/toast_maker" -> { queries.get(0, null); throw NullPointerException() }
            "show/main/activity_tabs" -> { queries.get(0, null); throw NullPointerException() }
            "show/backup/file_list_guide" -> {
                // Calls the action directly, because showBackupFileListGuide takes no arguments
                // and no query is read.
                val guide = showBackupFileListGuide()
                // The possibly null Boolean is wrapped in a Result and written to slot 0 before
                // the throw. A results object shared with the caller therefore already holds the
                // value when the exception propagates.
                results.set(0, com.lanbevo.route.Result(guide))
                throw NullPointerException()
            }
            "guide/file_list_backup" -> { queries.get(0, null); throw NullPointerException() }
            "start/backup/setting_activity_from_timeline" -> { queries.get(0, null); throw NullPointerException() }
            "show/wifi_dialog" -> { queries.get(0, null); throw NullPointerException() }
            "open/dir_activity_for_result" -> { queries.get(0, null); throw NullPointerException() }
            "open/activity_with_files" -> { queries.get(0, null); throw NullPointerException() }
            "create/download_manager" -> { queries.get(0, null); throw NullPointerException() }
            "create/upload_task_manager" -> { queries.get(0, null); throw NullPointerException() }
            "start/transfer_list_tab_upload_activity" -> { queries.get(0, null); throw NullPointerException() }
            "get_transfer_list_tab_intent" -> { queries.get(0, null); throw NullPointerException() }
            "is/permission_group_permission" -> { queries.get(0, null); throw NullPointerException() }
            "show/file_manager_success" -> { queries.get(0, null); throw NullPointerException() }
            "clear/file_manager_notification" -> { queries.get(0, null); throw NullPointerException() }
            "show/file_manager_failed" -> { queries.get(0, null); throw NullPointerException() }
            "show/file_manager_ongoing_notify" -> { queries.get(0, null); throw NullPointerException() }
            "play_media_file" -> { queries.get(0, null); throw NullPointerException() }
            "open/image_preview_activity_for_result" -> { queries.get(0, null); throw NullPointerException() }
            "open/image_preview_activity1" -> { queries.get(0, null); throw NullPointerException() }
            "open/image_preview_activity2" -> { queries.get(0, null); throw NullPointerException() }
            "open/image_preview_activity3" -> { queries.get(0, null); throw NullPointerException() }
            "open/recycle_bin/image_preview_activity" -> { queries.get(0, null); throw NullPointerException() }
            "base_image_preview_beanLoader/max_offset" -> {
                // Reads the maximum offset with no query input, the same way as the guide branch.
                val maxOffset = baseImagePreviewBeanLoaderMaxOffset()
                // Writes the Int, or null, into results slot 0 ahead of the throw.
                results.set(0, com.lanbevo.route.Result(maxOffset))
                throw NullPointerException()
            }
            "guide/update_count" -> guideUpdateCount()
            "guide/widget" -> { queries.get(0, null); throw NullPointerException() }
            "open/navigate" -> { queries.get(0, null); throw NullPointerException() }
            "show/encourage/fragment" -> { queries.get(0, null); throw NullPointerException() }
            "upload/file" -> { queries.get(0, null); throw NullPointerException() }
            "show/share/resource/save" -> { queries.get(0, null); throw NullPointerException() }
            "report/feedbackmonitor/upload/log" -> { queries.get(0, null); throw NullPointerException() }
            "report/feedbackmonitor/upload/error" -> { queries.get(0, null); throw NullPointerException() }
            "report/feedbackmonitor/download/log" -> { queries.get(0, null); throw NullPointerException() }
            "report/feedbackmonitor/download/error" -> { queries.get(0, null); throw NullPointerException() }
            "start/activity/chain_info" -> { queries.get(0, null); throw NullPointerException() }
            "start/activity/chain_info2" -> { queries.get(0, null); throw NullPointerException() }
            "open/wap/media" -> { queries.get(0, null); throw NullPointerException() }
            "open/local/media" -> { queries.get(0, null); throw NullPointerException() }
            "open/file" -> { queries.get(0, null); throw NullPointerException() }
            "open/local/media_tp" -> { queries.get(0, null); throw NullPointerException() }
            "open/safety/des/activity" -> { queries.get(0, null); throw NullPointerException() }
            "open/home/drawer" -> { queries.get(0, null); throw NullPointerException() }
            "enable/home/drawer" -> { queries.get(0, null); throw NullPointerException() }
            "open/local/video" -> { queries.get(0, null); throw NullPointerException() }
            "open/normal/media" -> { queries.get(0, null); throw NullPointerException() }
            "start/activity/common_webView" -> { queries.get(0, null); throw NullPointerException() }
            "start/activity/feedback_question_type" -> { queries.get(0, null); throw NullPointerException() }
            "open/media/from_video_service" -> { queries.get(0, null); throw NullPointerException() }
            "switch/main/tab" -> { queries.get(0, null); throw NullPointerException() }
            "open/timeline/photo_preview" -> { queries.get(0, null); throw NullPointerException() }
            "open/photo_preview" -> { queries.get(0, null); throw NullPointerException() }
            "open/transfer/list_tab_activity" -> { queries.get(0, null); throw NullPointerException() }
            "open/upload/dialog" -> { queries.get(0, null); throw NullPointerException() }
            "open/power/plan/dialog" -> { queries.get(0, null); throw NullPointerException() }
            "show/user/guide" -> { queries.get(0, null); throw NullPointerException() }
            "start/activity/safe_box" -> { queries.get(0, null); throw NullPointerException() }
            "start/backup/photo" -> { queries.get(0, null); throw NullPointerException() }
            "start/backup/video" -> { queries.get(0, null); throw NullPointerException() }
            "get/backup/in_progress/photo" -> {
                // Fetches the photo LiveData itself; no query is needed.
                val backupInProgressPhoto = getBackupInProgressPhoto()
                // Slot 0 receives the LiveData, not a snapshot of its value.
                results.set(0, com.lanbevo.route.Result(backupInProgressPhoto))
                throw NullPointerException()
            }
            "get/backup/in_progress/video" -> {
                // Video counterpart of the photo branch, with the same order of steps.
                val backupInProgressVideo = getBackupInProgressVideo()
                // As with the photo branch, the LiveData object is stored in slot 0.
                results.set(0, com.lanbevo.route.Result(backupInProgressVideo))
                throw NullPointerException()
            }
            "request/permission/storage" -> { queries.get(0, null); throw NullPointerException() }
            "open/unzip/activity" -> { queries.get(0, null); throw NullPointerException() }
            "open/selector/folder" -> { queries.get(0, null); throw NullPointerException() }
            "get/offline/download/num" -> { queries.get(0, null); throw NullPointerException() }
            "get/offline/download/complete" -> { queries.get(0, null); throw NullPointerException() }
            "open/bt/download/activity" -> { queries.get(0, null); throw NullPointerException() }
            "open/bt/download/activity/remote" -> { queries.get(0, null); throw NullPointerException() }
            "start/file/manager/progress/activity" -> { queries.get(0, null); throw NullPointerException() }
            "has/show/save/file/guide" -> { queries.get(0, null); throw NullPointerException() }
            "load/safe/files" -> { queries.get(0, null); throw NullPointerException() }
            "go/safe_box" -> { queries.get(0, null); throw NullPointerException() }
            "show/offline_upload_dialog" -> { queries.get(0, null); throw NullPointerException() }
            "switch/main/action" -> { queries.get(0, null); throw NullPointerException() }
            "logout/account" -> { queries.get(0, null); throw NullPointerException() }
            "display/avatar/decoration" -> { queries.get(0, null); throw NullPointerException() }
            "add/offline_download_task" -> { queries.get(0, null); throw NullPointerException() }
            "open/user/tutorial" -> { queries.get(0, null); throw NullPointerException() }
            "open/upload/photo" -> { queries.get(0, null); throw NullPointerException() }
            "open/upload/video" -> { queries.get(0, null); throw NullPointerException() }
            "open/upload/file" -> { queries.get(0, null); throw NullPointerException() }
            "request/storage/permissions" -> { queries.get(0, null); throw NullPointerException() }
            "request/storage/manager/permissions" -> { queries.get(0, null); throw NullPointerException() }
            "check/external/storage" -> { queries.get(0, null); throw NullPointerException() }
            "open/auto/backup" -> { queries.get(0, null); throw NullPointerException() }
            "open/router" -> { queries.get(0, null); throw NullPointerException() }
            "router/manager/proxy/by/url" -> { queries.get(0, null); throw NullPointerException() }
            "resolve/router" -> { queries.get(0, null); throw NullPointerException() }
            "show/privacy_policy" -> { queries.get(0, null); throw NullPointerException() }
            "has/storage/permission" -> { queries.get(0, null); throw NullPointerException() }
            "has/permission" -> { queries.get(0, null); throw NullPointerException() }
            "start/user_agreement_activity" -> { queries.get(0, null); throw NullPointerException() }
            "start/automatic/payment_agreement_activity" -> { queries.get(0, null); throw NullPointerException() }
            "open/dir/activity/by/target/file" -> { queries.get(0, null); throw NullPointerException() }
            "on/move/button/click" -> { queries.get(0, null); throw NullPointerException() }
            "on/copy/button/click" -> { queries.get(0, null); throw NullPointerException() }
            "on/activity/result" -> { queries.get(0, null); throw NullPointerException() }
            "show/radar_activity" -> { queries.get(0, null); throw NullPointerException() }
            "show/select/share_file" -> { queries.get(0, null); throw NullPointerException() }
            "share/openWrapPage" -> { queries.get(0, null); throw NullPointerException() }
            "show/whats_app_status_activity" -> { queries.get(0, null); throw NullPointerException() }
            "share/openMultiLinkWrapPage" -> { queries.get(0, null); throw NullPointerException() }
            "open/youtube_link_page" -> { queries.get(0, null); throw NullPointerException() }
            "open/off_line_video_play" -> { queries.get(0, null); throw NullPointerException() }
            else -> throw BadPathOrVersionException(path)
        }
    }

    /**
     * The parameter named cursor is a CloudFile and is passed as the first argument to
     * previewFile.
     */
    override fun openActivityWithFiles(cursor: CloudFile?, context: Context?) {
        previewFile(cursor, context)
    }

    /**
     * The open flag goes to startBackupCheck, whose Boolean is returned.
     */
    override fun openAutoBackup(activity: BaseActivity, open: Boolean): Boolean? {
        return startBackupCheck(activity, open)
    }

    /**
     * The Uri goes to openBtDownloadDialog; context is typed as Activity.
     */
    override fun openBtDownloadActivity(context: Activity, uriRubikParameter: Uri) {
        openBtDownloadDialog(context, uriRubikParameter)
    }

    /**
     * Remote variant: the file name, the remote path and the share-resource flag are forwarded to
     * openBtDownloadFromRemote.
     */
    override fun openBtDownloadActivityRemote(context: Activity, fileName: String, remotePath: String, isFromShareResource: Boolean) {
        openBtDownloadFromRemote(context, fileName, remotePath, isFromShareResource)
    }

    /**
     * The target file is handed to openFilePreview.
     */
    override fun openDirActivityByTargetFile(activity: Activity, targetFile: CloudFile) {
        openFilePreview(activity, targetFile)
    }

    /**
     * The possibly null destination and the request code go to previewFileAt. The result comes
     * back through the activity's result mechanism, not through this method.
     */
    override fun openDirActivityForResult(activity: Activity?, dest: CloudFile?, requestCodeRubikParameter: Int) {
        previewFileAt(activity, dest, requestCodeRubikParameter)
    }

    /**
     * The owner is passed so that openFileWithViewModel receives a lifecycle to tie its work to.
     */
    override fun openFile(context: FragmentActivity, owner: LifecycleOwner, cloudFile: CloudFile, from: String?) {
        openFileWithViewModel(context, owner, cloudFile, from)
    }

    override fun openHomeDrawer(fragment: Fragment) {
        openDrawer(fragment)
    }

    /**
     * The first image preview variant takes an explicit file list and extras, with no request
     * code.
     */
    override fun openImagePreviewActivity1(context: Activity?, params: PreviewBeanLoaderParams?, previewFiles: ArrayList<CloudFile>?, extras: ImagePreviewExtras?) {
        previewImages(context, params, previewFiles, extras)
    }

    /**
     * The second variant has no file list and carries a request code, forwarded to previewImageAt.
     */
    override fun openImagePreviewActivity2(activity: Activity?, params: PreviewBeanLoaderParams?, requestCodeRubikParameter: Int) {
        previewImageAt(activity, params, requestCodeRubikParameter)
    }

    /**
     * The third variant passes the share flag, the selected positions, the request code, the start
     * position and the extras to previewImageSelection in that order.
     */
    override fun openImagePreviewActivity3(activity: Activity?, params: PreviewBeanLoaderParams?, forShare: Boolean, selectedItemPositions: HashSet<Int>?, requestCodeRubikParameter: Int, position: Int, extras: ImagePreviewExtras?) {
        previewImageSelection(activity, params, forShare, selectedItemPositions, requestCodeRubikParameter, position, extras)
    }

    /**
     * The file list plus a request code go to previewImageList.
     */
    override fun openImagePreviewActivityForResult(context: Activity?, params: PreviewBeanLoaderParams?, previewFiles: ArrayList<CloudFile>?, requestCodeRubikParameter: Int, extras: ImagePreviewExtras?) {
        previewImageList(context, params, previewFiles, requestCodeRubikParameter, extras)
    }

    /**
     * The path string is forwarded to openDirectoryInPreview.
     */
    override fun openLocalMedia(context: FragmentActivity, pathRubikParameter: String) {
        openDirectoryInPreview(context, pathRubikParameter)
    }

    /**
     * The same parameters as openLocalMedia, but routed to openPathPreview.
     */
    override fun openLocalMediaTp(context: FragmentActivity, pathRubikParameter: String) {
        openPathPreview(context, pathRubikParameter)
    }

    /**
     * The list, sourceType and mediaIndex go to openLocalFilePreview. This method does not check
     * that mediaIndex falls within the list.
     */
    override fun openLocalVideo(context: FragmentActivity, localPathList: List<CloudFile>, sourceType: Int, mediaIndex: Int) {
        openLocalFilePreview(context, localPathList, sourceType, mediaIndex)
    }

    /**
     * The content query parts (uri, projection, selection, args, sort) plus defaultPath are passed
     * in the same order to openVideoPreviewWithQuery.
     */
    override fun openMediaFromVideoService(context: Context, file: CloudFile, uriRubikParameter: Uri, projection: Array<String>, selection: String, selectionArgs: Array<String>, sort: String, defaultPath: String) {
        openVideoPreviewWithQuery(context, file, uriRubikParameter, projection, selection, selectionArgs, sort, defaultPath)
    }

    /**
     * Qualified because the member openNavigate(context) would otherwise resolve to itself.
     */
    override fun openNavigate(context: Context) {
        com.jaldevel.drive.component.openNavigate(context)
    }

    /**
     * The file list goes to openPreviewForFiles.
     */
    override fun openNormalMedia(context: Context, cloudFiles: List<CloudFile>) {
        openPreviewForFiles(context, cloudFiles)
    }

    /**
     * The server path, size and fromType are forwarded to openPreviewByServerPath.
     */
    override fun openOffLineVideoPlay(activity: Activity, serverPath: String, size: Long, fromType: Int) {
        openPreviewByServerPath(activity, serverPath, size, fromType)
    }

    /**
     * openPreviewWithParams is the import alias of openImagePreview. Unlike the numbered preview
     * variants, all parameters here are non-null.
     */
    override fun openPhotoPreview(context: Activity, params: PreviewBeanLoaderParams, previewFiles: ArrayList<CloudFile>) {
        openPreviewWithParams(context, params, previewFiles)
    }

    /**
     * The dialog is shown via showPowerSaveDialog.
     */
    override fun openPowerPlanDialog(activity: FragmentActivity) {
        showPowerSaveDialog(activity)
    }

    /**
     * Recycle-bin preview: only the activity and params are forwarded, to previewImage.
     */
    override fun openRecycleBinImagePreviewActivity(activity: Activity?, params: PreviewBeanLoaderParams?) {
        previewImage(activity, params)
    }

    /**
     * The url is passed to openUrl.
     */
    override fun openRouter(context: Context, url: String) {
        openUrl(context, url)
    }

    /**
     * Only the context is passed to openWebView, so no url is supplied by this method.
     */
    override fun openSafetyDesActivity(context: FragmentActivity) {
        openWebView(context)
    }

    /**
     * The default folder, the request code and dataKey are forwarded to
     * startSelectFolderForResult. The selection comes back through the activity result.
     */
    override fun openSelectorFolder(activity: FragmentActivity, defaultPath: CloudFile, requestCodeRubikParameter: Int, dataKey: String) {
        startSelectFolderForResult(activity, defaultPath, requestCodeRubikParameter, dataKey)
    }

    /**
     * The file list and position go to openPreviewAtPosition.
     */
    override fun openTimelinePhotoPreview(context: Activity, cloudFiles: ArrayList<CloudFile>, position: Int) {
        openPreviewAtPosition(context, cloudFiles, position)
    }

    /**
     * tabIndex is passed to openTransferList.
     */
    override fun openTransferListTabActivity(context: Context, tabIndex: Int) {
        openTransferList(context, tabIndex)
    }

    /**
     * The file and its server path are handed to showUnzipGuide.
     */
    override fun openUnzipActivity(activity: FragmentActivity, cloudFile: CloudFile, serverPath: String) {
        showUnzipGuide(activity, cloudFile, serverPath)
    }

    /**
     * The create-folder flag and the possibly null current directory go to showUploadFileDialog.
     */
    override fun openUploadDialog(activity: FragmentActivity, supportCreateFolder: Boolean, currentFile: CloudFile?) {
        showUploadFileDialog(activity, supportCreateFolder, currentFile)
    }

    /**
     * File upload maps to canUseTransferModeThree, photo to One and video to Two. Each returns its
     * Boolean directly.
     */
    override fun openUploadFile(activity: FragmentActivity): Boolean? {
        return canUseTransferModeThree(activity)
    }

    /**
     * Photo upload maps to canUseTransferModeOne.
     */
    override fun openUploadPhoto(activity: FragmentActivity): Boolean? {
        return canUseTransferModeOne(activity)
    }

    /**
     * Video upload maps to canUseTransferModeTwo and is the only upload action that also forwards
     * isDark.
     */
    override fun openUploadVideo(activity: FragmentActivity, isDark: Boolean): Boolean? {
        return canUseTransferModeTwo(activity, isDark)
    }

    /**
     * The activity is passed to openTutorial.
     */
    override fun openUserTutorial(activity: FragmentActivity) {
        openTutorial(activity)
    }

    /**
     * All eleven share-link values, nullable and non-null alike, go in order to
     * openShareLinkPreview.
     */
    override fun openWapMedia(context: FragmentActivity, serverPath: String?, dlink: String?, uk: String, shareId: String, fileName: String?, albumId: String?, fsId: String, size: Long, seKey: String?, md5: String?) {
        openShareLinkPreview(context, serverPath, dlink, uk, shareId, fileName, albumId, fsId, size, seKey, md5)
    }

    /**
     * Only the activity is passed to openYoutubeLink.
     */
    override fun openYoutubeLinkPage(activity: Activity) {
        openYoutubeLink(activity)
    }

    /**
     * All eight nullable arguments go to playVideo. mediaType comes first, and no context is
     * involved.
     */
    override fun playMediaFile(mediaType: Int, uriRubikParameter: Uri?, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sort: String?, item: CloudFile?, serverPath: String?) {
        playVideo(mediaType, uriRubikParameter, projection, selection, selectionArgs, sort, item, serverPath)
    }

    /**
     * Download error reports go to reportFeedbackEvent, and upload error reports go to
     * reportFeedbackEventAlt.
     */
    override fun reportFeedbackmonitorDownloadError(errorNo: Int, errMsg: String?) {
        reportFeedbackEvent(errorNo, errMsg)
    }

    /**
     * Download logs go to logFeedbackEvent, and upload logs go to logFeedbackEventAlt.
     */
    override fun reportFeedbackmonitorDownloadLog(log: String) {
        logFeedbackEvent(log)
    }

    /**
     * The upload-side error report uses the Alt function.
     */
    override fun reportFeedbackmonitorUploadError(errorNo: Int, errMsg: String?) {
        reportFeedbackEventAlt(errorNo, errMsg)
    }

    /**
     * The upload-side log uses the Alt function.
     */
    override fun reportFeedbackmonitorUploadLog(log: String) {
        logFeedbackEventAlt(log)
    }

    /**
     * The request code is passed to showStoragePermissionDialog.
     */
    override fun requestExternalStorageManagerPermission(activity: FragmentActivity, requestCodeRubikParameter: Int) {
        showStoragePermissionDialog(activity, requestCodeRubikParameter)
    }

    /**
     * Shares checkStoragePermission with isPermissionGroupPermission, so both actions give the
     * same answer for the same activity.
     */
    override fun requestPermissionStorage(context: FragmentActivity): Boolean? {
        return checkStoragePermission(context)
    }

    /**
     * Qualified because the member has the same name and signature and would otherwise call
     * itself.
     */
    override fun requestStorageManagerPermissions(activity: FragmentActivity): Boolean? {
        return com.jaldevel.drive.component.requestStorageManagerPermissions(activity)
    }

    /**
     * Returns shouldRequestStoragePermission for the activity.
     */
    override fun requestStoragePermissions(activity: Activity): Boolean? {
        return shouldRequestStoragePermission(activity)
    }

    /**
     * Returns whether isUrlResolvable accepts the url.
     */
    override fun resolveRouter(context: Context, url: String): Boolean? {
        return isUrlResolvable(context, url)
    }

    /**
     * The url and the possibly null from value are passed to saveUrl.
     */
    override fun routerManagerProxyByUrl(context: Context, url: String, from: String?) {
        saveUrl(context, url, from)
    }

    /**
     * Only the radius is applied via setDialogRadius; no day or night mode value is passed.
     */
    override fun setDayornightmodeForDialog(dialog: Dialog, radius: Float) {
        setDialogRadius(dialog, radius)
    }

    /**
     * Argument order is preserved: the link list comes first, then the activity.
     */
    override fun shareOpenMultiLinkWrapPage(shareLink: List<String>, activity: Activity, from: String, extraParams: String) {
        openMultiShareList(shareLink, activity, from, extraParams)
    }

    /**
     * openShareWrapPage is the import alias of openShareLink, and its Boolean is returned.
     */
    override fun shareOpenWrapPage(shareLink: String, activity: Activity, from: String): Boolean? {
        return openShareWrapPage(shareLink, activity, from)
    }

    /**
     * The guide decision is taken from isBackupEnabled.
     */
    override fun showBackupFileListGuide(): Boolean? {
        return isBackupEnabled()
    }

    /**
     * The layout, confirm resource, click callback and tag are forwarded to showCustomDialog.
     */
    override fun showDialogFragmentBuilderDialog(activity: FragmentActivity, dialogLayoutRes: Int, confirmRes: Int, confirmClick: () -> Unit, tag: String) {
        showCustomDialog(activity, dialogLayoutRes, confirmRes, confirmClick, tag)
    }

    /**
     * checkDialogShown receives only context and dismissCallback. Any value it returns is
     * discarded, and rubikReceiveResult0 is then always called with false, whatever happened in
     * checkDialogShown.
     */
    override fun showEncourageFragment(context: Context, dismissCallback: ((DialogFragment) -> Unit)?, rubikReceiveResult0: (Boolean) -> Unit) {
        checkDialogShown(context, dismissCallback)
        rubikReceiveResult0(false)
    }

    /**
     * The failure notice is sent as a broadcast through sendFileBroadcast, with title, content and
     * bean.
     */
    override fun showFileManagerFailed(context: Context?, title: String?, content: String?, bean: FileManagerBroadcastBean?) {
        sendFileBroadcast(context, title, content, bean)
    }

    /**
     * The progress and type are forwarded to sendProgressBroadcast.
     */
    override fun showFileManagerOngoingNotify(context: Context?, title: String?, progress: Int, type: Int) {
        sendProgressBroadcast(context, title, progress, type)
    }

    /**
     * The success notice passes title and taskType to sendTypedBroadcast.
     */
    override fun showFileManagerSuccess(context: Context?, title: String?, taskType: Int) {
        sendTypedBroadcast(context, title, taskType)
    }

    /**
     * The visibility flag is applied via setMainTabsVisible.
     */
    override fun showMainActivityTabs(activity: Activity, isShow: Boolean) {
        setMainTabsVisible(activity, isShow)
    }

    /**
     * The destination directory goes to openDestDirectory.
     */
    override fun showOfflineUploadDialog(context: FragmentActivity, destDirectory: String) {
        openDestDirectory(context, destDirectory)
    }

    /**
     * The type is passed to openPermissionSettings.
     */
    override fun showPermissionNotify(context: Context, type: Int) {
        openPermissionSettings(context, type)
    }

    /**
     * The privacy flag is forwarded to showAgreement.
     */
    override fun showPrivacyPolicy(context: Context, privacy: Boolean) {
        showAgreement(context, privacy)
    }

    /**
     * The context is passed to openRadar.
     */
    override fun showRadarActivity(context: Context) {
        openRadar(context)
    }

    /**
     * The context is passed to openShareActivity.
     */
    override fun showSelectShareFile(context: Context) {
        openShareActivity(context)
    }

    /**
     * The dialog is built by createShareResourceSaveDialog and delivered through
     * rubikReceiveResult0 rather than returned. onSaveFile is handed into the dialog and is not
     * invoked here.
     */
    override fun showShareResourceSave(showSaveLocal: Boolean, onSaveFile: (CloudFile, Boolean) -> Unit, rubikReceiveResult0: (DialogFragment) -> Unit) {
        rubikReceiveResult0(createShareResourceSaveDialog(showSaveLocal, onSaveFile))
    }

    /**
     * Passes the fragment to refreshViewModel.
     */
    override fun showUserGuide(fragment: Fragment) {
        refreshViewModel(fragment)
    }

    /**
     * The url is forwarded to openWhatsAppStatus.
     */
    override fun showWhatsAppStatusActivity(context: Context, url: String) {
        openWhatsAppStatus(context, url)
    }

    /**
     * Argument order hasTask, listener, isPersist is kept for showCtrDialog.
     */
    override fun showWifiDialog(hasTask: Boolean, dialogCtrListener: DialogCtrListener, isPersist: Boolean) {
        showCtrDialog(hasTask, dialogCtrListener, isPersist)
    }

    /**
     * The single-id variant goes to openChainInfo.
     */
    override fun startActivityChainInfo(context: FragmentActivity, shareLinkId: Long) {
        openChainInfo(context, shareLinkId)
    }

    /**
     * openChainInfoWithLink is the import alias of openChainInfoWithShareLink and also receives
     * the link string.
     */
    override fun startActivityChainInfo2(context: FragmentActivity, shareLinkId: Long, shareLink: String) {
        openChainInfoWithLink(context, shareLinkId, shareLink)
    }

    /**
     * All six arguments go to openCommonWebView, including the checkNetwork and appendLocale
     * flags.
     */
    override fun startActivityCommonWebView(context: Context, url: String, title: String?, fromPage: String?, checkNetwork: Boolean, appendLocale: Boolean) {
        openCommonWebView(context, url, title, fromPage, checkNetwork, appendLocale)
    }

    /**
     * fromPage is passed to openFeedbackQuestionType.
     */
    override fun startActivityFeedbackQuestionType(context: Context, fromPage: String) {
        openFeedbackQuestionType(context, fromPage)
    }

    /**
     * The token, the password and the possibly null file are forwarded to openFileWithToken.
     */
    override fun startActivitySafeBox(context: FragmentActivity, token: String, pwd: String, cloudFile: CloudFile?) {
        openFileWithToken(context, token, pwd, cloudFile)
    }

    /**
     * The context is passed to showAutomaticPaymentAgreement.
     */
    override fun startAutomaticPaymentAgreementActivity(context: Context) {
        showAutomaticPaymentAgreement(context)
    }

    /**
     * Photo backup starts via startPhotoBackup.
     */
    override fun startBackupPhoto(context: FragmentActivity) {
        startPhotoBackup(context)
    }

    /**
     * The activity goes to openBackupSetting.
     */
    override fun startBackupSettingActivityFromTimeline(activity: Activity) {
        openBackupSetting(activity)
    }

    /**
     * Video backup starts via startVideoBackup.
     */
    override fun startBackupVideo(context: FragmentActivity) {
        startVideoBackup(context)
    }

    /**
     * taskType is forwarded to openFileManagerProgress.
     */
    override fun startFileManagerProgressActivity(context: Context, taskType: Int) {
        openFileManagerProgress(context, taskType)
    }

    /**
     * The possibly null activity is passed to openTransferListTab.
     */
    override fun startTransferListTabUploadActivity(activity: Activity?) {
        openTransferListTab(activity)
    }

    /**
     * The context is passed to openAgreement.
     */
    override fun startUserAgreementActivity(context: Context) {
        openAgreement(context)
    }

    /**
     * The action string is recorded via logStatisticsAction.
     */
    override fun statisticReceiveBroadcast(action: String) {
        logStatisticsAction(action)
    }

    /**
     * Qualified to avoid resolving to this member. The nullable tabTag and action pass through.
     */
    override fun switchMainAction(context: Context, tabTag: String?, action: String?) {
        com.jaldevel.drive.component.switchMainAction(context, tabTag, action)
    }

    /**
     * Qualified for the same reason as switchMainAction; tabTag is non-null here.
     */
    override fun switchMainTab(context: Context, tabTag: String) {
        com.jaldevel.drive.component.switchMainTab(context, tabTag)
    }

    /**
     * The uri list and dirPath go to saveFilesToDirectory, so the upload action resolves to that
     * call.
     */
    override fun uploadFile(activity: FragmentActivity, uris: List<Uri>, dirPath: String) {
        saveFilesToDirectory(activity, uris, dirPath)
    }

    /**
     * The granted list, possibly null, goes to logGrantedPermissions.
     */
    override fun uploadGrantedPermissions(permissions: Array<String>?) {
        logGrantedPermissions(permissions)
    }

    /**
     * The requested list goes to logRequestedPermissions.
     */
    override fun uploadRequestPermissions(permissions: Array<String>?) {
        logRequestedPermissions(permissions)
    }

    /**
     * The empty body drops every message and its queries. This is consistent with EVENT_MSGS
     * declaring no messages.
     */
    override fun onEvent(msg: String, queries: com.lanbevo.route.Queries) {}

}
