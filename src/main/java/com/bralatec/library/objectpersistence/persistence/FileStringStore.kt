/*
 * Stores one string per key in a file in dir whose name is the MD5 hex of the key, and keeps the
 * last string read or written in a soft-referenced cache. The cache is not keyed: it holds
 * whichever content was handled last, and a hit skips the file entirely. Writes go to a temporary
 * file named by hash, time and thread id, then replace the target by deleting it and renaming the
 * temp file. Both operations are synchronized on the instance and report status codes, 0 meaning
 * success.
 */
package com.bralatec.library.objectpersistence.persistence

import android.util.Log
import com.bralatec.library.objectpersistence.utils.LogConfig
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.lang.ref.SoftReference
import java.security.MessageDigest

class FileStringStore(private val dir: File) : IStringLocal {
    // TODO 目前只是简单进行字符串判断，还可以使用 Key Type Value 级别的缓存
    @Volatile
    private var cache: SoftReference<String>? = null

    /**
     * Returns MD5 of an input string.
     */
    private fun String.md5(): String {
        // Each digest byte becomes two lowercase hex digits, so any key yields a 32-character file
        // name.
        val md = MessageDigest.getInstance("MD5")
        val digest = md.digest(this.toByteArray())
        val sb = StringBuilder()
        for (currentDigest in digest) {
            sb.append(String.format("%02x", currentDigest))
        }
        return sb.toString()
    }

    private fun d(message: String) {
        if (LogConfig.isDebug()) {
            Log.d("objectpersistence", "${Thread.currentThread().name} ${LogConfig.processName()}: $message")
        }
    }

    // 内容过长时只输出首尾各 50 个字符
    private fun StringBuilder.contentSummary() =
            if (length > 50)
                /**
                 * For a 120-character builder this joins characters 0–49 and 70–119 with a space.
                 */
                substring(0, 50) + " " + substring(length - 50, length)
            else toString()

    /** When the content was last read from or written to the file. */
    @Volatile
    private var timestamp = 0L

    override fun getTimestamp(): Long = timestamp

    override fun size(): Long {
        // Estimate of two bytes per cached character; 0 once the soft reference is cleared or
        // before any read or write.
        return (cache?.get()?.length ?: 0) * 2L
    }

    @Synchronized
    override fun getString(key: String): Pair<Int, String?> {
        // A cache hit returns code 0 without reading the file or updating timestamp.
        cache?.get()?.apply { d("hit cache $key"); return 0 to this }

        val content = StringBuilder()
        val file = File(dir, key.md5())
        var failed = false

        runCatching {
            // A missing file yields an empty string with code 0, and that empty string is cached.
            if (file.exists()) {
                FileInputStream(file).use {
                    val bytes = ByteArrayOutputStream()
                    val buffer = ByteArray(1024)
                    var len: Int
                    len = it.read(buffer)
                    while (len != -1) {
                        bytes.write(buffer, 0, len)
                        len = it.read(buffer)
                    }
                    // Kotlin decodes as UTF-8, matching value.toByteArray() in putString.
                    val tmp = String(bytes.toByteArray())
                    content.append(tmp)
                }
            }
        }.onFailure {
            // 只有非调试模式下的 Exception 返回失败，其余情况按已读到的内容返回
            if (it is Exception && !LogConfig.isDebug()) failed = true
        }
        d("get File ${file.absolutePath} key: $key content: ${content.contentSummary()}")
        if (failed) {
            // Failure leaves cache and timestamp unchanged.
            return -2 to null
        }
        val result = content.toString()
        cache = SoftReference(result)
        timestamp = System.currentTimeMillis()
        return 0 to result
    }

    @Synchronized
    override fun putString(key: String, value: String): Int {
        // Identical content to the cached string skips the disk write and returns 0.
        cache?.get()?.apply {
            if (this == value) {
                d("do not need put same content $key, $value")
                return 0
            }
        }
        try {
            // 先写到临时文件中
            val file = File(dir, key.md5() + "-${System.currentTimeMillis()}-${Thread.currentThread().id}")

            // content
            val content = if (value.length > 50)
                value.substring(0, 50) + "  " + value.substring(value.length - 50, value.length)
            else value
            d("put File ${file.absolutePath} key: $key content: $content")

            // Returns -100 when the temp file neither exists nor can be created.
            if (!file.exists() && !file.createNewFile()) {
                d("create file failed")
                return -100
            }

            BufferedOutputStream(FileOutputStream(file)).use {
                val bytes = value.toByteArray()
                it.write(bytes)
            }

            // 覆盖
            val source = File(dir, key.md5())
            // If the old target cannot be deleted, the temp file is removed and -101 is returned.
            val exist = if (source.exists()) {
                val result = source.delete()
                d("delete result $result")
                result
            } else true

            if (exist) {
                // A failed rename returns -2 without updating cache or timestamp.
                val result = file.renameTo(source)
                d("rename result $result")
                if (!result) {
                    return -2
                }
                // The cache changes only after the new file is in place.
                cache = SoftReference(value)
                timestamp = System.currentTimeMillis()
            } else {
                file.delete()
                return -101
            }

            return 0
        } catch (e: Exception) {
            // Debug builds rethrow I/O errors; release builds report -2.
            if (LogConfig.isDebug()) {
                throw e
            }
            return -2
        }
    }
}
