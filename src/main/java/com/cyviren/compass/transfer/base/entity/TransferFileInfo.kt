package com.cyviren.compass.transfer.base.entity

import com.jaldevel.drive.cloudfile.base.IDownloadable
import com.jaldevel.drive.cloudfile.io.model.CloudFile

/**
 * A file fetched straight from a url (no cloud file behind it): its link, the name it is saved
 * under and its size. The folder it goes to is the request's [TransferDataSource].
 */
class TransferFileInfo @JvmOverloads constructor(
    private val url: String,
    private val name: String,
    private val size: Long,
    /** The folder the file is saved in; set by the request that adds it. */
    private val parentPath: String? = null,
) : IDownloadable {

    override fun getFileDlink(): String = url

    override fun getFileId(): Long = 0

    override fun getFileName(): String = name

    override fun getFilePath(): String? {
        val parent = parentPath ?: return null
        return if (parent.endsWith("/")) parent + name else "$parent/$name"
    }

    override fun getParent(): CloudFile? {
        val parent = parentPath ?: return null
        return CloudFile().apply { filePath = parent }
    }

    override fun getServerMD5(): String? = null

    override fun getSize(): Long = size
}
