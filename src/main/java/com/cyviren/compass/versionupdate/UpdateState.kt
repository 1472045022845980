package com.cyviren.compass.versionupdate

import java.io.File

/**
 * The states of an update.
 */
object UpdateState {
    /**
     * Success and Failed may carry a null file or cause.
     */
    sealed class DownloadState {
        data class Success(val file: File?) : DownloadState()
        data class Failed(val throwable: Throwable?) : DownloadState()
        data class Progress(val value: Int) : DownloadState()
    }
}
