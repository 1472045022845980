/*
 * Supplies the video-specific steps of a DiffSyncJob: it fetches diff pages from
 * CloudImageNetdiskApi, keeps the cursor under album_video_diff_cursor and calls
 * CloudImageTaskHelper.startCloudImageBackup in notifyFinished. On completion it records success
 * and the diff time, and may start a merge. It also manages the CloudImageScanState running flag:
 * raised when the object is built, lowered after syncCursor returns or throws, and lowered in
 * performExecute when syncCursor was never reached.
 */
package com.cyviren.compass.cloudimage.domain.job

import android.content.Context
import android.os.ResultReceiver
import android.util.Pair
import com.jaldevel.drive.base.service.ServiceRequest
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.cyviren.compass.cloudimage.domain.CloudImageManager
import com.cyviren.compass.cloudimage.domain.job.server.CloudImageNetdiskApi
import com.cyviren.compass.cloudimage.helper.CloudImagePreloader
import com.cyviren.compass.cloudimage.helper.CloudImageTaskHelper
import com.jaldevel.drive.files.diff.helper.FileDiffHelper
import java.io.IOException
import java.security.KeyManagementException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.UnrecoverableKeyException
import org.json.JSONException

@Tag("VideoDiffJob")
class VideoDiffJob(params: ServiceRequest) :
    DiffSyncJob("VideoDiffJob", params) {

    @Throws(RemoteException::class, IOException::class)
    override fun fetchDiff(
        context: Context?,
        cursor: String?,
        userId: String?,
        bduss: String?
    ): Pair<String?, Boolean>? {
        var pair: Pair<String?, Boolean>? = null
        try {
            // A null context yields null without calling the server.
            if (context == null) {
                return null
            }
            // The key store and JSON exceptions below are logged and give a null result, while
            // RemoteException and IOException propagate to the caller.
            pair = CloudImageNetdiskApi(userId, bduss).fetchVideoDiff(context, cursor)
        } catch (e: KeyManagementException) {
            e.e()
        } catch (e: UnrecoverableKeyException) {
            e.e()
        } catch (e: NoSuchAlgorithmException) {
            e.e()
        } catch (e: KeyStoreException) {
            e.e()
        } catch (e: JSONException) {
            e.e()
        }
        return pair
    }

    /**
     * The has_diffed_cloud_video_success flag is set once and never cleared here, and one commit
     * follows both puts.
     */
    override fun saveCursor(cursor: String?) {
        ConfigManager3.getInstance().putString("album_video_diff_cursor", cursor)
        if (!ConfigManager3.getInstance().getBoolean("has_diffed_cloud_video_success")) {
            ConfigManager3.getInstance().putBoolean("has_diffed_cloud_video_success", true)
        }
        ConfigManager3.getInstance().commit()
    }

    /**
     * Must name the same key that saveCursor writes.
     */
    override val configKey: String
        get() = "album_video_diff_cursor"

    override fun notifyFinished(context: Context?, receiver: ResultReceiver?) {
        CloudImageTaskHelper.startCloudImageBackup(context, receiver)
    }

    override fun onSyncComplete() {
        // 首次视频diff完成
        if (ConfigManager3.getInstance().getBoolean("is_diff_cloud_video_success").not()) {
            ConfigManager3.getInstance().putBoolean("is_diff_cloud_video_success", true)
            CloudImagePreloader.preloadThumbnails()
        }
        ConfigManager3.getInstance().putLong("last_video_diff_time", System.currentTimeMillis())
        ConfigManager3.getInstance().commit()
        startMerge()
    }

    private fun startMerge() {
        "MG DBG startMergeImageAndVideo".d()
        val needMerge = FileDiffHelper.isMergeEnabled()
        // A merge needs merging enabled and either images not yet merged or video merge enabled;
        // otherwise the else branch only logs.
        if (needMerge && (!FileDiffHelper.isImageMerged() || FileDiffHelper.isVideoMergeEnabled())) {
            // 0 图片，1 视频，2 图片和视频
            val mergeType = when {
                FileDiffHelper.isImageMerged().not() && FileDiffHelper.isVideoMergeEnabled() -> {
                    if (!ConfigManager3.getInstance()
                            .getBoolean("is_diff_cloud_image_success")
                    ) {
                        "MG DBG image diff not finish, stop".d()
                        return
                    }
                    2
                }
                FileDiffHelper.isImageMerged().not() -> {
                    if (!ConfigManager3.getInstance()
                            .getBoolean("is_diff_cloud_image_success")
                    ) {
                        "MG DBG image diff not finish, stop".d()
                        return
                    }
                    0
                }
                else -> 1
            }
            CloudImageManager(context.applicationContext).mergeCloudImage(mergeType, bduss)
        } else {
            "MG DBG no need to merge cloud image and video, stop".d()
        }
    }

    @Throws(RemoteException::class, IOException::class)
    override fun syncCursor(
        context: Context?,
        cursor: String?,
        bduss: String,
        userId: String?
    ): Int {
        // Set before calling super, so the finally in performExecute skips its own reset and
        // leaves it to the finally below.
        syncStarted = true
        // The flag is reset on a normal return and when super throws.
        try {
            return super.syncCursor(context, cursor, bduss, userId)
        } finally {
            CloudImageScanState.setRunning(false)
        }
    }

    private var syncStarted = false

    override fun performExecute() {
        // A job that the login check skips never reaches syncCursor, so the flag is reset here too.
        // Otherwise syncCursor has reset it, and a next-page job built in notifyFinished may have
        // raised it again.
        try {
            super.performExecute()
        } finally {
            if (!syncStarted) CloudImageScanState.setRunning(false)
        }
    }

    init {
        // Raised at construction, so the flag is on before the job runs. This includes a
        // VideoDiffJob on which VideoDiffFrequencyJob only calls doExecute.
        CloudImageScanState.setRunning(true)
    }
}
