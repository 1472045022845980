package com.cyviren.compass.transfer

import android.content.Context
import android.net.Uri
import com.cyviren.compass.base.settings.DownloadPathUtils
import java.io.File

/**
 * Paths of transfer tasks: a task's name and extension from its remote url, the local file that a
 * task's local url names, and the download folder that the transfer service prepares at start.
 */
object AppStartupHelper {

    /** Creates the default download folder, so that the first task can write into it. */
    @JvmStatic
    fun prepare(context: Context) {
        File(DownloadPathUtils.getDefaultDirectory(context)).mkdirs()
    }

    /** The last segment of a remote path or url, without its query. */
    @JvmStatic
    fun getFileName(remoteUrl: String?): String =
        remoteUrl.orEmpty().substringBefore('?').trimEnd('/').substringAfterLast('/')

    /** The extension of [remoteUrl]'s file name with its dot (".mp4"), or "" when it has none. */
    @JvmStatic
    fun getFileExtension(remoteUrl: String?): String {
        val name = getFileName(remoteUrl)
        val dot = name.lastIndexOf('.')
        return if (dot <= 0) "" else name.substring(dot)
    }

    /** The file path that a task's local url (a file uri or a plain path) names. */
    @JvmStatic
    fun getTaskPath(localUrl: String?): String {
        val url = localUrl.orEmpty()
        return if (url.startsWith("file://")) Uri.parse(url).path.orEmpty() else url
    }

    /** The url an image loader reads a task's local copy from: content and file uris as they are. */
    @JvmStatic
    fun getImageUrl(localUrl: String?): String {
        val url = localUrl.orEmpty()
        return if (url.startsWith("/")) Uri.fromFile(File(url)).toString() else url
    }
}
