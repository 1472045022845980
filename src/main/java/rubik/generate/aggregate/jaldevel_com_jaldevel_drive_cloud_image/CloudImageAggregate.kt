/*
 * Exposes cloud image operations under one route URI. Each typed method passes its arguments
 * unchanged to a matching top-level function, and onRoute maps a path string to one of those
 * methods after unpacking positional queries. The companion object supplies the URI, an empty
 * event list and a factory, so a caller can build the module through CREATOR and then call onRoute
 * or the interface methods. No route here writes to results, so any outcome reaches callers only
 * through the callbacks given to download, share and the duration mapping. The class keeps no
 * state of its own.
 */
package rubik.generate.aggregate.jaldevel_com_jaldevel_drive_cloud_image

import android.content.Context
import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import app.route.registry.annotation.ModelMarker
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.cyviren.compass.cloudimage.component.deleteCloudMediaByPaths
import com.cyviren.compass.cloudimage.component.downloadCloudFiles
import com.cyviren.compass.cloudimage.component.insertCloudMedia
import com.cyviren.compass.cloudimage.component.observeCloudImageState
import com.cyviren.compass.cloudimage.component.queryCloudImages
import com.cyviren.compass.cloudimage.component.shareCloudFiles
import com.cyviren.compass.cloudimage.component.syncCloudImages
import com.cyviren.compass.cloudimage.component.updateCloudMediaStatusByFsid
import com.cyviren.compass.cloudimage.component.updateCloudMediaStatusByPath
import com.lanbevo.context.Aggregatable
import com.lanbevo.route.Results
import com.lanbevo.route.exception.BadPathOrVersionException
import rubik.generate.context.jaldevel_com_jaldevel_drive_cloud_image.CloudImageRouteActions

@Keep
@ModelMarker
class CloudImageAggregate : Aggregatable, CloudImageRouteActions {


    /**
     * URI matches the string given in CloudImageAggregateId, so both refer to the same module.
     */
    @Keep
    @ModelMarker
    companion object : com.lanbevo.context.AggregateFactory() {
        override val URI: String
            get() = "jaldevel://com.jaldevel.drive.cloud_image"

        /**
         * The list is empty, which agrees with onEvent doing nothing for any message.
         */
        override val EVENT_MSGS: List<String>
            get() = listOf()

        /**
         * Each read of the getter returns a new lambda, and each call of it builds a fresh
         * instance. Because the class has no fields, any two instances behave the same.
         */
        override val CREATOR: () -> Aggregatable
            get() = { CloudImageAggregate() }
    }

    override fun diff(context: Context) {
       queryCloudImages(context)
    }

    override fun deleteCloudMediaByFsid(
        context: Context,
        fsids: List<Long>
    ) {
       syncCloudImages(context,fsids)
    }


    /**
     * The callback has no parameters, so it carries no data back to the caller.
     */
    override fun download(
        activity: FragmentActivity,
        downloadFiles: Collection<CloudFile>,
        resultRubikParameter: () -> Unit
    ) {
       downloadCloudFiles(activity,downloadFiles,resultRubikParameter)
    }

    override fun deleteCloudMediaByServerPath(
        context: Context,
        paths: List<String>
    ) {
        deleteCloudMediaByPaths(context,paths)
    }

    override fun insertCloudMediaByCloudfile(
        context: Context,
        cloudFile: List<CloudFile>
    ) {
        insertCloudMedia(context,cloudFile)
    }

    override fun mapCloudMediaDurationByFsId(
        owner: LifecycleOwner,
        uid: String,
        currentFsIds: Collection<Long>,
        resultRubikParameter: (Map<Long, Pair<Long, Int>>) -> Unit
    ) {
        observeCloudImageState(owner,uid,currentFsIds,resultRubikParameter)
    }

    /**
     * showEarn is passed through untouched. In onRoute it is the third query, between the files
     * and the callback.
     */
    override fun share(
        activity: FragmentActivity,
        shareMedia: Collection<CloudFile>,
        showEarn: Boolean,
        resultRubikParameter: () -> Unit
    ) {
        shareCloudFiles(activity,shareMedia,showEarn,resultRubikParameter)
    }

    /**
     * fisId and offlineStatus reach updateCloudMediaStatusByFsid unchanged. onRoute reads them as
     * a Long at index 1 and an Int at index 2.
     */
    override fun updateOfflineStatusByFsid(
        context: Context,
        fisId: Long,
        offlineStatus: Int
    ) {
        updateCloudMediaStatusByFsid(context,fisId,offlineStatus)
    }

    override fun updateOfflineStatusByServerPath(
        context: Context,
        serverPath: String,
        offlineStatus: Int
    ) {
        updateCloudMediaStatusByPath(context,serverPath,offlineStatus)
    }

    // Each query is read by its position in the route's parameter list.
    override fun onRoute(path: String, queries: com.lanbevo.route.Queries, results: Results) {
        // Paths are compared by exact, case-sensitive equality. For example,
        // "map/cloud_media/duration_by_fsid" with a lower-case i matches no branch and throws
        // BadPathOrVersionException, like any unknown path.
        when {
            "diff" == path -> {
                // This cast is non-null. If the query at index 0 comes back as the null default or
                // holds another type, the cast throws before diff runs.
                val context = queries.get(0, null) as Context
                diff(context)
            }
            "delete/cloud_media/by_fsid" == path -> {
                val context = queries.get(0, null) as Context
                // Only the List type is checked at runtime because the Long element type is
                // erased. A List<Int> passes here and fails only later, when an element is read as
                // a Long.
                val fsids = queries.get(1, null) as List<Long>
                deleteCloudMediaByFsid(context, fsids)
            }
            "insert/cloud_media/by_cloudfile" == path -> {
                val context = queries.get(0, null) as Context
                val cloudFile = queries.get(1, null) as List<CloudFile>
                insertCloudMediaByCloudfile(context, cloudFile)
            }
            "delete/cloud_media/by_server_path" == path -> {
                val context = queries.get(0, null) as Context
                val paths = queries.get(1, null) as List<String>
                deleteCloudMediaByServerPath(context, paths)
            }
            "map/cloud_media/duration_by_fsId" == path -> {
                val owner = queries.get(0, null) as LifecycleOwner
                val uid = queries.get(1, null) as String
                val currentFsIds = queries.get(2, null) as Collection<Long>
                // The cast checks only that the value is a one-argument function, since its
                // parameter and return types are erased. A mismatched lambda fails only when it is
                // finally invoked.
                val resultRubikParameter = queries.get(3, null) as (Map<Long, Pair<Long, Int>>) -> Unit
                mapCloudMediaDurationByFsId(owner, uid, currentFsIds, resultRubikParameter)
            }
            "download" == path -> {
                val activity = queries.get(0, null) as FragmentActivity
                val downloadFiles = queries.get(1, null) as Collection<CloudFile>
                val resultRubikParameter = queries.get(2, null) as () -> Unit
                download(activity, downloadFiles, resultRubikParameter)
            }
            "share" == path -> {
                val activity = queries.get(0, null) as FragmentActivity
                val shareMedia = queries.get(1, null) as Collection<CloudFile>
                // A boxed Boolean is required here. A null value or a string such as "true" throws
                // at this cast.
                val showEarn = queries.get(2, null) as Boolean
                val resultRubikParameter = queries.get(3, null) as () -> Unit
                share(activity, shareMedia, showEarn, resultRubikParameter)
            }
            "update/offline_status/by_fsid" == path -> {
                val context = queries.get(0, null) as Context
                // A boxed Long is required here. An Int such as 5 stored in the queries throws
                // ClassCastException rather than widening to 5L.
                val fisId = queries.get(1, null) as Long
                val offlineStatus = queries.get(2, null) as Int
                updateOfflineStatusByFsid(context, fisId, offlineStatus)
            }
            "update/offline_status/by_server_path" == path -> {
                val context = queries.get(0, null) as Context
                val serverPath = queries.get(1, null) as String
                val offlineStatus = queries.get(2, null) as Int
                updateOfflineStatusByServerPath(context, serverPath, offlineStatus)
            }
            else -> throw BadPathOrVersionException(path)
        }
    }

    // This module listens to no events.
    override fun onEvent(msg: String, queries: com.lanbevo.route.Queries) {
    }
}
