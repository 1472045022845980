package com.cyviren.compass.network.request

import com.jaldevel.drive.kernel.architecture.net.RequestCommonParams
import com.jaldevel.drive.kernel.util.encode.EncodeUtil
import okhttp3.HttpUrl

/**
 * Puts the client's common query parameters on a request URL and signs it with a timestamp and
 * its rand (see [generateRand]). A parameter that the URL already has is kept.
 */
object RequestSigner {

    /** The client's parameters alone, for passport (login) requests, which carry no account. */
    fun applyPassport(builder: HttpUrl.Builder) {
        addMissing(builder, RequestCommonParams.getParams())
    }

    /** The client's parameters, the account's user id, a log id, the timestamp and its rand. */
    fun applyCommon(builder: HttpUrl.Builder, bduss: String, uid: String) {
        val params = LinkedHashMap<String, String?>(RequestCommonParams.getParams())
        if (uid.isNotEmpty()) {
            params["uid"] = uid
        }
        params["logid"] = RequestCommonParams.getLogId()
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        params["timestamp"] = timestamp
        params["rand"] = generateRand(timestamp)
        addMissing(builder, params)
    }

    /** The MD5 of the timestamp with this device's client token. */
    fun generateRand(timestamp: String): String =
        EncodeUtil.encode(timestamp + RequestCommonParams.getClientToken())

    private fun addMissing(builder: HttpUrl.Builder, params: Map<String, String?>) {
        val present = builder.build().queryParameterNames
        params.forEach { (name, value) ->
            if (value != null && name !in present) {
                builder.addQueryParameter(name, value)
            }
        }
    }
}
