package com.cyviren.compass.error

import androidx.annotation.StringRes
import com.valnetec.drive.R

/**
 * The message (a string resource) for an error code of the offline-download (link, magnet, BT)
 * requests.
 */
object ErrorMessageMapper {

    @JvmStatic
    @StringRes
    fun getErrorMessage(errno: Int): Int = when (errno) {
        // 0: the text is not a link the service can take.
        0 -> R.string.offline_link_invalid
        // No space left in the cloud for the download.
        -32, -10, 36009 -> R.string.cloudfile_not_enough
        else -> R.string.title_offline_download_failed
    }

    @JvmStatic
    @StringRes
    fun getErrorStringRes(errno: Int): Int = getErrorMessage(errno)
}
