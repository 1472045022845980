package com.cyviren.compass.statistics

import com.jaldevel.drive.kernel.architecture.config.ConfigManager2

/**
 * Counting events in the app's event log ([StatisticsLogForMutilFields]): an event by key, an event
 * once per install, or a file by its type (audio, doc, video, image, app, zip, other).
 */
object StatisticsLog {

    private const val ONCE_PREFIX = "statistics_log_once_"

    @JvmStatic
    fun updateCount(key: String) = StatisticsLogForMutilFields.getInstance().updateCount(key)

    @JvmStatic fun countEvent(key: String) = updateCount(key)
    @JvmStatic fun logEvent(key: String) = updateCount(key)

    /** Counts [key] the first time only; later calls on this install do nothing. */
    @JvmStatic
    fun logEventOnce(key: String) {
        val flag = ONCE_PREFIX + key
        if (ConfigManager2.getInstance().getBoolean(flag, false)) return
        ConfigManager2.getInstance().putBoolean(flag, true)
        updateCount(key)
    }

    /** Counts the event with a value field (e.g. the network type). */
    @JvmStatic
    fun countWithValue(key: String, value: Int) =
        StatisticsLogForMutilFields.getInstance().updateCount(key, value.toString())

    @JvmStatic fun countEventWithValue(key: String, value: Int) = countWithValue(key, value)

    @JvmStatic
    fun countWithValue(key: String, value: String?) =
        StatisticsLogForMutilFields.getInstance().updateCount(key, value.orEmpty())

    @JvmStatic fun countEventWithValue(key: String, value: String?) = countWithValue(key, value)

    /** A category tab was opened. */
    @JvmStatic
    fun updateCategoryCount(category: Int) = countWithValue("category_click", category)

    /** Counts a file opened or shared by its type. */
    @JvmStatic
    fun countFilePath(path: String?) = StatisticsLogForMutilFields.getInstance().logFileType("file_type_count", path)

    @JvmStatic fun logPath(path: String?) = countFilePath(path)
    @JvmStatic fun countByPath(path: String?) = countFilePath(path)

    /** Counts a media file played, by its type. */
    @JvmStatic
    fun logMediaPlay(path: String?) = StatisticsLogForMutilFields.getInstance().logFileType("media_play_count", path)

    @JvmStatic fun recordVideoPlay(path: String?) = logMediaPlay(path)

    /** Counts a video played, by the video's md5. */
    @JvmStatic
    fun countVideoPlay(md5: String?) = StatisticsLogForMutilFields.getInstance().updateCount("video_play_count", md5.orEmpty())
}
