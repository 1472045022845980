package com.jaldevel.drive.kernel.system.file.storage

import java.io.File
import java.io.IOException

/**
 * Writes bytes into a named file of a folder (made when missing).
 */
object FileNameProvider {

    /** The written file's absolute path, or null when the folder or file can't be written. */
    @JvmStatic
    fun writeToFile(fileName: String, bytes: ByteArray, dir: File): String? {
        if (!dir.exists() && !dir.mkdirs()) {
            return null
        }
        val file = File(dir, fileName)
        return try {
            file.writeBytes(bytes)
            file.absolutePath
        } catch (e: IOException) {
            null
        }
    }
}
