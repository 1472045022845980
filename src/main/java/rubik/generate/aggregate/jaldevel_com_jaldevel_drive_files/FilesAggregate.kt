package rubik.generate.aggregate.jaldevel_com_jaldevel_drive_files

import android.app.Activity
import android.content.Context

import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity

import app.cloudfile.CloudFileActions

import com.jaldevel.drive.base.imageloader.SimpleFileInfo
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.lanbevo.context.Aggregatable
import com.lanbevo.route.Queries
import com.lanbevo.route.Result
import com.lanbevo.route.Results
import com.lanbevo.route.exception.BadPathOrVersionException

import app.route.registry.annotation.ModelMarker

import java.util.ArrayList

import rubik.generate.context.jaldevel_com_jaldevel_drive_files.FilesRouteActions

@ModelMarker
@Keep
class FilesAggregate : Aggregatable, FilesRouteActions {
    @ModelMarker
    @Keep
    @Suppress("all")
    companion object : com.lanbevo.context.AggregateFactory() {
        override val URI: String
            get() = "jaldevel://com.jaldevel.drive.files"
        /**
         * The list is empty, so the aggregate declares no events, which matches the empty onEvent.
         */
        override val EVENT_MSGS: List<String>
            get() = listOf<String>()
        /**
         * Each call of the returned lambda builds a fresh FilesAggregate; the class has no fields,
         * so instances share no state.
         */
        override val CREATOR: () -> Aggregatable
            get() = { FilesAggregate() }
    }

    /**
     * The type is passed on as an Int with no range check here.
     */
    override fun cloudSearch(activity: FragmentActivity, searchText: String, type: Int) {
        app.cloudfile.search(activity, searchText, type)
    }

    /**
     * The callback is handed on without being invoked here; when it runs is up to deleteFiles.
     */
    override fun deleteFiles(activity: FragmentActivity, deleteFiles: Collection<CloudFile>, resultRubikParameter: () -> Unit) {
        app.cloudfile.deleteFiles(activity, deleteFiles, resultRubikParameter)
    }

    /**
     * A null key is not checked here; onRoute wraps it in Result as is.
     */
    override fun getSelectPathResultKey(): String? {
        return app.cloudfile.getSelectPathKey()
    }

    override fun openDirActivity(activity: Activity, dir: CloudFile) {
        app.cloudfile.openFolder(activity, dir)
    }

    override fun openImageEditPage(activity: FragmentActivity, cloudFile: CloudFile, openSuccess: () -> Unit) {
        app.cloudfile.transmitForPictureEdit(activity, cloudFile, openSuccess)
    }

    /**
     * All three nullable arguments go to playM3u8 as they are; no null checks happen here.
     */
    override fun preloadIdentity(context: Context?, list: ArrayList<SimpleFileInfo>?, surl: String?) {
        app.cloudfile.playM3u8(context, list, surl)
    }

    override fun renameFile(activity: FragmentActivity, cloudFile: CloudFile) {
        app.cloudfile.openCloudFile(activity, cloudFile)
    }

    override fun setFileOfflineStatus(context: Context, fsId: String, status: Int) {
        app.cloudfile.updateByFsId(context, fsId, status)
    }

    override fun setFileOfflineStatusByServerPath(context: Context, serverPath: String, status: Int) {
        app.cloudfile.updateByServerPath(context, serverPath, status)
    }

    /**
     * Unlike the two methods above, which call update functions, this one forwards to
     * insertServerPath.
     */
    override fun setFileOfflineStatusByServerPathSync(context: Context, serverPath: String, status: Int) {
        app.cloudfile.insertServerPath(context, serverPath, status)
    }

    /**
     * The request code passes to startSelectFolder untouched.
     */
    override fun startActivityForSelectPath(activity: Activity, currentCloudFilePath: CloudFile, requestCodeRubikParameter: Int) {
        app.cloudfile.startSelectFolder(activity, currentCloudFilePath, requestCodeRubikParameter)
    }

    /**
     * Only "get/select/path/result/key" writes to results, being the one API with a return value.
     * Other known paths go to queries.get(0, null), and an unknown path throws
     * BadPathOrVersionException. Keep the path list in step with the API entries in
     * FilesAggregateId.
     */
    override fun onRoute(path: String, queries: Queries, results: Results) {
        when(path) {
            "preload/identity" -> queries.get(0, null)
            "start/activity/for/select/path" -> queries.get(0, null)
            "get/select/path/result/key" -> results.set(0, Result(getSelectPathResultKey()))
            "open/dir/activity" -> queries.get(0, null)
            "set/file/offline/status" -> queries.get(0, null)
            "set/file/offline/status/by/server/path" -> queries.get(0, null)
            "set/file/offline/status/by/server/path/sync" -> queries.get(0, null)
            "delete/files" -> queries.get(0, null)
            "rename/file" -> queries.get(0, null)
            "cloud/search" -> queries.get(0, null)
            "open/image/edit/page" -> queries.get(0, null)
            else -> throw BadPathOrVersionException(path)
        }
    }

    /**
     * Left empty because EVENT_MSGS lists no messages.
     */
    override fun onEvent(msg: String, queries: Queries) {
    }
}
