/*
 * Turns strings into Base64 AES ciphertext and back through AesCipher, using a key hashed from the
 * constructor's key string and one fixed IV for both directions. encryptString pads, encrypts and
 * Base64-encodes; decryptString decodes, decrypts and unpads. Each returns an empty string when a
 * step fails.
 */
package com.bralatec.library.objectpersistence.crypto

import android.util.Base64
import com.bralatec.library.objectpersistence.utils.LogConfig
import java.nio.charset.Charset
import java.security.MessageDigest

class StringCrypto(private val key: String) {

    companion object {
        /**
         * UTF-8 is used for the plaintext, the decrypted text and the IV, so both directions
         * produce matching bytes.
         */
        private fun getCharset(): Charset = Charset.forName("UTF-8")
    }

    fun encryptString(value: String): String {
        var result = ""
        try {
            try {
                val aesCrypto: AesCipher = AesCipher()
                val bytesKey = deriveKey(key)
                // The literal is 16 ASCII characters and encodes to the 16 bytes AesCipher
                // requires of an IV; decryptString must use the same bytes.
                val iv = "stringEnCryptIV$".toByteArray(getCharset())
                val cipherEnc1 = aesCrypto.encrypt(
                    value.toByteArray(getCharset()),
                    bytesKey,
                    iv,
                    true
                )
                result = encodeBase64(cipherEnc1)
            } catch (e: Exception) {
                if (LogConfig.isDebug()) {
                    throw e
                }
            }
        } catch (e: Throwable) {
            // any failure yields an empty string
        }
        return result
    }

    fun decryptString(value: String): String {
        var decryptedString = ""
        try {
            try {
                val aesCrypto = AesCipher()
                val bytesKey = deriveKey(key)
                val cipherEnc = decodeBase64(value)

                val iv = "stringEnCryptIV$".toByteArray(getCharset())
                // If padding cannot be removed, AesCipher returns an empty array, which becomes an
                // empty string.
                decryptedString = String(
                    aesCrypto.decrypt(cipherEnc, bytesKey, iv),
                    getCharset()
                )
            } catch (e: Exception) {
                if (LogConfig.isDebug()) {
                    throw e
                }
            }
        } catch (e: Throwable) {
            // any failure yields an empty string
        }
        return decryptedString
    }

    private fun encodeBase64(byteArray: ByteArray): String {
        // DEFAULT breaks long output into lines, and decodeBase64 uses the same flag so it accepts
        // them.
        return Base64.encodeToString(byteArray, Base64.DEFAULT)
    }

    private fun decodeBase64(target: String): ByteArray {
        return Base64.decode(target, Base64.DEFAULT)
    }

    private fun deriveKey(source: String): ByteArray {
        val bytes = source.toByteArray()
        return digestKey(bytes)
    }

    private fun digestKey(byteArray: ByteArray): ByteArray {
        var finalKey: ByteArray
        val messageDigest = MessageDigest.getInstance("SHA-256")
        messageDigest.update(byteArray)
        val digestByteArray = messageDigest.digest()
        // The SHA-256 digest is 32 bytes; slices of 5, 2, 4 and 5 bytes (indices 1-5, 8-9, 12-15,
        // 26-30) join into the 16-byte key that AES-128 needs.
        finalKey = digestByteArray.copyOfRange(1, 6)
        finalKey += digestByteArray.copyOfRange(8, 10)
        finalKey += digestByteArray.copyOfRange(12, 16)
        finalKey += digestByteArray.copyOfRange(26, 31)
        return finalKey
    }
}
