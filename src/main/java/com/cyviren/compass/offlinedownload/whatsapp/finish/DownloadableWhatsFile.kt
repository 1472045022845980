/*
 * Adapts raw nullable values to IDownloadable: a null link or name reads as an empty string and a
 * null size as 0. MD5 is always null and the id is always 0.
 */
package com.cyviren.compass.offlinedownload.whatsapp.finish

import com.jaldevel.drive.cloudfile.base.IDownloadable
import com.jaldevel.drive.cloudfile.io.model.CloudFile

class DownloadableWhatsFile(
    private val rawDlink:String?,
    private val rawName: String?,
    private val rawSize: Long?,
    private val rawPath: String?
) : IDownloadable {
    override fun getFileDlink(): String {
        return rawDlink ?: ""
    }

    override fun getSize(): Long {
        return rawSize ?: 0
    }

    override fun getServerMD5(): String? {
        return null
    }

    override fun getFileId(): Long {
        return 0
    }

    override fun getFilePath(): String? {
        // Joins path and name with one slash, so the paths "/a/" and "/a" with the name "b" both
        // give "/a/b".
        if (rawPath == null) return null
        return if (rawPath.endsWith("/")) rawPath + rawName
        else "$rawPath/$rawName"
    }

    override fun getFileName(): String {
        return rawName ?: ""
    }

    /**
     * The parent carries only filePath and is absent exactly when the path is null.
     */
    override fun getParent(): CloudFile? {
        if (rawPath == null) return null
        return CloudFile().apply { filePath = rawPath }
    }
}
