/*
 * Turns a cloud file's path into an Int key by lowercasing it with the default locale and taking
 * the string's hash code, so paths that differ only in letter case get the same key.
 */
package com.cyviren.compass.share.viewmodel

import com.jaldevel.drive.cloudfile.io.model.CloudFile
import java.util.Locale

object CloudFileHash {
    fun getPathHash(file: CloudFile): Int {
        return computePathHash(file)
    }

    private fun computePathHash(file: CloudFile): Int {
        val filePath = file.filePath
        val path: String = filePath.lowercase(Locale.getDefault())
        return path.hashCode()
    }
}
