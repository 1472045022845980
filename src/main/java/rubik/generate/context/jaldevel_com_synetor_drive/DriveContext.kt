/*
 * Exposes the drive module's operations as static calls that find an implementation at run time
 * and forward to it. The nested Uris object holds route strings, each made by appending a path to
 * URI. The companion's rubikRouteAction getter asks RouteRegistry for the object aggregated under
 * URI, casts it to DriveRouteActions, and throws RContextNotFoundException when nothing fitting
 * comes back. Every companion method except touch reads that getter once, passes its own arguments
 * on in the same order, and returns the delegate's result unchanged when there is one. Toucher and
 * touch wrap a TouchBinder binding keyed by the same URI, so all three parts share one authority
 * string.
 */
package rubik.generate.context.jaldevel_com_synetor_drive

import android.app.Activity
import app.route.touch.TouchBinder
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
import app.route.registry.RouteRegistry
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
import com.lanbevo.router.exception.RContextNotFoundException

@Keep
@ModelMarker
class DriveContext {

    /**
     * Each entry is a const string, so Kotlin inlines its value at every use site. A caller
     * compiled against an older value keeps that value until it is rebuilt.
     */
    @Keep
    @ModelMarker
    object Uris {
        const val HAS_STORAGE_PERMISSION = "$URI/has/storage/permission"
        const val REQUEST_PERMISSION_STORAGE = "$URI/request/permission/storage"
        const val REQUEST_STORAGE_MANAGER_PERMISSIONS = "$URI/request/storage/manager/permissions"
        const val REQUEST_STORAGE_PERMISSIONS = "$URI/request/storage/permissions"
        const val HAS_PERMISSION = "$URI/has/permission"
        const val IGNORE_NEXT_ONE_AD = "$URI/ignore/next/one/ad"
        const val SHOW_PERMISSION_NOTIFY = "$URI/show/permission/notify"
        /**
         * The last segment joins words with an underscore, while the entries above split them with
         * slashes. A constant's name does not predict its spelling, so copy the value exactly.
         */
        const val PLAY_MEDIA_FILE = "$URI/play_media_file"
        const val GET_OFFLINE_DOWNLOAD_NUM = "$URI/get/offline/download/num"
        const val GET_OFFLINE_DOWNLOAD_COMPLETE = "$URI/get/offline/download/complete"
        const val SHOW_FILE_MANAGER_ONGOING_NOTIFY = "$URI/show/file_manager_ongoing_notify"
        const val SHOW_FILE_MANAGER_SUCCESS = "$URI/show/file_manager_success"
        const val SHOW_FILE_MANAGER_FAILED = "$URI/show/file_manager_failed"
        const val CLEAR_FILE_MANAGER_NOTIFICATION = "$URI/clear/file_manager_notification"
        const val START_FILE_MANAGER_PROGRESS_ACTIVITY = "$URI/start/file/manager/progress/activity"
        const val ON_ACTIVITY_RESULT = "$URI/on/activity/result"
        const val ON_COPY_BUTTON_CLICK = "$URI/on/copy/button/click"
        const val ON_MOVE_BUTTON_CLICK = "$URI/on/move/button/click"
        const val OPEN_ACTIVITY_WITH_FILES = "$URI/open/activity_with_files"
        const val OPEN_DIR_ACTIVITY_BY_TARGET_FILE = "$URI/open/dir/activity/by/target/file"
        const val OPEN_FILE = "$URI/open/file"
        const val LOGOUT_ACCOUNT = "$URI/logout/account"
        const val OPEN_NAVIGATE = "$URI/open/navigate"
        const val SET_DAYORNIGHTMODE_FOR_DIALOG = "$URI/set/dayornightmode/for/dialog"
        const val OPEN_SELECTOR_FOLDER = "$URI/open/selector/folder"
        const val SHARE_OPEN_WRAP_PAGE = "$URI/share/openWrapPage"
        const val SHARE_OPEN_MULTI_LINK_WRAP_PAGE = "$URI/share/openMultiLinkWrapPage"
        const val OPEN_TIMELINE_PHOTO_PREVIEW = "$URI/open/timeline/photo_preview"
        const val OPEN_UPLOAD_DIALOG = "$URI/open/upload/dialog"
        const val GET_BACKUP_IN_PROGRESS_PHOTO = "$URI/get/backup/in_progress/photo"
        const val GET_BACKUP_IN_PROGRESS_VIDEO = "$URI/get/backup/in_progress/video"
        const val OPEN_OFF_LINE_VIDEO_PLAY = "$URI/open/off_line_video_play" // 离线下载播放
        const val OPEN_WAP_MEDIA = "$URI/open/wap/media" // 打开分享播放
        const val OPEN_YOUTUBE_LINK_PAGE = "$URI/open/youtube_link_page"
        const val OPEN_LOCAL_VIDEO = "$URI/open/local/video" // 打开本地视频播放
        const val OPEN_NORMAL_MEDIA = "$URI/open/normal/media" // 打开普通视频播放
        const val OPEN_LOCAL_MEDIA_TP = "$URI/open/local/media_tp"
        const val OPEN_LOCAL_MEDIA = "$URI/open/local/media"
        const val CREATE_UPLOAD_TASK_MANAGER = "$URI/create/upload_task_manager"
        const val CREATE_DOWNLOAD_MANAGER = "$URI/create/download_manager"
        const val START_USER_AGREEMENT_ACTIVITY = "$URI/start/user_agreement_activity"
        const val START_AUTOMATIC_PAYMENT_AGREEMENT_ACTIVITY = "$URI/start/automatic/payment_agreement_activity"
        const val SHOW_PRIVACY_POLICY = "$URI/show/privacy_policy"
        const val HAS_SHOW_SAVE_FILE_GUIDE = "$URI/has/show/save/file/guide"
        const val GO_SAFE_BOX = "$URI/go/safe_box"
        const val OPEN_UPLOAD_FILE = "$URI/open/upload/file"
        const val OPEN_UPLOAD_PHOTO = "$URI/open/upload/photo"
        const val OPEN_UPLOAD_VIDEO = "$URI/open/upload/video"
        const val OPEN_DIR_ACTIVITY_FOR_RESULT = "$URI/open/dir_activity_for_result"
        const val SHOW_RADAR_ACTIVITY = "$URI/show/radar_activity"
        const val IS_PERMISSION_GROUP_PERMISSION = "$URI/is/permission_group_permission"
        const val SHOW_WIFI_DIALOG = "$URI/show/wifi_dialog"
        const val START_BACKUP_SETTING_ACTIVITY_FROM_TIMELINE = "$URI/start/backup/setting_activity_from_timeline"
        const val OPEN_MEDIA_FROM_VIDEO_SERVICE = "$URI/open/media/from_video_service"
        const val ADD_OFFLINE_DOWNLOAD_TASK = "$URI/add/offline_download_task"
        const val SHOW_USER_GUIDE = "$URI/show/user/guide"
        const val CHECK_EXTERNAL_STORAGE = "$URI/check/external/storage"
        const val DISPLAY_AVATAR_DECORATION = "$URI/display/avatar/decoration"
        /**
         * The value is one string that is only wrapped across two source lines. It expands to URI
         * + "/request/external/storage/manager/permission".
         */
        const val REQUEST_EXTERNAL_STORAGE_MANAGER_PERMISSION =
                "$URI/request/external/storage/manager/permission"
        const val BUILD_RESULT_DIALOG = "$URI/build/result/dialog"
        const val BUILD_REQUEST_DIALOG_TYPE_CAM = "$URI/build/request/dialog/type/cam"
        const val SHOW_SELECT_SHARE_FILE = "$URI/show/select/share_file"
        const val CREATE_UPLOAD_TOAST_MAKER = "$URI/create/upload/toast_maker"
        const val STATISTIC_RECEIVE_BROADCAST = "$URI/statistic/receive/broadcast"
        const val BUILD_REQUEST_DIALOG_NORMAL = "$URI/build/request/dialog/normal"
        const val OPEN_UNZIP_ACTIVITY = "$URI/open/unzip/activity"
        const val UPLOAD_REQUEST_PERMISSIONS = "$URI/upload/request/permissions"
        const val UPLOAD_GRANTED_PERMISSIONS = "$URI/upload/granted/permissions"
        const val REPORT_FEEDBACKMONITOR_UPLOAD_ERROR = "$URI/report/feedbackmonitor/upload/error"
        const val REPORT_FEEDBACKMONITOR_UPLOAD_LOG = "$URI/report/feedbackmonitor/upload/log"
        const val REPORT_FEEDBACKMONITOR_DOWNLOAD_ERROR = "$URI/report/feedbackmonitor/download/error"
        const val REPORT_FEEDBACKMONITOR_DOWNLOAD_LOG = "$URI/report/feedbackmonitor/download/log"
        const val OPEN_SAFETY_DES_ACTIVITY = "$URI/open/safety/des/activity"
        const val OPEN_IMAGE_PREVIEW_ACTIVITY_FOR_RESULT = "$URI/open/image_preview_activity_for_result"
        const val START_BACKUP_VIDEO = "$URI/start/backup/video"
        const val START_BACKUP_PHOTO = "$URI/start/backup/photo"
        const val OPEN_POWER_PLAN_DIALOG = "$URI/open/power/plan/dialog"
        const val OPEN_AUTO_BACKUP = "$URI/open/auto/backup"
        const val RESOLVE_ROUTER = "$URI/resolve/router"
        const val OPEN_ROUTER = "$URI/open/router"
        const val ROUTER_MANAGER_PROXY_BY_URL = "$URI/router/manager/proxy/by/url"
        const val SHOW_BACKUP_FILE_LIST_GUIDE = "$URI/show/backup/file_list_guide"
        const val GUIDE_UPDATE_COUNT = "$URI/guide/update_count"
        const val GUIDE_FILE_LIST_BACKUP = "$URI/guide/file_list_backup"
        const val GUIDE_WIDGET = "$URI/guide/widget"
        const val ENABLE_HOME_DRAWER = "$URI/enable/home/drawer"
        const val OPEN_HOME_DRAWER = "$URI/open/home/drawer"
        const val SHOW_OFFLINE_UPLOAD_DIALOG = "$URI/show/offline_upload_dialog"
        /**
         * "${URI}" and "$URI" produce the same text. Here the suffix is a single segment,
         * "get_transfer_list_tab_intent", with no slash after "get".
         */
        const val GET_TRANSFER_LIST_TAB_INTENT = "${URI}/get_transfer_list_tab_intent"
        const val OPEN_TRANSFER_LIST_TAB_ACTIVITY = "${URI}/open/transfer/list_tab_activity"
        const val START_ACTIVITY_COMMON_WEBVIEW = "${URI}/start/activity/common_webView"
        const val START_ACTIVITY_CHAIN_INFO2 = "${URI}/start/activity/chain_info2"
        const val START_ACTIVITY_CHAIN_INFO = "${URI}/start/activity/chain_info"
        const val LOAD_SAFE_FILES = "${URI}/load/safe/files"
        /**
         * The numeric suffixes 1 to 3 match the same-numbered openImagePreviewActivity methods in
         * the companion.
         */
        const val OPEN_IMAGE_PREVIEW_ACTIVITY1 = "${URI}/open/image_preview_activity1"
        const val OPEN_IMAGE_PREVIEW_ACTIVITY2 = "${URI}/open/image_preview_activity2"
        const val OPEN_IMAGE_PREVIEW_ACTIVITY3 = "${URI}/open/image_preview_activity3"
        const val OPEN_PHOTO_PREVIEW = "${URI}/open/photo_preview"
        const val OPEN_RECYCLE_BIN_IMAGE_PREVIEW_ACTIVITY = "${URI}/open/recycle_bin/image_preview_activity"
        const val SWITCH_MAIN_TAB = "${URI}/switch/main/tab"
        const val SWITCH_MAIN_ACTION = "${URI}/switch/main/action"
        const val OPEN_BT_DOWNLOAD_ACTIVITY = "${URI}/open/bt/download/activity"
        const val OPEN_BT_DOWNLOAD_ACTIVITY_REMOTE = "${URI}/open/bt/download/activity/remote"
        const val SHOW_MAIN_ACTIVITY_TABS = "${URI}/show/main/activity_tabs"
        const val SHOW_WHATS_APP_STATUS_ACTIVITY = "${URI}/show/whats_app_status_activity"
        /**
         * The capital L in "beanLoader" is part of the value. Matching on this string must keep
         * that case.
         */
        const val BASE_IMAGE_PREVIEW_BEANLOADER_MAX_OFFSET = "${URI}/base_image_preview_beanLoader/max_offset"
        const val OPEN_USER_TUTORIAL = "${URI}/open/user/tutorial"
        const val SHOW_DIALOG_FRAGMENT_BUILDER_DIALOG = "${URI}/show/dialog/fragment/builder/dialog"
        const val SHOW_ENCOURAGE_FRAGMENT = "${URI}/show/encourage/fragment"
        const val SHOW_SHARE_RESOURCE_SAVE = "${URI}/show/share/resource/save"
        const val START_ACTIVITY_FEEDBACK_QUESTION_TYPE = "${URI}/start/activity/feedback_question_type"
        const val START_ACTIVITY_SAFE_BOX = "${URI}/start/activity/safe_box"
        const val START_TRANSFER_LIST_TAB_UPLOAD_ACTIVITY = "${URI}/start/transfer_list_tab_upload_activity"
        const val UPLOAD_FILE = "${URI}/upload/file"
    }


    /**
     * Construction is what binds: the constructor passes action to TouchBinder together with URI,
     * and the returned holder is what miss later uses. A Toucher does not use rubikRouteAction.
     */
    @Keep
    @ModelMarker
    class Toucher(action: () -> Unit) {
        /**
         * Evaluated once per instance, when the object is constructed. The holder is private and
         * read only by miss.
         */
        private val holder = TouchBinder.bind(URI, action)

        /**
         * Hands a second action to the same holder that the constructor's binding returned.
         * Nothing limits how many times this is called, and each call forwards again.
         */
        fun miss(action: () -> Unit) {
            holder.miss(action)
        }
    }


    @Keep
    @ModelMarker
    companion object {

        /**
         * This must stay const: the Uris entries are const too, and a const initializer may only
         * use compile-time constants.
         */
        const val URI = "jaldevel://com.synetor.drive"

        /**
         * This is a getter, not a stored value, so each access repeats the registry lookup and
         * nothing is cached here. "as?" turns a wrong type into null, and the elvis operator then
         * throws RContextNotFoundException carrying URI. A DriveRouteActions implementation must
         * be registered under URI before any method below runs. None of the methods catch the
         * exception, so it reaches their callers.
         */
        private val rubikRouteAction: DriveRouteActions
            get() = RouteRegistry.createAggregatable(URI)
                    as? DriveRouteActions
                ?: throw RContextNotFoundException(URI)

        /**
         * The uri list and target dirPath are forwarded as given. An empty list is not checked
         * here and goes to the delegate as is.
         */
        @JvmStatic
        fun uploadFile(
            activity: FragmentActivity,
            uris: List<Uri>,
            dirPath: String
        ) {
            rubikRouteAction.uploadFile(
                activity,
                uris,
                dirPath
            )
        }

        /**
         * The method neither reads nor closes the cursor; it hands back whatever Cursor the
         * delegate returns, including null.
         */
        @JvmStatic
        fun getOfflineDownloadNum(context: Context): Cursor? {
            return rubikRouteAction.getOfflineDownloadNum(
                context
            )
        }

        @JvmStatic
        fun enableHomeDrawer(fragment: Fragment, enable: Boolean) {
            rubikRouteAction.enableHomeDrawer(
                fragment,
                enable
            )
        }

        /**
         * The parameter named context is a FragmentActivity, and it is forwarded under that name.
         */
        @JvmStatic
        fun showOfflineUploadDialog(
            context: FragmentActivity,
            destDirectory: String
        ) {
            rubikRouteAction.showOfflineUploadDialog(
                context,
                destDirectory
            )
        }

        /**
         * Of the seven arguments, only originUrl may be null. The LiveData result is nullable, so
         * a caller must check it before observing.
         */
        @JvmStatic
        fun addOfflineDownloadTask(
            activity: BaseActivity,
            url: String,
            pathRubikParameter: String,
            fileName: String,
            from: String,
            mimeType: Int,
            originUrl: String?
        ): LiveData<Int>? {
            return rubikRouteAction.addOfflineDownloadTask(
                activity,
                url,
                pathRubikParameter,
                fileName,
                from,
                mimeType,
                originUrl
            )
        }

        /**
         * Returns the delegate's Intent without starting it. A null context is passed through
         * unchanged.
         */
        @JvmStatic
        fun getTransferListTabIntent(context: Context?): Intent? {
            return rubikRouteAction.getTransferListTabIntent(context)
        }

        /**
         * Every reference argument may be null and is forwarded without checks. The method returns
         * Unit, so any result of the opened screen does not come back through this call.
         */
        @JvmStatic
        fun openImagePreviewActivityForResult(
            context: Activity?,
            params: PreviewBeanLoaderParams?,
            previewFiles: ArrayList<CloudFile>?,
            requestCodeRubikParameter: Int,
            extras: ImagePreviewExtras?
        ) {
            rubikRouteAction.openImagePreviewActivityForResult(
                context,
                params,
                previewFiles,
                requestCodeRubikParameter,
                extras
            )
        }

        /**
         * Boolean? carries three outcomes: true, false and null. Callers that treat null as false
         * merge two different delegate answers.
         */
        @JvmStatic
        fun checkExternalStorage(activity: Activity): Boolean? {
            return rubikRouteAction.checkExternalStorage(
                activity
            )
        }

        @JvmStatic
        fun openUnzipActivity(
            activity: FragmentActivity,
            cloudFile: CloudFile,
            serverPath: String
        ) {
            rubikRouteAction.openUnzipActivity(
                activity,
                cloudFile,
                serverPath
            )
        }

        @JvmStatic
        fun startAutomaticPaymentAgreementActivity(context: Context) {
            rubikRouteAction.startAutomaticPaymentAgreementActivity(
                context
            )
        }

        /**
         * activity may be null, but owner and the ImageView may not, so Kotlin callers cannot pass
         * a null view here.
         */
        @JvmStatic
        fun displayAvatarDecoration(
            activity: FragmentActivity?,
            owner: LifecycleOwner,
            ivDecoration: ImageView
        ) {
            rubikRouteAction.displayAvatarDecoration(
                activity,
                owner,
                ivDecoration
            )
        }

        /**
         * count is forwarded unchecked; zero and negative values reach the delegate unchanged.
         */
        @JvmStatic
        fun createUploadToastMaker(count: Int): IUploadFilterable? {
            return rubikRouteAction.createUploadToastMaker(
                count
            )
        }

        @JvmStatic
        fun guideFileListBackup(
            activity: BaseActivity,
            isClose: Boolean,
            openBackupType: Int
        ): Boolean? {
            return rubikRouteAction.guideFileListBackup(
                activity,
                isClose,
                openBackupType
            )
        }

        /**
         * Both strings may be null. This facade keeps no reference to the returned manager, so the
         * caller owns whatever comes back.
         */
        @JvmStatic
        fun createUploadTaskManager(
            bduss: String?,
            uid: String?
        ): IUploadTaskManager? {
            return rubikRouteAction.createUploadTaskManager(
                bduss,
                uid
            )
        }

        /**
         * confirmClick is handed over and never invoked here; when it runs is up to the delegate.
         */
        @JvmStatic
        fun showDialogFragmentBuilderDialog(
            activity: FragmentActivity,
            dialogLayoutRes: Int,
            confirmRes: Int,
            confirmClick: () -> Unit,
            tag: String
        ) {
            rubikRouteAction.showDialogFragmentBuilderDialog(
                activity,
                dialogLayoutRes,
                confirmRes,
                confirmClick,
                tag
            )
        }

        /**
         * The permissions array is forwarded as is. A null result differs from false, and both
         * come straight from the delegate.
         */
        @JvmStatic
        fun hasPermission(
            activity: FragmentActivity,
            permissions: Array<String>
        ): Boolean? {
            return rubikRouteAction.hasPermission(
                activity,
                permissions
            )
        }

        /**
         * errorNo is required but errMsg may be null. The upload variant below has the same shape.
         */
        @JvmStatic
        fun reportFeedbackmonitorDownloadError(
            errorNo: Int,
            errMsg: String?
        ) {
            rubikRouteAction.reportFeedbackmonitorDownloadError(
                errorNo,
                errMsg
            )
        }

        /**
         * type is an Int forwarded without a range check.
         */
        @JvmStatic
        fun showPermissionNotify(context: Context, type: Int) {
            rubikRouteAction.showPermissionNotify(
                context,
                type
            )
        }

        /**
         * shareLink comes first and activity second, unlike most methods here, which take the
         * context first. Keep this order when calling.
         */
        @JvmStatic
        fun shareOpenWrapPage(
            shareLink: String,
            activity: Activity,
            from: String
        ): Boolean? {
            return rubikRouteAction.shareOpenWrapPage(
                shareLink,
                activity,
                from
            )
        }

        @JvmStatic
        fun showWhatsAppStatusActivity(
            context: Context,
            url: String
        ) {
            rubikRouteAction.showWhatsAppStatusActivity(
                context,
                url
            )
        }

        /**
         * Same shape as reportFeedbackmonitorDownloadError, but it reaches a different delegate
         * method.
         */
        @JvmStatic
        fun reportFeedbackmonitorUploadError(
            errorNo: Int,
            errMsg: String?
        ) {
            rubikRouteAction.reportFeedbackmonitorUploadError(
                errorNo,
                errMsg
            )
        }

        /**
         * The query-style arguments (projection, selection, selectionArgs, sort) are all non-null
         * here. In playMediaFile they are all nullable.
         */
        @JvmStatic
        fun openMediaFromVideoService(
            context: Context,
            file: CloudFile,
            uriRubikParameter: Uri,
            projection: Array<String>,
            selection: String,
            selectionArgs: Array<String>,
            sort: String,
            defaultPath: String
        ) {
            rubikRouteAction.openMediaFromVideoService(
                context,
                file,
                uriRubikParameter,
                projection,
                selection,
                selectionArgs,
                sort,
                defaultPath
            )
        }

        /**
         * Does not read rubikRouteAction, so it does not depend on a DriveRouteActions
         * registration. The binding is made as the Toucher is constructed.
         */
        @JvmStatic
        fun touch(action: () -> Unit): Toucher {
            return Toucher(
                action
            )
        }

        /**
         * The ArrayList object is passed on without a copy.
         */
        @JvmStatic
        fun onCopyButtonClick(
            activity: FragmentActivity,
            cloudFiles: ArrayList<CloudFile>
        ) {
            rubikRouteAction.onCopyButtonClick(
                activity,
                cloudFiles
            )
        }

        @JvmStatic
        fun hasShowSaveFileGuide(
            activity: BaseActivity,
            errorCode: Int
        ): Boolean? {
            return rubikRouteAction.hasShowSaveFileGuide(
                activity,
                errorCode
            )
        }

        /**
         * Both activity and dest may be null; the request code is forwarded unchanged.
         */
        @JvmStatic
        fun openDirActivityForResult(
            activity: Activity?,
            dest: CloudFile?,
            requestCodeRubikParameter: Int
        ) {
            rubikRouteAction.openDirActivityForResult(
                activity,
                dest,
                requestCodeRubikParameter
            )
        }

        /**
         * Nine positional arguments, several of them String? next to each other, so a swapped
         * string still compiles. The facade returns the Dialog without showing it.
         */
        @JvmStatic
        fun buildRequestDialogNormal(
            activity: Activity,
            cancelText: String?,
            contentText: String?,
            subContentText: String?,
            isSubContentBullet: Boolean,
            bottomText: String?,
            imageResId: Int,
            showIvCancel: Boolean,
            onOkClick: () -> Unit
        ): Dialog? {
            return rubikRouteAction.buildRequestDialogNormal(
                activity,
                cancelText,
                contentText,
                subContentText,
                isSubContentBullet,
                bottomText,
                imageResId,
                showIvCancel,
                onOkClick
            )
        }

        /**
         * radius is a Float and is forwarded as given.
         */
        @JvmStatic
        fun setDayornightmodeForDialog(
            dialog: Dialog,
            radius: Float
        ) {
            rubikRouteAction.setDayornightmodeForDialog(
                dialog,
                radius
            )
        }

        /**
         * Unlike shareOpenWrapPage, this takes a list of links, adds extraParams, and returns
         * nothing.
         */
        @JvmStatic
        fun shareOpenMultiLinkWrapPage(
            shareLink: List<String>,
            activity: Activity,
            from: String,
            extraParams: String
        ) {
            rubikRouteAction.shareOpenMultiLinkWrapPage(
                shareLink,
                activity,
                from,
                extraParams
            )
        }

        /**
         * A null array is allowed and forwarded.
         */
        @JvmStatic
        fun uploadGrantedPermissions(permissions: Array<String>?) {
            rubikRouteAction.uploadGrantedPermissions(
                permissions
            )
        }

        /**
         * Has the same signature as openLocalMedia but reaches a different delegate method, so the
         * compiler will not catch a mix-up between the two.
         */
        @JvmStatic
        fun openLocalMediaTp(
            context: FragmentActivity,
            pathRubikParameter: String
        ) {
            rubikRouteAction.openLocalMediaTp(
                context,
                pathRubikParameter
            )
        }

        @JvmStatic
        fun clearFileManagerNotification(context: Context?) {
            rubikRouteAction.clearFileManagerNotification(
                context
            )
        }

        /**
         * The same nullable-array contract as uploadGrantedPermissions.
         */
        @JvmStatic
        fun uploadRequestPermissions(permissions: Array<String>?) {
            rubikRouteAction.uploadRequestPermissions(
                permissions
            )
        }

        @JvmStatic
        fun isPermissionGroupPermission(activity: Activity?): Boolean? {
            return rubikRouteAction.isPermissionGroupPermission(
                activity
            )
        }

        @JvmStatic
        fun openUserTutorial(activity: FragmentActivity) {
            rubikRouteAction.openUserTutorial(activity)
        }

        /**
         * style sits between activity and the file list; the list is forwarded by reference, like
         * in onCopyButtonClick.
         */
        @JvmStatic
        fun onMoveButtonClick(
            activity: FragmentActivity,
            style: Int,
            cloudFiles: ArrayList<CloudFile>,
            filePath: String
        ) {
            rubikRouteAction.onMoveButtonClick(
                activity,
                style,
                cloudFiles,
                filePath
            )
        }

        /**
         * Four similarly named storage-permission methods exist here (this one,
         * requestStorageManagerPermissions, requestExternalStorageManagerPermission and
         * requestPermissionStorage). Each reaches a different delegate method, and only this one
         * takes a plain Activity.
         */
        @JvmStatic
        fun requestStoragePermissions(activity: Activity): Boolean? {
            return rubikRouteAction.requestStoragePermissions(
                activity
            )
        }

        /**
         * from may be null while context and url may not.
         */
        @JvmStatic
        fun routerManagerProxyByUrl(
            context: Context,
            url: String,
            from: String?
        ) {
            rubikRouteAction.routerManagerProxyByUrl(
                context,
                url,
                from
            )
        }

        /**
         * Differs from openBtDownloadActivity: it takes a file name and remote path as strings
         * instead of a Uri.
         */
        @JvmStatic
        fun openBtDownloadActivityRemote(
            context: Activity,
            fileName: String,
            remotePath: String,
            isFromShareResource: Boolean
        ) {
            rubikRouteAction.openBtDownloadActivityRemote(
                context,
                fileName,
                remotePath,
                isFromShareResource
            )
        }

        /**
         * Returns the delegate's Boolean?, while openRouter with the same arguments returns
         * nothing.
         */
        @JvmStatic
        fun resolveRouter(context: Context, url: String): Boolean? {
            return rubikRouteAction.resolveRouter(
                context,
                url
            )
        }

        @JvmStatic
        fun hasStoragePermission(activity: FragmentActivity): Boolean? {
            return rubikRouteAction.hasStoragePermission(
                activity
            )
        }

        @JvmStatic
        fun showPrivacyPolicy(context: Context, privacy: Boolean) {
            rubikRouteAction.showPrivacyPolicy(
                context,
                privacy
            )
        }

        @JvmStatic
        fun guideWidget(activity: FragmentActivity) {
            rubikRouteAction.guideWidget(activity)
        }

        /**
         * action is forwarded as a plain string.
         */
        @JvmStatic
        fun statisticReceiveBroadcast(action: String) {
            rubikRouteAction.statisticReceiveBroadcast(
                action
            )
        }

        @JvmStatic
        fun openYoutubeLinkPage(activity: Activity) {
            rubikRouteAction.openYoutubeLinkPage(activity)
        }

        /**
         * openUploadFile, openUploadPhoto and openUploadVideo each return Boolean?, and only the
         * video variant takes an extra flag.
         */
        @JvmStatic
        fun openUploadFile(activity: FragmentActivity): Boolean? {
            return rubikRouteAction.openUploadFile(activity)
        }

        /**
         * Takes no arguments but still does a registry lookup, so it can throw
         * RContextNotFoundException like the rest. The Int result may be null.
         */
        @JvmStatic
        fun baseImagePreviewBeanLoaderMaxOffset(): Int? {
            return rubikRouteAction.baseImagePreviewBeanLoaderMaxOffset()
        }

        /**
         * Like getOfflineDownloadNum, the returned cursor is neither read nor closed here.
         */
        @JvmStatic
        fun getOfflineDownloadComplete(context: Context): Cursor? {
            return rubikRouteAction.getOfflineDownloadComplete(
                context
            )
        }

        @JvmStatic
        fun openSafetyDesActivity(context: FragmentActivity) {
            rubikRouteAction.openSafetyDesActivity(context)
        }

        @JvmStatic
        fun guideUpdateCount() {
            rubikRouteAction.guideUpdateCount()
        }

        /**
         * Written as kotlin.Pair because android.util.Pair is imported under the short name. The
         * first value is a Long and the second a String.
         */
        @JvmStatic
        fun getBackupInProgressPhoto(): LiveData<kotlin.Pair<Long, String>>? {
            return rubikRouteAction.getBackupInProgressPhoto()
        }

        /**
         * Eleven positional arguments, most of them strings; uk, shareId and fsId are non-null and
         * the rest of the strings nullable. A swapped pair of same-typed arguments still compiles.
         */
        @JvmStatic
        fun openWapMedia(
            context: FragmentActivity,
            serverPath: String?,
            dlink: String?,
            uk: String,
            shareId: String,
            fileName: String?,
            albumId: String?,
            fsId: String,
            size: Long,
            seKey: String?,
            md5: String?
        ) {
            rubikRouteAction.openWapMedia(
                context,
                serverPath,
                dlink,
                uk,
                shareId,
                fileName,
                albumId,
                fsId,
                size,
                seKey,
                md5
            )
        }

        @JvmStatic
        fun startTransferListTabUploadActivity(activity: Activity?) {
            rubikRouteAction.startTransferListTabUploadActivity(
                activity
            )
        }

        @JvmStatic
        fun showSelectShareFile(context: Context) {
            rubikRouteAction.showSelectShareFile(context)
        }

        /**
         * dismissCallback may be null; rubikReceiveResult0 is required. Neither is called here.
         */
        @JvmStatic
        fun showEncourageFragment(
            context: Context,
            dismissCallback: ((DialogFragment) -> Unit)?,
            rubikReceiveResult0: (Boolean) -> Unit
        ) {
            rubikRouteAction.showEncourageFragment(
                context,
                dismissCallback,
                rubikReceiveResult0
            )
        }

        /**
         * Takes a Uri rather than the file name and path strings that openBtDownloadActivityRemote
         * takes.
         */
        @JvmStatic
        fun openBtDownloadActivity(
            context: Activity,
            uriRubikParameter: Uri
        ) {
            rubikRouteAction.openBtDownloadActivity(
                context,
                uriRubikParameter
            )
        }

        /**
         * Same result shape as getBackupInProgressPhoto, with a kotlin.Pair of Long and String.
         */
        @JvmStatic
        fun getBackupInProgressVideo(): LiveData<kotlin.Pair<Long, String>>? {
            return rubikRouteAction.getBackupInProgressVideo()
        }

        /**
         * from may be null; the other three arguments are required.
         */
        @JvmStatic
        fun openFile(
            context: FragmentActivity,
            owner: LifecycleOwner,
            cloudFile: CloudFile,
            from: String?
        ) {
            rubikRouteAction.openFile(
                context,
                owner,
                cloudFile,
                from
            )
        }

        /**
         * The only storage-permission method here that takes a request code, and it returns
         * nothing.
         */
        @JvmStatic
        fun requestExternalStorageManagerPermission(
            activity: FragmentActivity,
            requestCodeRubikParameter: Int
        ) {
            rubikRouteAction.requestExternalStorageManagerPermission(
                activity,
                requestCodeRubikParameter
            )
        }

        /**
         * Takes a FragmentActivity, whereas requestStoragePermissions takes a plain Activity.
         */
        @JvmStatic
        fun requestStorageManagerPermissions(activity: FragmentActivity): Boolean? {
            return rubikRouteAction.requestStorageManagerPermissions(
                activity
            )
        }

        @JvmStatic
        fun openNavigate(context: Context) {
            rubikRouteAction.openNavigate(context)
        }

        /**
         * Returns Unit; use resolveRouter when the delegate's Boolean? answer is needed.
         */
        @JvmStatic
        fun openRouter(context: Context, url: String) {
            rubikRouteAction.openRouter(
                context,
                url
            )
        }

        /**
         * All arguments are non-null here; openImagePreviewActivity1 takes similar ones as
         * nullable.
         */
        @JvmStatic
        fun openPhotoPreview(
            context: Activity,
            params: PreviewBeanLoaderParams,
            previewFiles: ArrayList<CloudFile>
        ) {
            rubikRouteAction.openPhotoPreview(
                context,
                params,
                previewFiles
            )
        }

        @JvmStatic
        fun openHomeDrawer(fragment: Fragment) {
            rubikRouteAction.openHomeDrawer(fragment)
        }

        @JvmStatic
        fun openUploadPhoto(activity: FragmentActivity): Boolean? {
            return rubikRouteAction.openUploadPhoto(activity)
        }

        /**
         * Despite the similar name, this reaches a different delegate method from
         * requestStoragePermissions.
         */
        @JvmStatic
        fun requestPermissionStorage(context: FragmentActivity): Boolean? {
            return rubikRouteAction.requestPermissionStorage(
                context
            )
        }

        /**
         * No Context is taken. Every argument is nullable and forwarded in order; only mediaType
         * is required.
         */
        @JvmStatic
        fun playMediaFile(
            mediaType: Int,
            uriRubikParameter: Uri?,
            projection: Array<String>?,
            selection: String?,
            selectionArgs: Array<String>?,
            sort: String?,
            item: CloudFile?,
            serverPath: String?
        ) {
            rubikRouteAction.playMediaFile(
                mediaType,
                uriRubikParameter,
                projection,
                selection,
                selectionArgs,
                sort,
                item,
                serverPath
            )
        }

        /**
         * tabTag is non-null here, while switchMainAction accepts a null tabTag.
         */
        @JvmStatic
        fun switchMainTab(context: Context, tabTag: String) {
            rubikRouteAction.switchMainTab(
                context,
                tabTag
            )
        }

        /**
         * size is a Long and fromType an Int; both are forwarded unchecked.
         */
        @JvmStatic
        fun openOffLineVideoPlay(
            activity: Activity,
            serverPath: String,
            size: Long,
            fromType: Int
        ) {
            rubikRouteAction.openOffLineVideoPlay(
                activity,
                serverPath,
                size,
                fromType
            )
        }

        /**
         * Takes no Context; the listener and both flags are forwarded in order.
         */
        @JvmStatic
        fun showWifiDialog(
            hasTask: Boolean,
            dialogCtrListener: DialogCtrListener,
            isPersist: Boolean
        ) {
            rubikRouteAction.showWifiDialog(
                hasTask,
                dialogCtrListener,
                isPersist
            )
        }

        @JvmStatic
        fun ignoreNextOneAd() {
            rubikRouteAction.ignoreNextOneAd()
        }

        /**
         * mediaIndex is not checked against the size of localPathList here.
         */
        @JvmStatic
        fun openLocalVideo(
            context: FragmentActivity,
            localPathList: List<CloudFile>,
            sourceType: Int,
            mediaIndex: Int
        ) {
            rubikRouteAction.openLocalVideo(
                context,
                localPathList,
                sourceType,
                mediaIndex
            )
        }

        @JvmStatic
        fun openDirActivityByTargetFile(
            activity: Activity,
            targetFile: CloudFile
        ) {
            rubikRouteAction.openDirActivityByTargetFile(
                activity,
                targetFile
            )
        }

        @JvmStatic
        fun logoutAccount(activity: Activity) {
            rubikRouteAction.logoutAccount(activity)
        }

        @JvmStatic
        fun showUserGuide(fragment: Fragment) {
            rubikRouteAction.showUserGuide(fragment)
        }

        /**
         * All four arguments may be null. showFileManagerSuccess and showFileManagerOngoingNotify
         * follow the same nullable-context pattern.
         */
        @JvmStatic
        fun showFileManagerFailed(
            context: Context?,
            title: String?,
            content: String?,
            bean: FileManagerBroadcastBean?
        ) {
            rubikRouteAction.showFileManagerFailed(
                context,
                title,
                content,
                bean
            )
        }

        /**
         * position is not checked against the size of cloudFiles before forwarding.
         */
        @JvmStatic
        fun openTimelinePhotoPreview(
            context: Activity,
            cloudFiles: ArrayList<CloudFile>,
            position: Int
        ) {
            rubikRouteAction.openTimelinePhotoPreview(
                context,
                cloudFiles,
                position
            )
        }

        /**
         * startActivityChainInfo2 takes the same two arguments plus the link string.
         */
        @JvmStatic
        fun startActivityChainInfo(
            context: FragmentActivity,
            shareLinkId: Long
        ) {
            rubikRouteAction.startActivityChainInfo(
                context,
                shareLinkId
            )
        }

        /**
         * checkNetwork and appendLocale are adjacent Boolean arguments, so their order must be
         * kept at call sites.
         */
        @JvmStatic
        fun startActivityCommonWebView(
            context: Context,
            url: String,
            title: String?,
            fromPage: String?,
            checkNetwork: Boolean,
            appendLocale: Boolean
        ) {
            rubikRouteAction.startActivityCommonWebView(
                context,
                url,
                title,
                fromPage,
                checkNetwork,
                appendLocale
            )
        }

        /**
         * taskType is an Int forwarded without validation.
         */
        @JvmStatic
        fun showFileManagerSuccess(
            context: Context?,
            title: String?,
            taskType: Int
        ) {
            rubikRouteAction.showFileManagerSuccess(
                context,
                title,
                taskType
            )
        }

        /**
         * The ResultReceiver goes to the delegate; nothing here sends to it.
         */
        @JvmStatic
        fun loadSafeFiles(
            context: Context,
            directory: String,
            resultReceiver: ResultReceiver
        ) {
            rubikRouteAction.loadSafeFiles(
                context,
                directory,
                resultReceiver
            )
        }

        /**
         * Both callbacks are required and neither is invoked here.
         */
        @JvmStatic
        fun showShareResourceSave(
            showSaveLocal: Boolean,
            onSaveFile: (CloudFile, Boolean) -> Unit,
            rubikReceiveResult0: (DialogFragment) -> Unit
        ) {
            rubikRouteAction.showShareResourceSave(
                showSaveLocal,
                onSaveFile,
                rubikReceiveResult0
            )
        }

        /**
         * defaultPath is a CloudFile despite its name; dataKey is forwarded as given.
         */
        @JvmStatic
        fun openSelectorFolder(
            activity: FragmentActivity,
            defaultPath: CloudFile,
            requestCodeRubikParameter: Int,
            dataKey: String
        ) {
            rubikRouteAction.openSelectorFolder(
                activity,
                defaultPath,
                requestCodeRubikParameter,
                dataKey
            )
        }

        /**
         * selectedFiles and currentDir are the first arguments forwarded, followed by the standard
         * request code, result code and nullable Intent.
         */
        @JvmStatic
        fun onActivityResult(
            activity: FragmentActivity,
            selectedFiles: ArrayList<CloudFile>,
            currentDir: CloudFile,
            requestCodeRubikParameter: Int,
            resultCode: Int,
            data: Intent?
        ) {
            rubikRouteAction.onActivityResult(
                activity,
                selectedFiles,
                currentDir,
                requestCodeRubikParameter,
                resultCode,
                data
            )
        }

        /**
         * Compared with buildRequestDialogNormal, this has no cancelText but adds an onCancelClick
         * callback. The returned Dialog is not shown here.
         */
        @JvmStatic
        fun buildResultDialog(
            activity: Activity,
            contentText: String?,
            subContentText: String?,
            isSubContentBullet: Boolean,
            bottomText: String?,
            imageResId: Int,
            showIvCancel: Boolean,
            onOkClick: () -> Unit,
            onCancelClick: () -> Unit
        ): Dialog? {
            return rubikRouteAction.buildResultDialog(
                activity,
                contentText,
                subContentText,
                isSubContentBullet,
                bottomText,
                imageResId,
                showIvCancel,
                onOkClick,
                onCancelClick
            )
        }

        /**
         * Both tabTag and action may be null.
         */
        @JvmStatic
        fun switchMainAction(
            context: Context,
            tabTag: String?,
            action: String?
        ) {
            rubikRouteAction.switchMainAction(
                context,
                tabTag,
                action
            )
        }

        @JvmStatic
        fun showRadarActivity(context: Context) {
            rubikRouteAction.showRadarActivity(
                context
            )
        }

        @JvmStatic
        fun startBackupVideo(context: FragmentActivity) {
            rubikRouteAction.startBackupVideo(context)
        }

        /**
         * currentFile may be null; supportCreateFolder is forwarded unchanged.
         */
        @JvmStatic
        fun openUploadDialog(
            activity: FragmentActivity,
            supportCreateFolder: Boolean,
            currentFile: CloudFile?
        ) {
            rubikRouteAction.openUploadDialog(
                activity,
                supportCreateFolder,
                currentFile
            )
        }

        /**
         * Returns android.util.Pair, not kotlin.Pair, so read it through first and second, not
         * destructuring.
         */
        @JvmStatic
        fun buildRequestDialogTypeCam(
            activity: Activity,
            subContextId: Int,
            onOkBtnClick: () -> Unit
        ): Pair<Dialog, LinearLayout>? {
            return rubikRouteAction.buildRequestDialogTypeCam(
                activity,
                subContextId,
                onOkBtnClick
            )
        }

        /**
         * A null activity is allowed and forwarded; the manager returned is not kept here.
         */
        @JvmStatic
        fun createDownloadManager(activity: Activity?): IDownloadTaskManager? {
            return rubikRouteAction.createDownloadManager(
                activity
            )
        }

        @JvmStatic
        fun startFileManagerProgressActivity(
            context: Context,
            taskType: Int
        ) {
            rubikRouteAction.startFileManagerProgressActivity(
                context,
                taskType
            )
        }

        /**
         * The list is forwarded as is; an empty list is not checked.
         */
        @JvmStatic
        fun openNormalMedia(
            context: Context,
            cloudFiles: List<CloudFile>
        ) {
            rubikRouteAction.openNormalMedia(
                context,
                cloudFiles
            )
        }

        /**
         * Takes no arguments, but still needs the registry lookup to succeed.
         */
        @JvmStatic
        fun showBackupFileListGuide(): Boolean? {
            return rubikRouteAction.showBackupFileListGuide()
        }

        @JvmStatic
        fun openAutoBackup(activity: BaseActivity, open: Boolean): Boolean? {
            return rubikRouteAction.openAutoBackup(
                activity,
                open
            )
        }

        @JvmStatic
        fun openPowerPlanDialog(activity: FragmentActivity) {
            rubikRouteAction.openPowerPlanDialog(
                activity
            )
        }

        /**
         * Both arguments may be null.
         */
        @JvmStatic
        fun openRecycleBinImagePreviewActivity(activity: Activity?, params: PreviewBeanLoaderParams?) {
            rubikRouteAction.openRecycleBinImagePreviewActivity(
                activity,
                params
            )
        }

        @JvmStatic
        fun goSafeBox(context: Context, cloudFile: CloudFile?) {
            rubikRouteAction.goSafeBox(
                context,
                cloudFile
            )
        }

        /**
         * The first argument is a CloudFile named cursor and comes before context, the reverse of
         * most methods here.
         */
        @JvmStatic
        fun openActivityWithFiles(cursor: CloudFile?, context: Context?) {
            rubikRouteAction.openActivityWithFiles(
                cursor,
                context
            )
        }
        /**
         * Declared to return Unit, so "return" of the delegate call compiles only while that call
         * also returns Unit.
         */
        @JvmStatic
        fun openImagePreviewActivity2(activity: Activity?, params: PreviewBeanLoaderParams?, requestCodeRubikParameter: Int) {
            return rubikRouteAction.openImagePreviewActivity2(activity,
                    params,
                    requestCodeRubikParameter)
        }

        /**
         * Like openImagePreviewActivity2, it returns the delegate call's Unit value directly.
         */
        @JvmStatic
        fun openImagePreviewActivity1(context: Activity?, params: PreviewBeanLoaderParams?, previewFiles: ArrayList<CloudFile>?, extras: ImagePreviewExtras?) {
            return rubikRouteAction.openImagePreviewActivity1(context,
                    params,
                    previewFiles,
                    extras)
        }

        /**
         * The seven arguments are forwarded in order; selectedItemPositions is a nullable HashSet
         * passed without a copy.
         */
        @JvmStatic
        fun openImagePreviewActivity3(activity: Activity?, params: PreviewBeanLoaderParams?, forShare: Boolean, selectedItemPositions: HashSet<Int>?, requestCodeRubikParameter: Int, position: Int, extras: ImagePreviewExtras?) {
            return rubikRouteAction.openImagePreviewActivity3(activity,
                    params,
                    forShare,
                    selectedItemPositions,
                    requestCodeRubikParameter,
                    position,
                    extras)
        }

        /**
         * Same signature as openLocalMediaTp; pick the one that matches the intended delegate
         * method.
         */
        @JvmStatic
        fun openLocalMedia(
            context: FragmentActivity,
            pathRubikParameter: String
        ) {
            rubikRouteAction.openLocalMedia(
                context,
                pathRubikParameter
            )
        }

        /**
         * tabIndex is forwarded without a range check.
         */
        @JvmStatic
        fun openTransferListTabActivity(context: Context, tabIndex: Int) {
            rubikRouteAction.openTransferListTabActivity(
                context,
                tabIndex
            )
        }

        /**
         * isDark is the only extra argument compared with openUploadFile and openUploadPhoto.
         */
        @JvmStatic
        fun openUploadVideo(activity: FragmentActivity, isDark: Boolean): Boolean? {
            return rubikRouteAction.openUploadVideo(
                activity,
                isDark
            )
        }

        /**
         * The download and upload log reporters take one non-null string each and reach different
         * delegate methods.
         */
        @JvmStatic
        fun reportFeedbackmonitorDownloadLog(log: String) {
            rubikRouteAction.reportFeedbackmonitorDownloadLog(log)
        }

        @JvmStatic
        fun reportFeedbackmonitorUploadLog(log: String) {
            rubikRouteAction.reportFeedbackmonitorUploadLog(log)
        }

        /**
         * progress and type are adjacent Int arguments, so swapping them still compiles.
         */
        @JvmStatic
        fun showFileManagerOngoingNotify(
            context: Context?,
            title: String?,
            progress: Int,
            type: Int
        ) {
            rubikRouteAction.showFileManagerOngoingNotify(
                context,
                title,
                progress,
                type
            )
        }

        /**
         * isShow is forwarded unchanged.
         */
        @JvmStatic
        fun showMainActivityTabs(activity: Activity, isShow: Boolean) {
            rubikRouteAction.showMainActivityTabs(
                activity,
                isShow
            )
        }

        /**
         * Adds the shareLink string to the arguments of startActivityChainInfo.
         */
        @JvmStatic
        fun startActivityChainInfo2(
            context: FragmentActivity,
            shareLinkId: Long,
            shareLink: String
        ) {
            rubikRouteAction.startActivityChainInfo2(
                context,
                shareLinkId,
                shareLink
            )
        }

        @JvmStatic
        fun startActivityFeedbackQuestionType(context: Context, fromPage: String) {
            rubikRouteAction.startActivityFeedbackQuestionType(
                context,
                fromPage
            )
        }

        /**
         * token and pwd are forwarded as given; only cloudFile may be null.
         */
        @JvmStatic
        fun startActivitySafeBox(
            context: FragmentActivity,
            token: String,
            pwd: String,
            cloudFile: CloudFile?
        ) {
            rubikRouteAction.startActivitySafeBox(
                context,
                token,
                pwd,
                cloudFile
            )
        }

        /**
         * startBackupPhoto and startBackupVideo take the same FragmentActivity argument and reach
         * separate delegate methods.
         */
        @JvmStatic
        fun startBackupPhoto(context: FragmentActivity) {
            rubikRouteAction.startBackupPhoto(context)
        }

        @JvmStatic
        fun startBackupSettingActivityFromTimeline(activity: Activity) {
            rubikRouteAction.startBackupSettingActivityFromTimeline(activity)
        }

        /**
         * Like the other one-argument starters here, it adds nothing but the lookup and the
         * forwarding.
         */
        @JvmStatic
        fun startUserAgreementActivity(context: Context) {
            rubikRouteAction.startUserAgreementActivity(context)
        }
    }
}
