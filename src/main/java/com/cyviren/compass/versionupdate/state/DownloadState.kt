package com.cyviren.compass.versionupdate.state

import java.io.File

/**
 * Success and Failed may carry a null file or cause.
 */
sealed class DownloadState {
    data class Success(val file: File?) : DownloadState()
    data class Failed(val throwable: Throwable?) : DownloadState()
    data class Progress(val value: Int) : DownloadState()
}
