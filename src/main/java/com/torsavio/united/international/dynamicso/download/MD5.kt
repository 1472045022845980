/*
 * Hashes a file or a string with MD5 and returns the digest as 32 lowercase hex characters, two
 * for each of the 16 digest bytes.
 */
package com.torsavio.united.international.dynamicso.download

import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

fun fileMd5(file: File): String {
    val digest = MessageDigest.getInstance("MD5")
    val inputStream = FileInputStream(file)
    val buffer = ByteArray(8192) // 8KB 缓冲区，可根据实际情况调整

    // 读取文件内容，更新摘要计算
    var bytesRead: Int
    try {
        while (inputStream.read(buffer).also { bytesRead = it } != -1) {
            digest.update(buffer, 0, bytesRead)
        }
    } finally {
        inputStream.close()
    }

    // 获取摘要字节数组，并将其转换为十六进制字符串
    val md5Bytes = digest.digest()
    val md5String = StringBuilder()
    for (b in md5Bytes) {
        // %02x on a signed byte prints its unsigned value, so -1 becomes ff and 10 becomes 0a.
        md5String.append(String.format("%02x", b))
    }

    return md5String.toString()
}

fun calculateMD5(input: String) =
    kotlin.runCatching {
        val digest = MessageDigest.getInstance("MD5")
        val bytes = digest.digest(input.toByteArray())
        bytes.joinToString("") { "%02x".format(it) }
    }.getOrElse {
        input
    }
