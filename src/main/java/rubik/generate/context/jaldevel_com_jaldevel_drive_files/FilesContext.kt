/*
 * Static facade over the files route: each companion function resolves the FilesRouteActions
 * object registered under URI and passes its arguments straight to the same-named method. The
 * lookup is repeated on every call with no caching, so a call made before registration, or against
 * an object of another type, ends in RContextNotFoundException. Only getSelectPathResultKey
 * returns a value; the rest return Unit, and any outcome reaches the caller only through a
 * callback it passes in. Uris mirrors the API paths, and Toucher binds a callback to URI through
 * TouchBinder.
 */
package rubik.generate.context.jaldevel_com_jaldevel_drive_files

import android.app.Activity
import app.route.touch.TouchBinder
import android.content.Context
import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity
import app.route.registry.annotation.ModelMarker
import app.route.registry.RouteRegistry
import com.jaldevel.drive.base.imageloader.SimpleFileInfo
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.lanbevo.router.exception.RContextNotFoundException

@Keep
@ModelMarker
class FilesContext {

    @Keep
    @ModelMarker
    companion object {

        const val URI = "jaldevel://com.jaldevel.drive.files"

        @JvmStatic
        fun cloudSearch(activity: FragmentActivity, searchText: String, type: Int) {
            getRubikRouteAction().cloudSearch(activity, searchText, type)
        }

        /**
         * resultRubikParameter is handed over unchanged; when or whether it runs is decided by the
         * implementation.
         */
        @JvmStatic
        fun deleteFiles(
            activity: FragmentActivity,
            deleteFiles: Collection<CloudFile>,
            resultRubikParameter: () -> Unit,
        ) {
            getRubikRouteAction().deleteFiles(activity, deleteFiles, resultRubikParameter)
        }

        @JvmStatic
        fun getSelectPathResultKey(): String? {
            return getRubikRouteAction().getSelectPathResultKey()
        }

        @JvmStatic
        fun openDirActivity(activity: Activity, dir: CloudFile) {
            getRubikRouteAction().openDirActivity(activity, dir)
        }

        /**
         * openSuccess is forwarded as is, and this facade never invokes it itself.
         */
        @JvmStatic
        fun openImageEditPage(
            activity: FragmentActivity,
            cloudFile: CloudFile,
            openSuccess: () -> Unit,
        ) {
            getRubikRouteAction().openImageEditPage(activity, cloudFile, openSuccess)
        }

        /**
         * All three parameters may be null and are forwarded without checks, so null handling
         * rests with the implementation.
         */
        @JvmStatic
        fun preloadIdentity(
            context: Context?,
            list: ArrayList<SimpleFileInfo>?,
            surl: String?,
        ) {
            getRubikRouteAction().preloadIdentity(context, list, surl)
        }

        @JvmStatic
        fun renameFile(activity: FragmentActivity, cloudFile: CloudFile) {
            getRubikRouteAction().renameFile(activity, cloudFile)
        }

        /**
         * Here fsId is a String, whereas CloudImageRouteActions takes fsids as Long values.
         */
        @JvmStatic
        fun setFileOfflineStatus(context: Context, fsId: String, status: Int) {
            getRubikRouteAction().setFileOfflineStatus(context, fsId, status)
        }

        @JvmStatic
        fun setFileOfflineStatusByServerPath(context: Context, serverPath: String, status: Int) {
            getRubikRouteAction().setFileOfflineStatusByServerPath(context, serverPath, status)
        }

        /**
         * Same signature as setFileOfflineStatusByServerPath; only the target method and its Uris
         * entry differ.
         */
        @JvmStatic
        fun setFileOfflineStatusByServerPathSync(context: Context, serverPath: String, status: Int) {
            getRubikRouteAction().setFileOfflineStatusByServerPathSync(context, serverPath, status)
        }

        @JvmStatic
        fun startActivityForSelectPath(
            activity: Activity,
            currentCloudFilePath: CloudFile,
            requestCodeRubikParameter: Int,
        ) {
            getRubikRouteAction().startActivityForSelectPath(activity, currentCloudFilePath, requestCodeRubikParameter)
        }

        /**
         * Each call builds a new Toucher, and so a new TouchBinder binding.
         */
        @JvmStatic
        fun touch(action: () -> Unit): Toucher {
            return Toucher(action)
        }

        // Looks up the route actions registered for this context's URI.
        private fun getRubikRouteAction(): FilesRouteActions {
            // Null here means nothing is registered under URI.
            val aggregatable = RouteRegistry.createAggregatable(URI)
                ?: throw RContextNotFoundException(URI)
            // A registered object of another type is reported with the same exception as a missing
            // one.
            return aggregatable as? FilesRouteActions
                ?: throw RContextNotFoundException(URI)
        }
    }

    /**
     * One constant per companion function, each being URI plus the API path used in
     * FilesContextId.
     */
    @ModelMarker
    @Keep
    object Uris {

        const val CLOUD_SEARCH = "jaldevel://com.jaldevel.drive.files/cloud/search"

        const val DELETE_FILES = "jaldevel://com.jaldevel.drive.files/delete/files"

        const val GET_SELECT_PATH_RESULT_KEY = "jaldevel://com.jaldevel.drive.files/get/select/path/result/key"

        const val OPEN_DIR_ACTIVITY = "jaldevel://com.jaldevel.drive.files/open/dir/activity"

        const val OPEN_IMAGE_EDIT_PAGE = "jaldevel://com.jaldevel.drive.files/open/image/edit/page"

        const val PRELOAD_IDENTITY = "jaldevel://com.jaldevel.drive.files/preload/identity"

        const val RENAME_FILE = "jaldevel://com.jaldevel.drive.files/rename/file"

        const val SET_FILE_OFFLINE_STATUS = "jaldevel://com.jaldevel.drive.files/set/file/offline/status"

        const val SET_FILE_OFFLINE_STATUS_BY_SERVER_PATH = "jaldevel://com.jaldevel.drive.files/set/file/offline/status/by/server/path"

        const val SET_FILE_OFFLINE_STATUS_BY_SERVER_PATH_SYNC = "jaldevel://com.jaldevel.drive.files/set/file/offline/status/by/server/path/sync"

        const val START_ACTIVITY_FOR_SELECT_PATH = "jaldevel://com.jaldevel.drive.files/start/activity/for/select/path"
    }

    @Keep
    @ModelMarker
    class Toucher(action: () -> Unit) {

        /**
         * Binding runs in the constructor; miss passes a second action to the same holder.
         */
        private val holder = TouchBinder.bind(URI, action)
        fun miss(action: () -> Unit) {
            holder.miss(action)
        }
    }
}
