/*
 * Renders each byte as two hex digits, lowercase unless asked, and appends the separator after
 * every byte, including the last.
 */
package com.torsavio.united.core.util.codec

object HexUtils {

    fun toHexString(bytes: ByteArray?, separator: String = "", upperCase: Boolean = false): String {
        if (null == bytes) {
            return ""
        }
        val hexString = StringBuilder()
        for (aByte in bytes) {
            // With %02x, a negative byte such as -1 gives "ff".
            var hex = String.format("%02x", aByte)
            if (upperCase) {
                hex = hex.uppercase()
            }
            hexString.append(hex).append(separator)
        }
        return hexString.toString()
    }
}
