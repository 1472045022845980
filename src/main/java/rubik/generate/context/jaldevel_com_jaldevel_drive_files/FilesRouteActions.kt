/*
 * Declares file actions under the RouteActions contract, called with an Android Activity,
 * FragmentActivity or Context plus a CloudFile, a server path or an fsId. Every method returns
 * Unit except getSelectPathResultKey. Outcomes therefore reach callers only through the
 * openSuccess and resultRubikParameter callbacks, the request code, or that nullable key.
 */
package rubik.generate.context.jaldevel_com_jaldevel_drive_files

import android.app.Activity
import android.content.Context

import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity

import com.jaldevel.drive.base.imageloader.SimpleFileInfo
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.lanbevo.context.RouteActions

import app.route.registry.annotation.ModelMarker

@Keep
@ModelMarker
interface FilesRouteActions : RouteActions {

    fun startActivityForSelectPath(
        activity: Activity,
        currentCloudFilePath: CloudFile,
        requestCodeRubikParameter: Int,
    )

    fun openDirActivity(activity: Activity, dir: CloudFile)

    fun openImageEditPage(
        activity: FragmentActivity,
        cloudFile: CloudFile,
        openSuccess: () -> Unit,
    )

    fun getSelectPathResultKey(): String?

    fun renameFile(activity: FragmentActivity, cloudFile: CloudFile)

    fun deleteFiles(
        activity: FragmentActivity,
        deleteFiles: Collection<CloudFile>,
        resultRubikParameter: () -> Unit,
    )

    /**
     * Offline status can be set by fsId here or by server path below, each with an Int status; the
     * Sync variant is a separate method from the plain one.
     */
    fun setFileOfflineStatus(context: Context, fsId: String, status: Int)

    fun cloudSearch(activity: FragmentActivity, searchText: String, type: Int)

    fun setFileOfflineStatusByServerPath(context: Context, serverPath: String, status: Int)

    fun setFileOfflineStatusByServerPathSync(context: Context, serverPath: String, status: Int)

    /**
     * All three parameters are nullable, so an implementation has to cope with a missing context,
     * list or surl.
     */
    fun preloadIdentity(
        context: Context?,
        list: ArrayList<SimpleFileInfo>?,
        surl: String?,
    )
}
