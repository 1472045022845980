/*
 * Computes MD5 digests of strings or byte arrays and can turn them into hex text through HexUtils;
 * an empty input string or a caught failure yields an empty array, which md5Hex turns into "".
 */
package com.torsavio.united.core.util.codec

import android.text.TextUtils
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.io.UnsupportedEncodingException

object Md5Utils {

    fun encodeToBytes(context: String, charsetName: String): ByteArray {
        // Empty text returns no bytes, so md5Hex of "" is "" rather than a digest.
        if (TextUtils.isEmpty(context)) {
            return ByteArray(0)
        }
        return try {
            // 编码str
            val charset = Charset.forName(charsetName)
            val bytes = context.toByteArray(charset)
            // 计算bytes的MD5
            md5(bytes)
        } catch (e: UnsupportedEncodingException) {
            ByteArray(0)
        }
    }

    /**
     * length limits hashing to the first length bytes, starting at offset 0.
     */
    fun md5(content: ByteArray, length: Int = content.size): ByteArray {
        return try {
            val digester = MessageDigest.getInstance("MD5")
            digester.reset()
            digester.update(content, 0, length)
            digester.digest()
        } catch (e: NoSuchAlgorithmException) {
            ByteArray(0)
        }
    }

    fun md5Hex(content: String, charsetName: String = "UTF-8", upperCase: Boolean = false): String {
        val bytes = encodeToBytes(content, charsetName)
        if (bytes.isEmpty()) {
            return ""
        }
        return HexUtils.toHexString(bytes, upperCase = upperCase)
    }

}
