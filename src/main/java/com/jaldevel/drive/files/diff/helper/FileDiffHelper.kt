package com.jaldevel.drive.files.diff.helper

import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3

/**
 * State of the cloud file diff, which keeps the local cloud file list in step with the server page
 * by page (DiffNoFrequencyCtrlJob): its cursor, whether it reached the last page ("diff_result"),
 * and whether the cloud images were merged from that list (MergeCloudImageJob).
 */
object FileDiffHelper {

    @Volatile
    private var started = false

    /** The cursor the next diff page starts from; empty for a full diff. */
    @JvmStatic
    fun getCursor(): String = ConfigManager3.getInstance().getString("diff_cursor", "")

    /** The app keeps its file list by diff; a list request doesn't stop a diff in flight. */
    @JvmStatic
    fun isEnabled(): Boolean = true

    @JvmStatic
    fun isDiffEnabled(): Boolean = isEnabled()

    @JvmStatic
    fun isDiffNeeded(): Boolean = isEnabled()

    /** The diff has reached its last page: the local list holds every cloud file. */
    @JvmStatic
    fun isDiffFinished(): Boolean = ConfigManager3.getInstance().getBoolean("diff_result")

    @JvmStatic
    fun isDiffReady(): Boolean = isDiffFinished()

    /** With the whole list local, searching runs on the local database. */
    @JvmStatic
    fun isLocalSearchAvailable(): Boolean = isDiffFinished()

    @JvmStatic
    fun isNewCloudSearchEnabled(): Boolean = isDiffFinished()

    /** A diff was started and hasn't reached its last page yet. */
    @JvmStatic
    fun isRunning(): Boolean = started && !isDiffFinished()

    @JvmStatic
    fun isDiffInProgress(): Boolean = isRunning()

    @JvmStatic
    fun start() {
        started = true
        CloudFileTaskLauncher.startDiffNoFrequencyCtrl(BaseShellApplication.getContext(), null)
    }

    /** Forgets the diff's progress, so the next diff fetches the whole list again. */
    @JvmStatic
    fun reset() {
        started = false
        ConfigManager3.getInstance().remove("diff_cursor")
        ConfigManager3.getInstance().remove("diff_result")
        ConfigManager3.getInstance().remove("last_diff_time")
        ConfigManager3.getInstance().commit()
    }

    @JvmStatic
    fun resetDiff() = reset()

    /** Cloud images can be merged from the cloud file list once the diff has the whole list. */
    @JvmStatic
    fun isMergeEnabled(): Boolean = isDiffFinished()

    @JvmStatic
    fun isImageMerged(): Boolean = ConfigManager3.getInstance().getBoolean("has_merged_to_cloud_image")

    /** Videos still have to be merged into the cloud images. */
    @JvmStatic
    fun isVideoIncluded(): Boolean =
        !ConfigManager3.getInstance().getBoolean("has_merged_video_to_cloud_image")

    @JvmStatic
    fun isVideoMergeEnabled(): Boolean = isVideoIncluded()
}
