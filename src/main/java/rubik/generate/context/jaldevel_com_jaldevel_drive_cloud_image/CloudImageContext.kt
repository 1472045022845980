/*
 * Exposes the cloud image module's media calls as static methods. Each call resolves
 * CloudImageRouteActions from RouteRegistry by this module's URI, then passes every argument
 * through untouched. Calls that finish later take a callback, which is handed on as given rather
 * than invoked here. Uris gives each call a path under the URI, and Toucher binds an action to the
 * URI through TouchBinder.
 */
package rubik.generate.context.jaldevel_com_jaldevel_drive_cloud_image

import android.content.Context
import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import app.route.registry.annotation.ModelMarker
import app.route.registry.RouteRegistry
import app.route.touch.TouchBinder
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.lanbevo.router.exception.RContextNotFoundException

@ModelMarker
@Keep
public class CloudImageContext {
	@ModelMarker
	@Keep
	public object Uris {
		/**
		 * The suffixes mix slashes and underscores, and the casing of duration_by_fsId differs
		 * from the rest. These strings match exactly the paths listed in the descriptor in
		 * CloudImageContextId.
		 */
		public const val DELETE_CLOUD_MEDIA_BY_FSID: String = CloudImageContext.URI + "/delete/cloud_media/by_fsid"

		public const val DELETE_CLOUD_MEDIA_BY_SERVER_PATH: String = CloudImageContext.URI + "/delete/cloud_media/by_server_path"

		public const val DIFF: String = CloudImageContext.URI + "/diff"

		public const val DOWNLOAD: String = CloudImageContext.URI + "/download"

		public const val INSERT_CLOUD_MEDIA_BY_CLOUDFILE: String = CloudImageContext.URI + "/insert/cloud_media/by_cloudfile"

		public const val MAP_CLOUD_MEDIA_DURATION_BY_FSID: String = CloudImageContext.URI + "/map/cloud_media/duration_by_fsId"

		public const val SHARE: String = CloudImageContext.URI + "/share"

		public const val UPDATE_OFFLINE_STATUS_BY_FSID: String = CloudImageContext.URI + "/update/offline_status/by_fsid"

		public const val UPDATE_OFFLINE_STATUS_BY_SERVER_PATH: String = CloudImageContext.URI + "/update/offline_status/by_server_path"
	}

	@ModelMarker
	@Keep
	public class Toucher internal constructor(
		action: () -> Unit,
	) {
		/**
		 * Binding happens in the initializer, so building a Toucher through touch already passes
		 * the action to TouchBinder. The miss method forwards a second action to the same holder.
		 */
		private val holder = TouchBinder.bind(CloudImageContext.URI, action)

		public fun miss(action: () -> Unit): Unit = this.holder.miss(action)
	}

	@ModelMarker
	@Keep
	public companion object {
		public const val URI: String = "jaldevel://com.jaldevel.drive.cloud_image"

		// Looks up the registered route actions for this module; fails if none are registered
		private val rubikRouteAction: CloudImageRouteActions
			get() {
			val rubikRouteContext = RouteRegistry.createAggregatable(CloudImageContext.URI)
			// If the context is missing or is not a CloudImageRouteActions, the cast gives null
			// and the exception names this URI. The lookup runs again on every access, because the
			// property has only a getter.
			val rubikRouteAction = rubikRouteContext as? CloudImageRouteActions
			if (rubikRouteAction == null) {
				throw RContextNotFoundException(CloudImageContext.URI)
			}
			return rubikRouteAction
		}

		@JvmStatic
		public fun deleteCloudMediaByFsid(context: Context, fsids: List<Long>) {
			this.rubikRouteAction.deleteCloudMediaByFsid(context, fsids)
		}

		@JvmStatic
		public fun deleteCloudMediaByServerPath(context: Context, paths: List<String>) {
			this.rubikRouteAction.deleteCloudMediaByServerPath(context, paths)
		}

		@JvmStatic
		public fun diff(context: Context) {
			this.rubikRouteAction.diff(context)
		}

		/**
		 * resultRubikParameter is not called here. When it runs is left to the route actions
		 * implementation.
		 */
		@JvmStatic
		public fun download(
			activity: FragmentActivity,
			downloadFiles: Collection<CloudFile>,
			resultRubikParameter: () -> Unit,
		) {
			this.rubikRouteAction.download(activity, downloadFiles, resultRubikParameter)
		}

		@JvmStatic
		public fun insertCloudMediaByCloudfile(context: Context, cloudFile: List<CloudFile>) {
			this.rubikRouteAction.insertCloudMediaByCloudfile(context, cloudFile)
		}

		/**
		 * The callback receives a map keyed by Long, each value a Pair of Long and Int. The owner
		 * is passed along together with the callback.
		 */
		@JvmStatic
		public fun mapCloudMediaDurationByFsId(
			owner: LifecycleOwner,
			uid: String,
			currentFsIds: Collection<Long>,
			resultRubikParameter: (Map<Long, Pair<Long, Int>>) -> Unit,
		) {
			this.rubikRouteAction.mapCloudMediaDurationByFsId(owner, uid, currentFsIds,
					resultRubikParameter)
		}

		@JvmStatic
		public fun share(
			activity: FragmentActivity,
			shareMedia: Collection<CloudFile>,
			showEarn: Boolean,
			resultRubikParameter: () -> Unit,
		) {
			this.rubikRouteAction.share(activity, shareMedia, showEarn, resultRubikParameter)
		}

		@JvmStatic
		public fun touch(action: () -> Unit): CloudImageContext.Toucher = CloudImageContext.Toucher(action)

		@JvmStatic
		public fun updateOfflineStatusByFsid(
			context: Context,
			fisId: Long,
			offlineStatus: Int,
		) {
			this.rubikRouteAction.updateOfflineStatusByFsid(context, fisId, offlineStatus)
		}

		@JvmStatic
		public fun updateOfflineStatusByServerPath(
			context: Context,
			serverPath: String,
			offlineStatus: Int,
		) {
			this.rubikRouteAction.updateOfflineStatusByServerPath(context, serverPath, offlineStatus)
		}
	}
}
