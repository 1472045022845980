/*
 * Computes a file's MD5 as a 32-digit lowercase hex string. computeFileMd5 returns null for
 * missing paths, non-files and any exception; small files are streamed through a MessageDigest by
 * computeMd5, while larger files are reduced to a list of slice MD5 values from FileMd5Slicer,
 * serialized as a JSON array, and that text is hashed.
 */
package com.cyviren.compass.cloudimage.helper

import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.util.RFile
import com.jaldevel.drive.kernel.util.encode.EncodeUtil
import com.torsavio.kotlin.extension.e
import com.cyviren.compass.util.FileMd5Slicer
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import org.json.JSONArray

fun computeFileMd5(localFile: RFile): String? {
    return runCatching {
        if (localFile.exists() && localFile.isFile()) {
            val fileLength = localFile.length()
            // Files up to 4 MiB are hashed whole; larger ones by the MD5 of their block list
            if (fileLength <= 4194304L) {
                computeMd5(localFile)
            } else {
                // The hash depends on the order and content of this list, so the same file always
                // yields the same value only if the slicer is deterministic.
                val listReadSize = FileMd5Slicer().computeSliceMd5List(fileLength, localFile)
                EncodeUtil.md5(JSONArray(listReadSize).toString(), false)
            }
        } else {
            null
        }
    }.getOrNull()
}

fun computeMd5(file: RFile?): String? {
    // Returns null if the platform offers no MD5 digest.
    val digest: MessageDigest = try {
        MessageDigest.getInstance("MD5")
    } catch (e: NoSuchAlgorithmException) {
        "Exception while getting digest".e()
        return null
    }

    var `is`: InputStream? = null
    try {
        // A null file leaves the stream null, which returns null below.
        `is` = file?.openInputStream(BaseShellApplication.getContext())
    } catch (e: FileNotFoundException) {
        "Exception while getting FileInputStream".e()
        return null
    }

    if (`is` == null) return null

    val buffer = ByteArray(4096)
    var read = 0
    var md5sum: String? = null
    try {
        while (true) {
            read = `is`.read(buffer)
            // read gives -1 at end of stream; zero is treated as the end as well.
            if (read <= 0) break
            digest.update(buffer, 0, read)
        }

        val md5 = digest.digest()
        // Signum 1 keeps the value positive; toString(16) drops leading zeros, so a digest whose
        // first byte is 0x0a gives 31 digits, padded to 32 with a space that the next lines turn
        // into '0'.
        val bi = BigInteger(1, md5)
        md5sum = bi.toString(16)
        md5sum = String.format("%32s", md5sum)
        md5sum = md5sum.replace(' ', '0')
    } catch (e: IOException) {
        e.printStackTrace()
        md5sum = "Unable to process file for MD5".e()
    } finally {
        // The stream is closed in every case; a failure to close is only logged.
        try {
            `is`.close()
        } catch (e: IOException) {
            "Exception on closing MD5 input stream".e()
        }
    }
    return md5sum
}
