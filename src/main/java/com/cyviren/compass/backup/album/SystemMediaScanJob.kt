/*
 * Runs as a timed job that compares the local media records stored for one uid with the system
 * MediaStore, images first and then videos. Each pass opens two cursors ordered by path, one over
 * local records filtered by category and one over MediaStore rows with the MediaBeanQuery
 * projection. Both cursors go to SystemMediaDiffHelper.mergeLocalMedias. After both passes, the
 * job clears MediaDiffScheduler's running flag so a later schedule call can submit a new job.
 */
package com.cyviren.compass.backup.album

import android.content.Context
import android.provider.MediaStore
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.torsavio.kotlin.database.extension.select
import com.torsavio.kotlin.database.extension.toCursor
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.cyviren.compass.business.widget.MediaTypes
import com.cyviren.compass.cloudimage.model.LocalMediaContract

/**
 * Scan all system albums and then reconcile with existing backup data;
 */
@Tag("SystemMediaDiffJob")
class SystemMediaScanJob(
    private val context: Context,
    private val uid: String
) : TimedJob("SystemMediaDiffJob") {

    /**
     * One helper, built with this job's context and uid, serves both the image and the video pass.
     */
    private val diffHelper = SystemMediaDiffHelper(context, uid)

    private fun scanImages() {
        // Reads only the path and taken date of local records in the image category.
        val localMedias = LocalMediaContract.LOCAL_MEDIA_URI(uid)
            .select(LocalMediaContract.LOCAL_PATH, LocalMediaContract.DATE_TAKEN)
            .where(LocalMediaContract.CATEGORY)
            .and(MediaTypes.TYPE_IMAGE.mediaType)
            .sort("${LocalMediaContract.LOCAL_PATH} COLLATE BINARY ASC")
            .toCursor(context)
        // Both queries sort ascending with COLLATE BINARY on the path, so the two cursors list
        // paths in the same byte order.
        val systemMedias = MediaBeanQuery.IMAGE_URI
            .select(*MediaBeanQuery.imageColumns)
            .sort("${MediaStore.Images.Media.DATA} COLLATE BINARY ASC")
            .toCursor(context)
        // If either query returns no cursor, nothing is merged, any opened cursor is closed and an error is logged.
        if (localMedias != null && systemMedias != null) {
            // Both cursors are handed over here, and this method does not close them on this
            // branch.
            diffHelper.mergeLocalMedias(localMedias, systemMedias, MediaTypes.TYPE_IMAGE)
        } else {
            localMedias?.close()
            systemMedias?.close()
            "scan system image failed cursor = null".e()
        }
    }

    private fun scanVideos() {
        // Same steps as scanImages, using the video category and video projection; invoke(uid) is
        // the same call as LOCAL_MEDIA_URI(uid).
        val localMedias = LocalMediaContract.LOCAL_MEDIA_URI.invoke(uid)
            .select(LocalMediaContract.LOCAL_PATH, LocalMediaContract.DATE_TAKEN)
            .where(LocalMediaContract.CATEGORY)
            .and(MediaTypes.TYPE_VIDEO.mediaType)
            .sort("${LocalMediaContract.LOCAL_PATH} COLLATE BINARY ASC")
            .toCursor(context)
        val systemMedias =
            MediaBeanQuery.VIDEO_URI
                .select(*MediaBeanQuery.videoColumns)
                .sort("${MediaStore.Video.Media.DATA} COLLATE BINARY ASC")
                .toCursor(context)
        if (localMedias != null && systemMedias != null) {
            diffHelper.mergeLocalMedias(localMedias, systemMedias, MediaTypes.TYPE_VIDEO)
        } else {
            localMedias?.close()
            systemMedias?.close()
            "scan system videos failed cursor = null".e()
        }
    }

    override fun performExecute() {
        // The passes run one after the other; a null cursor in the image pass only logs, and the
        // video pass still runs.
        scanImages()
        scanVideos()
        // The flag is cleared only after both passes return, so schedule calls made during the
        // scan are dropped rather than queued.
        MediaDiffScheduler.setRunning(false)
    }
}
