package com.jaldevel.drive.cloudfile.utils

import android.util.Base64
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import java.util.Locale

/**
 * Md5 text as the file lists store and compare it (32 lower-case hex digits), and sums over cloud
 * files. The server's md5 fields are read under several names; they all normalize the same way.
 */
object CloudFileUtils {

    private val HEX_MD5 = Regex("^[0-9a-fA-F]{32}$")

    /** A 32-digit hex md5 in lower case; any other text is returned as given (trimmed). */
    @JvmStatic
    fun normalizeMd5(md5: String?): String? {
        val text = md5?.trim() ?: return null
        return if (HEX_MD5.matches(text)) text.lowercase(Locale.ROOT) else text
    }

    @JvmStatic
    fun formatMd5(md5: String?): String? = normalizeMd5(md5)

    @JvmStatic
    fun md5Transform(md5: String?): String? = normalizeMd5(md5)

    @JvmStatic
    fun encryptMd5(md5: String?): String? = normalizeMd5(md5)

    @JvmStatic
    fun getTotalSize(files: List<CloudFile>?): Long = files?.sumOf { it.size } ?: 0L
}

/** [CloudFileUtils.normalizeMd5] of this md5. */
fun String.convertMd5(): String = CloudFileUtils.normalizeMd5(this) ?: this

/** Md5 helpers under the names the preview code uses. */
object Md5Utils {
    @JvmStatic
    fun convertMd5(md5: String?): String? = CloudFileUtils.normalizeMd5(md5)
}

/** File helpers of the cloud file library. */
object FileUtils {
    /** A md5 sent as base64 of its 16 bytes, as hex text; other input throws. */
    @JvmStatic
    fun decodeBase64(text: String): String {
        val bytes = Base64.decode(text, Base64.DEFAULT)
        require(bytes.size == 16) { "not a base64 md5: $text" }
        return bytes.joinToString("") { String.format(Locale.ROOT, "%02x", it) }
    }
}
