/*
 * Declares the cloud media operations a RouteActions implementation must supply: deleting,
 * inserting and setting offline status of media records keyed by fsid or by server path, plus
 * diff, download, share and a duration lookup. Every method returns Unit, so download, share and
 * the duration lookup report back only through the callback passed in.
 */
package rubik.generate.context.jaldevel_com_jaldevel_drive_cloud_image

import android.content.Context
import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import app.route.registry.annotation.ModelMarker
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.lanbevo.context.RouteActions

@Keep
@ModelMarker
interface CloudImageRouteActions : RouteActions {

    fun deleteCloudMediaByFsid(context: Context, fsids: List<Long>)
    fun deleteCloudMediaByServerPath(context: Context, paths: List<String>)
    fun diff(context: Context)
    fun download(
        activity: FragmentActivity,
        downloadFiles: Collection<CloudFile>,
        resultRubikParameter: () -> Unit,
    )
    fun insertCloudMediaByCloudfile(context: Context, cloudFile: List<CloudFile>)
    /**
     * Delivers its Map, keyed by Long ids, through the callback instead of a return value, with a
     * LifecycleOwner passed alongside.
     */
    fun mapCloudMediaDurationByFsId(
        owner: LifecycleOwner,
        uid: String,
        currentFsIds: Collection<Long>,
        resultRubikParameter: (Map<Long, Pair<Long, Int>>) -> Unit,
    )
    fun share(
        activity: FragmentActivity,
        shareMedia: Collection<CloudFile>,
        showEarn: Boolean,
        resultRubikParameter: () -> Unit,
    )
    fun updateOfflineStatusByFsid(context: Context, fisId: Long, offlineStatus: Int)
    fun updateOfflineStatusByServerPath(context: Context, serverPath: String, offlineStatus: Int)
}
