package com.cyviren.compass.base

import android.net.Uri
import com.cyviren.compass.business.paths.AppConfig
import org.json.JSONObject

/**
 * Addresses of the app's web pages (welfare center, redeem code, bonus) on the front-end host,
 * and the joining of query parameters onto page links.
 */
object AppUrlConfig {
    private const val PATH_WELFARE_CENTER = "/wap/welfare/center"
    private const val PATH_REDEEM_CODE = "/wap/redeem"
    private const val PATH_BONUS = "/wap/bonus"

    /** Welfare page link that the server's operation entry gave last; empty until then. */
    @Volatile
    private var welfareUrl: String = ""

    private fun page(path: String): String = AppConfig.getFeHost().trimEnd('/') + path

    @JvmStatic
    fun getWelfareCenterUrl(): String = page(PATH_WELFARE_CENTER)

    @JvmStatic
    fun getRedeemCodeUrl(): String = page(PATH_REDEEM_CODE)

    @JvmStatic
    fun getBonusUrl(): String = page(PATH_BONUS)

    @JvmStatic
    fun getWelfareUrl(): String = welfareUrl

    @JvmStatic
    fun setWelfareUrl(url: String?) {
        welfareUrl = url ?: ""
    }

    /**
     * [url] with "from=[from]" and each of [params] added to its query; an empty url gives an
     * empty string.
     */
    @JvmStatic
    fun buildUrl(url: String?, from: String?, params: Map<String, String>?): String {
        if (url.isNullOrEmpty()) return ""
        val builder = Uri.parse(url).buildUpon()
        if (!from.isNullOrEmpty()) builder.appendQueryParameter("from", from)
        params?.forEach { (key, value) -> builder.appendQueryParameter(key, value) }
        return builder.build().toString()
    }

    /** The query parameters of a wrap link as a JSON object string ("{}" when it has none). */
    @JvmStatic
    fun buildExtraParams(wrapLink: String?): String {
        val json = JSONObject()
        if (!wrapLink.isNullOrEmpty()) {
            runCatching {
                val uri = Uri.parse(wrapLink)
                if (uri.isHierarchical) {
                    for (name in uri.queryParameterNames) json.put(name, uri.getQueryParameter(name) ?: "")
                }
            }
        }
        return json.toString()
    }
}
