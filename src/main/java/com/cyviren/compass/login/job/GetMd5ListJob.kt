/*
 * Fetches a list of MD5 entries from the account API and hands it to the caller only after an RSA
 * signature check over it passes. performExecute runs three steps in order: fetchPublicKey
 * downloads and unwraps the RSA public key, verifyMd5List downloads the list text with its
 * signature and checks it against that key, and parseMd5List turns the verified JSON into
 * MD5MapItem objects. Each step returns null on failure, and performExecute then logs the failure
 * and answers the ResultReceiver with wrong(). A missing network answers networkWrong() before any
 * request is made, and success delivers the parsed list through right().
 */
package com.cyviren.compass.login.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.base.network.NetworkUtils
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.kernel.util.encode.KeyDecoder
import com.jaldevel.drive.kernel.util.encode.KeyDecryptor
import com.jaldevel.drive.kernel.util.encode.RsaUtils
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.wrong
import com.cyviren.compass.log.AppLogger
import com.cyviren.compass.login.model.MD5ListResponse
import com.cyviren.compass.login.model.MD5MapItem
import com.cyviren.compass.login.model.RSAKeyResponse
import com.cyviren.compass.login.parser.AccountApi
import com.cyviren.compass.statistics.StatisticsReporter

/**
 * 获取经 rsa 公钥校验过签名的 md5 列表
 */
@Tag("GetMD5ListJob")
class GetMd5ListJob(private val context: Context, private val receiver: ResultReceiver) : TimedJob("GetMD5ListJob") {

    override fun performExecute() {
        // Checked first so that no request is attempted while offline.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            AppLogger.log("login_event_get_md5list", "no network")
            receiver.networkWrong()
            return
        }

        // 获取 rsa公钥
        val rsaPublicKey = fetchPublicKey()
        if (rsaPublicKey.isNullOrBlank()) {
            AppLogger.log("login_event_get_md5list", "get public key error")
            receiver.wrong()
            return
        }

        // 获取 md5列表
        val md5List = verifyMd5List(rsaPublicKey)
        if (md5List.isNullOrBlank()) {
            AppLogger.log("login_event_get_md5list", "RSAVerify Error")
            receiver.wrong()
            return
        } else {
            // Only text that passed the signature check is parsed. A JSON array with no items,
            // such as "[]", gives an empty list and is treated like a parse failure.
            val list = parseMd5List(md5List)
            if (list.isNullOrEmpty()) {
                receiver.wrong()
                AppLogger.log("login_event_get_md5list", "parse Md5 failed")
                // The report carries the whole verified list text.
                StatisticsReporter.report("login_h5_md5_list_request_failed",
                    "parseMd5List_md5ListContent=$md5List")
            } else {
                receiver.right(list)
            }
        }
    }

    /**
     * Requests the key with empty account credentials. Any exception is logged and its message
     * kept for the failure report, so a thrown error and a blank key both end in a report and a
     * null result.
     */
    private fun fetchPublicKey(): String? {
        var publicKeyResponse: RSAKeyResponse? = null
        var errorMsg = ""
        try {
            publicKeyResponse = AccountApi("", "").getRsaPublicKey()
        } catch (e: Exception) {
            e.e()
            errorMsg = e.message ?: ""
        }

        val readStr = publicKeyResponse?.data?.key
        if (readStr.isNullOrBlank()) {
            StatisticsReporter.report("public_key_request_failed",
                "publicKeyResponse=$publicKeyResponse errorMsg=$errorMsg")
            return null
        }

        // The key string passes through KeyDecoder and then KeyDecryptor, and the final bytes are
        // read as UTF-8. A null from either stage reports the same event, and return@run null
        // leaves only the run block, so that null becomes the function's result.
        return readStr.run {
            val decodedBytes = KeyDecoder.decode(this)
            if (decodedBytes == null) {
                StatisticsReporter.report("public_key_request_failed",
                    "publicKeyResponse=$publicKeyResponse errorMsg=$errorMsg")
                return@run null
            }
            val bytes = KeyDecryptor.decrypt(decodedBytes)
            if (bytes == null) {
                StatisticsReporter.report("public_key_request_failed",
                    "publicKeyResponse=$publicKeyResponse errorMsg=$errorMsg")
                return@run null
            }
            String(bytes, Charsets.UTF_8)
        }
    }

    /**
     * Both staticMap and sign must be non-blank. A thrown request error leaves response null, so
     * it takes the same report-and-null path as an incomplete response.
     */
    private fun verifyMd5List(publicKey: String): String? {
        var response: MD5ListResponse? = null
        try {
            response = AccountApi("", "").getStaticMd5List()
        } catch (e: Exception) {
            e.e()
        }

        val verify_md5List = response?.data?.staticMap
        val verify_sign = response?.data?.sign

        if (verify_md5List.isNullOrBlank() || verify_sign.isNullOrBlank()) {
            StatisticsReporter.report("login_h5_md5_list_request_failed",
                "md5ListResponse=$response")
            return null
        }

        // The PEM markers are stripped so only the key body reaches RsaUtils.verify. For example,
        // "-----BEGIN PUBLIC KEY-----ABC-----END PUBLIC KEY-----" becomes "ABC". The unmodified
        // staticMap text is returned only when verification succeeds.
        return if (RsaUtils.verify(verify_md5List, verify_sign,
                publicKey.removePrefix("-----BEGIN PUBLIC KEY-----")
                    .removeSuffix("-----END PUBLIC KEY-----"))) {
            verify_md5List
        } else {
            StatisticsReporter.report("login_h5_md5_list_request_failed",
                "verify_md5ListResponse=$response")
            null
        }
    }

    /**
     * Malformed JSON raises JsonParseException, which is logged and turned into null. Any other
     * exception type is not caught here.
     */
    private fun parseMd5List(md5ListContent: String): List<MD5MapItem>? {
        try {
            return Gson().fromJson<List<MD5MapItem>>(md5ListContent, Md5ListTypeToken().type)
        } catch (e: JsonParseException) {
            e.e()
        }
        return null
    }

    /**
     * Subclassing TypeToken keeps the generic argument List<MD5MapItem> available at runtime, so
     * Gson knows the element type to build.
     */
    private class Md5ListTypeToken : TypeToken<List<MD5MapItem>>() {}
}
