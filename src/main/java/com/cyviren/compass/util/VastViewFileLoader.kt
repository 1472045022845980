/*
 * Feeds a video source string to a VastView, treating it either as a path or URL, or as a content
 * URI opened through the app's content resolver.
 */
package com.cyviren.compass.util

import android.net.Uri
import com.jaldevel.drive.kernel.BaseShellApplication
import com.torsavio.kotlin.extension.e
import com.media.vast.VastView
import com.cyviren.compass.statistics.StatisticsReporter
import java.io.File

fun VastView.setVideoSource(uriStr: String?) {
    uriStr ?: return
    // The https check is already covered by the case-insensitive http prefix.
    if (uriStr.startsWith(File.separator) || uriStr.startsWith("http", true) || uriStr.startsWith("https", true)) {
        setFilePath(uriStr)
        return
    }
    try {
        // detachFd hands the raw descriptor to the view; a null descriptor returns without setting
        // a source.
        setFileFd(
            BaseShellApplication.getInstance().contentResolver
                .openFileDescriptor(Uri.parse(uriStr), "r")?.detachFd() ?: return
        )
    } catch (securityException: Exception) {
        // Any failure is reported with the URI and message, then the string is tried as a plain
        // file path if that file exists.
        securityException.e()
        StatisticsReporter.reportEvent(
            "open_fd_security_exception_v2", uriStr,
            "${securityException.message}"
        )
        try {
            if (File(uriStr).exists()) {
                setFilePath(uriStr)
            }
        } catch (e: Exception) {
            e.e()
        }
    }
}

/** The callers' name for the function of this file. */
object VastViewFileLoader {
    @JvmStatic
    fun setVideoSource(vastView: VastView, uriStr: String?) = vastView.setVideoSource(uriStr)
}
