/*
 * Encrypts and decrypts byte arrays with AES-128 in CBC mode on one wrapped Cipher, and adds and
 * strips PKCS#7 padding itself because that Cipher uses NoPadding. encrypt checks key and IV
 * sizes, optionally pads, then runs the cipher; decrypt checks sizes, runs the cipher, then strips
 * padding. Size and padding failures return an empty array instead of throwing, while exceptions
 * from Cipher itself still propagate. In debug mode each stage logs its bytes through toHex.
 */
package com.bralatec.library.objectpersistence.crypto

import android.util.Log
import com.bralatec.library.objectpersistence.utils.LogConfig
import java.security.Key
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES/CBC cipher running in NoPadding mode; PKCS#7 padding is added and removed by hand.
 */
class AesCipher(
    private val mCipher: Cipher = Cipher.getInstance("AES/CBC/NoPadding")
) {

    companion object {
        /**
         * Each byte becomes two lowercase hex digits, negative bytes included, so a 16-byte block
         * gives 32 characters.
         */
        fun toHex(byteArray: ByteArray): String {
            val sb = StringBuilder()
            for (b in byteArray) {
                val st = String.format("%02x", b)
                sb.append(st)
            }
            return sb.toString()
        }
    }


    /**
     * Takes the last byte as the pad length and drops that many bytes from the end; a 32-byte
     * buffer ending in 0x0c yields its first 20 bytes.
     */
    private fun removePadding(decryptedByteArray: ByteArray): ByteArray {
        if (LogConfig.isDebug()) {
            Log.d(
                "objectpersistence",
                Thread.currentThread().name + " " + LogConfig.tag() + ": " + "remove 7Padding " + toHex(
                    decryptedByteArray
                )
            )
        }
        if (decryptedByteArray.isEmpty()) {
            return byteArrayOf()
        }
        // Byte is signed, so values 0x80 and above read as negative and fail the 1..16 check.
        val paddingLen = decryptedByteArray[decryptedByteArray.size - 1]
        // A buffer made entirely of padding, such as one 0x10 block from an empty plaintext, fails
        // the size test and returns an empty array, which still equals that plaintext.
        return if (paddingLen in 1..16 && decryptedByteArray.size - paddingLen > 0) {
            decryptedByteArray.copyOfRange(0, decryptedByteArray.size - paddingLen)
        } else {
            if (LogConfig.isDebug()) {
                Log.d("objectpersistence", Thread.currentThread().name + " " + LogConfig.tag() + ": is not pkcPadding")
            }
            byteArrayOf()
        }
    }

    /**
     * Appends 1 to 16 bytes, each holding the count: 20 bytes get twelve 0x0c bytes to reach 32,
     * and 16 bytes get a full block of 0x10, so removePadding always finds a pad byte.
     */
    private fun padPkcs7(byteArray: ByteArray): ByteArray {
        val paddingLen = 16 - byteArray.size % 16
        val byteArrayList = byteArray.toMutableList()
        if (paddingLen > 0) {
            for (i in 0 until paddingLen) {
                byteArrayList.add(paddingLen.toByte())
            }
        }
        val result = byteArrayList.toByteArray()
        if (LogConfig.isDebug()) {
            Log.d(
                "objectpersistence",
                Thread.currentThread().name + " " + LogConfig.tag() + ": " + "pkcs source " + toHex(
                    byteArray
                ) + " result " + toHex(
                    result
                )
            )
        }
        return result
    }

    fun decrypt(encryptedByteArray: ByteArray, keByteArray: ByteArray, ivByteArray: ByteArray): ByteArray {
        if (LogConfig.isDebug()) {
            Log.d(
                "objectpersistence", Thread.currentThread().name + " " + LogConfig.tag() + ": " + "decrypt " + toHex(
                    encryptedByteArray
                ) + " " + toHex(ivByteArray)
            )
        }
        // Ciphertext must be whole 16-byte blocks and key and IV exactly 16 bytes, or an empty
        // array is returned before the cipher is touched.
        if (encryptedByteArray.size % 16 != 0 || keByteArray.size != 16 || ivByteArray.size != 16) {
            if (LogConfig.isDebug()) {
                Log.d(
                    "objectpersistence",
                    Thread.currentThread().name + " " + LogConfig.tag() + ": " + "error encrypt byte size " + encryptedByteArray.size + " or key or iv byte"
                )
            }
            return byteArrayOf()
        }
        val secretKey: Key = SecretKeySpec(keByteArray, "AES")
        val ivParameterSpec = IvParameterSpec(ivByteArray)
        // The shared Cipher keeps state from init until doFinal, so calls on one instance must not
        // overlap across threads.
        mCipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec)
        val doFinal = mCipher.doFinal(encryptedByteArray)
        // An empty result may mean bad sizes, bad padding or an empty plaintext, and callers
        // cannot tell these apart.
        val result = removePadding(doFinal)
        if (LogConfig.isDebug()) {
            Log.d(
                "objectpersistence",
                Thread.currentThread().name + " " + LogConfig.tag() + ": " + "result " + toHex(
                    result
                )
            )
        }
        return result
    }

    /**
     * With pad false the caller must supply input that is already a multiple of 16 bytes.
     */
    fun encrypt(plainByteArray: ByteArray, keByteArray: ByteArray, ivByteArray: ByteArray, pad: Boolean): ByteArray {
        if (LogConfig.isDebug()) {
            Log.d(
                "objectpersistence", Thread.currentThread().name + " " + LogConfig.tag() + ": " + "encrypt " + toHex(
                    plainByteArray
                ) + " " + toHex(ivByteArray)
            )
        }
        if (keByteArray.size != 16 || ivByteArray.size != 16) {
            if (LogConfig.isDebug()) {
                Log.d("objectpersistence", Thread.currentThread().name + " " + LogConfig.tag() + ": " + "error key or iv byte")
            }
            return byteArrayOf()
        }
        val secretKey: Key = SecretKeySpec(keByteArray, "AES")
        val ivParameterSpec = IvParameterSpec(ivByteArray)
        mCipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec)
        val encByteArray = if (pad) padPkcs7(plainByteArray) else plainByteArray
        // Only reachable with pad false, because padPkcs7 always yields a multiple of 16.
        if (encByteArray.size % 16 != 0) {
            if (LogConfig.isDebug()) {
                Log.d(
                    "objectpersistence",
                    Thread.currentThread().name + " " + LogConfig.tag() + ": " + "error encrypt byte size " + encByteArray.size
                )
            }
            return byteArrayOf()
        }
        val result = mCipher.doFinal(encByteArray)
        if (LogConfig.isDebug()) {
            Log.d(
                "objectpersistence",
                Thread.currentThread().name + " " + LogConfig.tag() + ": " + "result " + toHex(
                    result
                )
            )
        }
        return result
    }
}
