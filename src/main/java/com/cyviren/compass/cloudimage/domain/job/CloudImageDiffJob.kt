/*
 * Runs one page of the cloud image diff sync on top of DiffSyncJob, keeping the shared
 * CloudImageDiffState flag raised while the job is alive. fetchDiff pulls a page from
 * CloudImageNetdiskApi for the stored cursor, saveCursor persists the next cursor, and
 * notifyFinished queues another round while pages remain. When the sync completes, onSyncComplete
 * records success and time, then picks how image and video records get merged. The syncStarted
 * field links syncCursor to performExecute, so that exactly one of them clears the running flag.
 */
package com.cyviren.compass.cloudimage.domain.job

import android.content.Context
import android.os.ResultReceiver
import android.util.Pair
import com.jaldevel.drive.base.service.ServiceRequest
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.extension.invoke
import com.cyviren.compass.base.utils.ApkInstallUtils
import com.cyviren.compass.cloudimage.domain.CloudImageManager
import com.cyviren.compass.cloudimage.domain.job.server.CloudImageNetdiskApi
import com.cyviren.compass.cloudimage.helper.CloudImagePreloader
import com.cyviren.compass.cloudimage.helper.CloudImageTaskHelper
import com.cyviren.compass.cloudimage.model.CloudMediaContract
import com.jaldevel.drive.files.diff.helper.FileDiffHelper
import java.security.KeyManagementException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.UnrecoverableKeyException
import org.json.JSONException

@Tag("CloudImageDiffJob")
class CloudImageDiffJob(baseParams: ServiceRequest) :
    DiffSyncJob("DiffJob", baseParams) {

    /**
     * Only read when logging completion; nothing in this class sets it.
     */
    private var isFirst: Boolean = false

    /**
     * Set at the start of syncCursor, so performExecute can tell whether the sync path was
     * reached.
     */
    private var syncStarted = false

    init {
        // The diffing flag is raised as soon as the job is built and cleared once the job ends,
        // also when the login check skips it or the base sync throws.
        CloudImageDiffState.setRunning(true)
    }

    override fun performExecute() {
        try {
            super.performExecute()
        } finally {
            // Once syncCursor ran it has cleared the flag, and a next-page job built in
            // notifyFinished may have raised it again, so only a skipped job clears it here.
            if (!syncStarted) CloudImageDiffState.setRunning(false)
        }
    }

    /**
     * Persists under the same key that configKey exposes, so the next job resumes from this
     * cursor.
     */
    override fun saveCursor(cursor: String?) {
        ConfigManager3.getInstance().putString("cloud_image_diff_cursor", cursor)
        // The one-time flag is only written when it is still false, which avoids a redundant put
        // before the commit.
        if (!ConfigManager3.getInstance().getBoolean("has_diffed_cloud_image_success")) {
            ConfigManager3.getInstance().putBoolean("has_diffed_cloud_image_success", true)
        }
        ConfigManager3.getInstance().commit()
    }

    override fun onSyncComplete() {
        // Thumbnail preloading runs only on the first complete diff; later completions just
        // refresh the timestamp.
        if (!ConfigManager3.getInstance().getBoolean("is_diff_cloud_image_success")) {
            ConfigManager3.getInstance().putBoolean("is_diff_cloud_image_success", true)
            CloudImagePreloader.preloadThumbnails()
        }
        ConfigManager3.getInstance().putLong("last_image_diff_time", System.currentTimeMillis())
        ConfigManager3.getInstance().commit()
        // Merging runs after the commit, so the success flag written above is already stored when
        // the merge reads its state.
        startMergeImageAndVideo()
        "cloud image diff finished isFirst:$isFirst"
        // Logged when the job is flagged first or was started without a receiver.
        if (isFirst || receiver == null) {
            "cloud image diff finished, send broadcast to diff story!".d()
        }
    }

    override fun notifyFinished(context: Context?, receiver: ResultReceiver?) {
        // More pages are pending: queue the next diff round.
        CloudImageTaskHelper.startCloudImageDiff(context, receiver)
    }

    /**
     * 获取差异数据
     */
    override fun fetchDiff(
        context: Context?,
        cursor: String?,
        bduss: String?,
        uid: String?
    ): Pair<String?, Boolean>? {
        // A null context yields null, just like a failed request.
        if (context == null) return null
        var pair: Pair<String?, Boolean>? = null
        // Only the listed key-store and JSON exceptions are logged and turned into a null result;
        // any other exception reaches the caller.
        try {
            pair = CloudImageNetdiskApi(bduss, uid).fetchImageDiff(context, cursor)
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
     * Must stay equal to the key written in saveCursor.
     */
    override val configKey: String = "cloud_image_diff_cursor"

    /**
     * 照片和视频都diff成功才进行合并
     */
    private fun startMergeImageAndVideo() {
        // 需要全量合并时先删除旧数据
        if (ApkInstallUtils.isUpgrade() && ConfigManager3.getInstance()
                .getBoolean("need_merge_cloud_media_180", true)
        ) {
            // On this upgrade path, the removal targets the current userId, and the full merge
            // then uses type 2 and skips the checks below.
            context.contentResolver.invoke {
                -CloudMediaContract.CLOUD_MEDIA_URI.invoke(userId)
            }
            CloudImageManager(context.applicationContext).mergeCloudImage(2, bduss)
            return
        }
        "MG DBG startMergeImageAndVideo".d()
        // Stops when merging is off, or when images are merged already and video is not part of
        // the merge.
        if (!FileDiffHelper.isMergeEnabled() || FileDiffHelper.isImageMerged() && !FileDiffHelper.isVideoIncluded()) {
            "MG DBG no need to merge cloud image and video, stop".d()
            return
        }
        // Example: image not merged, video included, video diff done, so type 2; image not merged,
        // no video, so 0; image merged, video included, video diff done, so 1.
        val mergeType = if (!FileDiffHelper.isImageMerged() && FileDiffHelper.isVideoIncluded()) {
            if (!ConfigManager3.getInstance().getBoolean("is_diff_cloud_video_success")) {
                "MG DBG video diff not finish, stop".d()
                return
            }
            2
        } else if (!FileDiffHelper.isImageMerged()) {
            0
        } else {
            if (!ConfigManager3.getInstance().getBoolean("is_diff_cloud_video_success")) {
                "MG DBG video diff not finish, stop".d()
                return
            }
            1
        }
        CloudImageManager(context.applicationContext).mergeCloudImage(mergeType, bduss)
    }

    override fun syncCursor(
        context: Context?,
        cursor: String?,
        bduss: String,
        uid: String?
    ): Int {
        // Set before calling super, so even if the base sync throws, performExecute leaves the
        // flag to this method's finally.
        syncStarted = true
        try {
            return super.syncCursor(context, cursor, bduss, uid)
        } finally {
            CloudImageDiffState.setRunning(false)
        }
    }

}
