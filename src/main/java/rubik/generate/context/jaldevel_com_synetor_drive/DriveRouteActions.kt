/*
 * Declares the routing contract through which callers reach drive features: opening files, media
 * and previews, asking for storage permissions, managing uploads and downloads, building dialogs
 * and switching main-screen tabs. Every member is abstract, so all behavior lives in whatever
 * implements the interface. Every member that returns a value returns a nullable type, so callers
 * must decide what null means at each call site. Results that arrive later come back through
 * callbacks, a ResultReceiver, LiveData or request codes, not return values.
 */
package rubik.generate.context.jaldevel_com_synetor_drive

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
import app.route.registry.annotation.ModelMarker
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.io.model.FileManagerBroadcastBean
import com.jaldevel.drive.transfer.base.IUploadFilterable
import com.jaldevel.drive.transfer.task.IDownloadTaskManager
import com.jaldevel.drive.transfer.task.IUploadTaskManager
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.preview.image.PreviewBeanLoaderParams
import com.cyviren.compass.ui.manager.DialogCtrListener
import com.cyviren.compass.ui.preview.image.ImagePreviewExtras
import com.lanbevo.context.RouteActions

@Keep
@ModelMarker
interface DriveRouteActions: RouteActions {
    /**
     * Null is distinct from an offset of 0, so a caller needs its own fallback when no value is
     * supplied.
     */
    fun baseImagePreviewBeanLoaderMaxOffset(): Int?

    fun loadSafeFiles( context: Context, directory: String, resultReceiver: ResultReceiver)

    /**
     * The Boolean? result gives three outcomes, and openBackupType is a plain Int with no range
     * declared here.
     */
    fun guideFileListBackup( activity: BaseActivity, isClose: Boolean, openBackupType: Int): Boolean?

    fun requestExternalStorageManagerPermission( activity: FragmentActivity, requestCodeRubikParameter: Int)

    /**
     * Unlike shareOpenWrapPage, which takes one link and returns Boolean?, this list variant
     * returns Unit and reports no outcome.
     */
    fun shareOpenMultiLinkWrapPage( shareLink: List<String>, activity: Activity,
        from: String, extraParams: String)

    /**
     * Only the activity may be null; the LifecycleOwner and the target ImageView are always
     * required.
     */
    fun displayAvatarDecoration( activity: FragmentActivity?, owner: LifecycleOwner, ivDecoration: ImageView)

    /**
     * Like hasStoragePermission, requestStoragePermissions and requestPermissionStorage, this
     * returns Boolean?, so a null result is neither granted nor denied until the caller picks one.
     */
    fun hasPermission( activity: FragmentActivity, permissions: Array<String>): Boolean?

    fun onActivityResult( activity: FragmentActivity, selectedFiles: ArrayList<CloudFile>, currentDir: CloudFile, requestCodeRubikParameter: Int, resultCode: Int, data: Intent?)

    /**
     * from is nullable here, while openRouter and resolveRouter take no from at all.
     */
    fun routerManagerProxyByUrl( context: Context, url: String, from: String?)

    /**
     * style is an Int with no declared range, and the files must be passed as an ArrayList, not
     * any List.
     */
    fun onMoveButtonClick( activity: FragmentActivity, style: Int, cloudFiles: ArrayList<CloudFile>, filePath: String)

    fun guideWidget( activity: FragmentActivity)

    /**
     * Only uk, shareId, fsId and size are non-null; size is a Long, and every other descriptor may
     * be passed as null.
     */
    fun openWapMedia( context: FragmentActivity, serverPath: String?, dlink: String?, uk: String, shareId: String, fileName: String?, albumId: String?, fsId: String, size: Long, seKey: String?, md5: String?)

    fun openLocalMedia( context: FragmentActivity, pathRubikParameter: String)

    /**
     * A LifecycleOwner is taken separately from the activity, so the owner passed can be a
     * fragment.
     */
    fun openFile( context: FragmentActivity, owner: LifecycleOwner, cloudFile: CloudFile, from: String?)

    fun openYoutubeLinkPage( activity: Activity)

    fun goSafeBox( context: Context, cloudFile: CloudFile?)

    /**
     * The requestCodeRubikParameter is meant to come back with the result; the onActivityResult
     * member takes a code, a resultCode and an Intent? together with the selected files and
     * current directory.
     */
    fun openDirActivityForResult( activity: Activity?, dest: CloudFile?, requestCodeRubikParameter: Int)

    fun onCopyButtonClick( activity: FragmentActivity, cloudFiles: ArrayList<CloudFile>)

    fun openNavigate( context: Context)

    fun openDirActivityByTargetFile(activity: Activity, targetFile: CloudFile)

    fun statisticReceiveBroadcast( action: String)

    /**
     * projection, selection, selectionArgs and sort follow the shape of a ContentResolver query
     * and are all non-null here, while playMediaFile takes the same set as nullable.
     */
    fun openMediaFromVideoService( context: Context, file: CloudFile, uriRubikParameter: Uri, projection: Array<String>, selection: String, selectionArgs: Array<String>, sort: String, defaultPath: String)

    /**
     * errorNo is required and errMsg may be null, the same shape as
     * reportFeedbackmonitorDownloadError.
     */
    fun reportFeedbackmonitorUploadError( errorNo: Int, errMsg: String?)

    fun uploadRequestPermissions(permissions: Array<String>?)

    fun startUserAgreementActivity( context: Context)

    /**
     * Both identifiers may be null, and so may the returned manager, so a caller checks the result
     * before use.
     */
    fun createUploadTaskManager( bduss: String?, uid: String?): IUploadTaskManager?

    fun requestStorageManagerPermissions( activity: FragmentActivity): Boolean?

    fun uploadFile( activity: FragmentActivity, uris: List<Uri>, dirPath: String)

    fun reportFeedbackmonitorDownloadError( errorNo: Int, errMsg: String?)

    /**
     * The outcome is published as LiveData<Int>? for the caller to observe; mimeType is an Int,
     * not a MIME string, and only originUrl may be null.
     */
    fun addOfflineDownloadTask( activity: BaseActivity, url: String,
        pathRubikParameter: String,
        fileName: String,
        from: String,
        mimeType: Int,
        originUrl: String?): LiveData<Int>?

    fun startFileManagerProgressActivity( context: Context, taskType: Int)

    fun hasStoragePermission( activity: FragmentActivity): Boolean?

    fun openSelectorFolder( activity: FragmentActivity, defaultPath: CloudFile, requestCodeRubikParameter: Int, dataKey: String)

    /**
     * Takes and returns nothing, so any count it changes is held by the implementation.
     */
    fun guideUpdateCount()

    /**
     * Pairs with openHomeDrawer, which takes only the fragment and no enable flag.
     */
    fun enableHomeDrawer( fragment: Fragment, enable: Boolean)

    /**
     * Takes a plain Activity, where the other storage-permission members require a
     * FragmentActivity.
     */
    fun requestStoragePermissions( activity: Activity): Boolean?

    fun createUploadToastMaker( count: Int): IUploadFilterable?

    fun showWifiDialog( hasTask: Boolean, dialogCtrListener: DialogCtrListener, isPersist: Boolean)

    /**
     * The numbered preview variants differ by inputs: 1 takes a file list and extras, 2 a request
     * code, 3 share-selection state and a start position.
     */
    fun openImagePreviewActivity1(context: Activity?, params: PreviewBeanLoaderParams?, previewFiles: ArrayList<CloudFile>?, extras: ImagePreviewExtras?)

    fun showSelectShareFile( context: Context)

    fun startTransferListTabUploadActivity(activity: Activity?)

    /**
     * Every parameter is nullable, so an implementation cannot count on any query part or item
     * being present.
     */
    fun playMediaFile(mediaType: Int, uriRubikParameter: Uri?, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sort: String?, item: CloudFile?, serverPath: String?)

    fun startBackupVideo( context: FragmentActivity)

    fun showUserGuide(fragment: Fragment)

    fun openUploadFile( activity: FragmentActivity): Boolean?

    fun getOfflineDownloadComplete( context: Context): Cursor?

    fun uploadGrantedPermissions(permissions: Array<String>?)

    fun requestPermissionStorage( context: FragmentActivity): Boolean?

    fun openActivityWithFiles( cursor: CloudFile?, context: Context?)

    fun showMainActivityTabs( activity: Activity, isShow: Boolean)

    fun openRecycleBinImagePreviewActivity( activity: Activity?, params: PreviewBeanLoaderParams?)

    fun openAutoBackup( activity: BaseActivity, open: Boolean): Boolean?

    fun reportFeedbackmonitorUploadLog(log: String)

    fun openImagePreviewActivity2( activity: Activity?, params: PreviewBeanLoaderParams?, requestCodeRubikParameter: Int)

    fun checkExternalStorage(activity: Activity): Boolean?

    fun openHomeDrawer( fragment: Fragment)

    /**
     * Returns the Intent instead of starting it, while openTransferListTabActivity opens the
     * screen at a given tabIndex.
     */
    fun getTransferListTabIntent( context: Context?): Intent?

    fun startActivityCommonWebView( context: Context, url: String, title: String?, fromPage: String?,
        checkNetwork: Boolean,
        appendLocale: Boolean)

    fun openUserTutorial( activity: FragmentActivity)

    fun hasShowSaveFileGuide( activity: BaseActivity, errorCode: Int): Boolean?

    fun clearFileManagerNotification( context: Context?)

    /**
     * A returned Cursor holds resources until it is closed, as does the one from
     * getOfflineDownloadComplete.
     */
    fun getOfflineDownloadNum( context: Context): Cursor?

    fun openRouter( context: Context, url: String)

    fun openLocalMediaTp( context: FragmentActivity, pathRubikParameter: String)

    /**
     * dismissCallback may be null, but rubikReceiveResult0 is always required to receive the
     * Boolean result.
     */
    fun showEncourageFragment( context: Context, dismissCallback: ((DialogFragment) -> Unit)?,
        rubikReceiveResult0: (Boolean) -> Unit)

    fun showPermissionNotify(context: Context, type: Int)

    fun startBackupSettingActivityFromTimeline( activity: Activity)

    fun openPowerPlanDialog(activity: FragmentActivity)

    /**
     * progress is an Int with no declared range, and context and title may be null.
     */
    fun showFileManagerOngoingNotify( context: Context?, title: String?, progress: Int,
        type: Int)

    fun openTransferListTabActivity( context: Context, tabIndex: Int)

    /**
     * The result is an android.util.Pair of Dialog and LinearLayout, unlike the kotlin.Pair used
     * by the backup LiveData members.
     */
    fun buildRequestDialogTypeCam( activity: Activity, subContextId: Int, onOkBtnClick: () -> Unit): Pair<Dialog, LinearLayout>?

    fun startActivitySafeBox( context: FragmentActivity, token: String, pwd: String,
        cloudFile: CloudFile?)

    fun ignoreNextOneAd()

    fun showPrivacyPolicy(context: Context, privacy: Boolean)

    fun openTimelinePhotoPreview( context: Activity, cloudFiles: ArrayList<CloudFile>, position: Int)

    fun openPhotoPreview( context: Activity, params: PreviewBeanLoaderParams, previewFiles: ArrayList<CloudFile>)

    /**
     * radius is a Float passed with the dialog, and the call returns nothing.
     */
    fun setDayornightmodeForDialog(dialog: Dialog, radius: Float)

    fun startAutomaticPaymentAgreementActivity( context: Context)

    /**
     * The activity may be null, and so may the manager returned.
     */
    fun createDownloadManager( activity: Activity?): IDownloadTaskManager?

    fun startBackupPhoto( context: FragmentActivity)

    fun openSafetyDesActivity( context: FragmentActivity)

    fun showBackupFileListGuide(): Boolean?

    fun openLocalVideo( context: FragmentActivity, localPathList: List<CloudFile>, sourceType: Int,
        mediaIndex: Int)

    fun openImagePreviewActivityForResult( context: Activity?, params: PreviewBeanLoaderParams?,
        previewFiles: ArrayList<CloudFile>?,
        requestCodeRubikParameter: Int,
        extras: ImagePreviewExtras?)

    /**
     * Returns the built Dialog?, unlike showDialogFragmentBuilderDialog, which returns Unit;
     * buildResultDialog drops cancelText and adds an onCancelClick callback.
     */
    fun buildRequestDialogNormal( activity: Activity, cancelText: String?, contentText: String?, subContentText: String?,
        isSubContentBullet: Boolean,
        bottomText: String?,
        imageResId: Int,
        showIvCancel: Boolean,
        onOkClick: () -> Unit): Dialog?

    fun startActivityFeedbackQuestionType( context: Context, fromPage: String)

    fun reportFeedbackmonitorDownloadLog(log: String)

    /**
     * Same as startActivityChainInfo but also takes the shareLink string along with the
     * shareLinkId.
     */
    fun startActivityChainInfo2( context: FragmentActivity, shareLinkId: Long, shareLink: String)

    /**
     * Emits a kotlin.Pair of Long and String, and getBackupInProgressPhoto has the same shape.
     */
    fun getBackupInProgressVideo(): LiveData<kotlin.Pair<Long, String>>?

    fun openOffLineVideoPlay(activity: Activity, serverPath: String, size: Long, fromType: Int)

    fun startActivityChainInfo( context: FragmentActivity, shareLinkId: Long)

    fun logoutAccount( activity: Activity)

    fun openUploadDialog( activity: FragmentActivity, supportCreateFolder: Boolean, currentFile: CloudFile?)

    fun getBackupInProgressPhoto(): LiveData<kotlin.Pair<Long, String>>?

    fun openUploadVideo( activity: FragmentActivity, isDark: Boolean): Boolean?

    fun openUnzipActivity(activity: FragmentActivity, cloudFile: CloudFile, serverPath: String)

    fun buildResultDialog( activity: Activity, contentText: String?, subContentText: String?,
        isSubContentBullet: Boolean,
        bottomText: String?,
        imageResId: Int,
        showIvCancel: Boolean,
        onOkClick: () -> Unit,
        onCancelClick: () -> Unit): Dialog?

    fun isPermissionGroupPermission( activity: Activity?): Boolean?

    fun openBtDownloadActivity( context: Activity, uriRubikParameter: Uri)

    /**
     * The remote variant takes a file name and remotePath in place of the Uri used by
     * openBtDownloadActivity.
     */
    fun openBtDownloadActivityRemote( context: Activity, fileName: String, remotePath: String,
        isFromShareResource: Boolean)

    /**
     * selectedItemPositions is a HashSet<Int>? of positions, separate from the single start
     * position.
     */
    fun openImagePreviewActivity3( activity: Activity?, params: PreviewBeanLoaderParams?,
        forShare: Boolean,
        selectedItemPositions: HashSet<Int>?,
        requestCodeRubikParameter: Int,
        position: Int,
        extras: ImagePreviewExtras?)

    fun openNormalMedia( context: Context, cloudFiles: List<CloudFile>)

    fun openUploadPhoto( activity: FragmentActivity): Boolean?

    fun resolveRouter( context: Context, url: String): Boolean?

    fun shareOpenWrapPage( shareLink: String, activity: Activity, from: String): Boolean?

    fun showDialogFragmentBuilderDialog( activity: FragmentActivity, dialogLayoutRes: Int, confirmRes: Int,
        confirmClick: () -> Unit,
        tag: String)

    /**
     * The failure notice takes an optional FileManagerBroadcastBean, while showFileManagerSuccess
     * takes a taskType Int.
     */
    fun showFileManagerFailed( context: Context?, title: String?, content: String?,
        bean: FileManagerBroadcastBean?)

    fun showFileManagerSuccess( context: Context?, title: String?, taskType: Int)

    fun showOfflineUploadDialog( context: FragmentActivity, destDirectory: String)

    fun showRadarActivity( context: Context)

    /**
     * No Context is passed; onSaveFile receives the chosen CloudFile and a Boolean, and
     * rubikReceiveResult0 receives the DialogFragment.
     */
    fun showShareResourceSave( showSaveLocal: Boolean, onSaveFile: (CloudFile, Boolean) -> Unit,
        rubikReceiveResult0: (DialogFragment) -> Unit)

    fun showWhatsAppStatusActivity( context: Context, url: String)

    /**
     * tabTag may be null here, while switchMainTab always requires one.
     */
    fun switchMainAction( context: Context, tabTag: String?, action: String?)

    fun switchMainTab( context: Context, tabTag: String)
}
