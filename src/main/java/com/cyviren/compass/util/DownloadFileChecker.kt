package com.cyviren.compass.util

import android.content.Context
import com.cyviren.compass.statistics.StatisticsLogForMutilFields
import java.util.Locale

/**
 * Records each file the user starts downloading from the file list: one count per file under its
 * type (the extension of its name, "none" without one); files saved from a share count apart.
 */
object DownloadFileChecker {

    @JvmStatic
    fun check(context: Context?, fileName: String?, fromShare: Boolean) {
        val suffix = fileName.orEmpty().substringAfterLast('.', "").lowercase(Locale.ROOT).ifEmpty { "none" }
        StatisticsLogForMutilFields.getInstance().updateCount(
            if (fromShare) "share_download_file_type" else "download_file_type", suffix
        )
    }
}
