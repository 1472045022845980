package com.jaldevel.drive.db.unzip

import android.net.Uri
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract

/** Uris of the cached file lists that the unzip screens load (one directory of an archive's files). */
object UpsertDownloadDbHelper {

    /** The files directly under [path], for the account of [ndus]. */
    fun buildFilesUri(path: String, ndus: String): Uri =
        CloudFileContract.FilesContract.getDirectoryFilesUri(path, ndus)
}
