package com.cyviren.compass.statistics.reporting

import android.content.Context
import com.cyviren.compass.statistics.StatisticsLogForMutilFields
import com.cyviren.compass.stats.StatsManager
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2

/**
 * Hands the recorded statistics on (writes out every channel of [StatsManager]) and records the
 * transfer and backup reports. There is no statistics server here, so "upload" ends at the
 * channels' local files.
 */
object StatisticsFileUpload {

    private const val KEY_LAST_UPLOAD = "statistics_file_last_upload_time"
    private const val KEY_LAST_TODAY_REPORT = "statistics_file_last_today_report_day"
    private const val KEY_BACKUP_END = "statistics_file_backup_end_time"
    private const val DAY = 24L * 60 * 60 * 1000

    @JvmStatic
    fun upload() {
        StatsManager.getInstance().flushAll()
        ConfigManager2.getInstance().putLong(KEY_LAST_UPLOAD, System.currentTimeMillis())
    }

    @JvmStatic
    fun uploadFiles(context: Context) = upload()

    @JvmStatic
    fun uploadLogs(context: Context) = upload()

    /** Uploads when the last upload is a day old or more (or never happened). */
    @JvmStatic
    fun uploadIfNeeded(context: Context) {
        val last = ConfigManager2.getInstance().getLong(KEY_LAST_UPLOAD, 0L)
        if (System.currentTimeMillis() - last >= DAY) {
            upload()
        }
    }

    @JvmStatic
    fun reportDownload() = StatisticsLogForMutilFields.getInstance().updateCount("transfer_report_download")

    @JvmStatic
    fun reportUpload() = StatisticsLogForMutilFields.getInstance().updateCount("transfer_report_upload")

    /** Counts the day's transfer report once a day. */
    @JvmStatic
    fun reportToday() {
        val today = System.currentTimeMillis() / DAY
        if (ConfigManager2.getInstance().getLong(KEY_LAST_TODAY_REPORT, -1L) != today) {
            ConfigManager2.getInstance().putLong(KEY_LAST_TODAY_REPORT, today)
            StatisticsLogForMutilFields.getInstance().updateCount("transfer_report_today")
        }
    }

    /** Marks that a backup run ended now; [report] records it. */
    @JvmStatic
    fun markEnd() {
        ConfigManager2.getInstance().putLong(KEY_BACKUP_END, System.currentTimeMillis())
    }

    @JvmStatic
    fun report() {
        val end = ConfigManager2.getInstance().getLong(KEY_BACKUP_END, 0L)
        if (end > 0) {
            StatisticsLogForMutilFields.getInstance().logEvent("album_backup_end", end.toString())
            ConfigManager2.getInstance().putLong(KEY_BACKUP_END, 0L)
        }
        upload()
    }
}
