package com.torsavio.united.international.webplayer.common.config

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.stream.JsonReader
import com.torsavio.united.international.webplayer.common.WebPlayerUtils
import okhttp3.Request
import java.io.StringReader

/**
 * The YouTube web client's configuration (the `ytcfg` values of its pages: API key, client name
 * and version, region and language), read from the mobile site on first use and kept once found.
 * Blocking on first use: read it off the main thread.
 */
object AppConfigHolder {

    private const val CONFIG_PAGE = "https://m.youtube.com/"

    @Volatile
    private var loaded: InnerTubeConfig? = null

    @JvmStatic
    fun getInstance(): AppConfigHolder = this

    /** The configuration; empty (no API key) while the site can't be read. */
    val config: InnerTubeConfig
        get() = loaded ?: load()?.also { loaded = it } ?: InnerTubeConfig(JsonObject())

    private fun load(): InnerTubeConfig? {
        val html = runCatching {
            val request = Request.Builder().url(CONFIG_PAGE).headers(WebPlayerUtils.defaultHeaders()).get().build()
            WebPlayerUtils.getHttpClient().newCall(request).execute().use { response ->
                if (response.isSuccessful) response.body?.string() else null
            }
        }.getOrNull() ?: return null
        val values = parseYtcfg(html)
        return if (values.size() == 0) null else InnerTubeConfig(values)
    }

    /** Merges the objects of every `ytcfg.set({...})` call in [html]; later values win. */
    internal fun parseYtcfg(html: String): JsonObject {
        val merged = JsonObject()
        val marker = "ytcfg.set("
        var at = html.indexOf(marker)
        while (at >= 0) {
            val start = at + marker.length
            if (start < html.length && html[start] == '{') {
                runCatching {
                    val reader = JsonReader(StringReader(html.substring(start))).apply { isLenient = true }
                    JsonParser.parseReader(reader).asJsonObject
                }.getOrNull()?.entrySet()?.forEach { (key, value) -> merged.add(key, value) }
            }
            at = html.indexOf(marker, start)
        }
        return merged
    }
}

/** The configuration values that InnerTube requests quote. */
class InnerTubeConfig(private val values: JsonObject) {

    fun getApiKey(): String = getInnerTubeContext().getChild("INNERTUBE_API_KEY") ?: ""

    fun getInnerTubeContext(): InnerTubeContext = InnerTubeContext(values)
}

class InnerTubeContext(private val values: JsonObject) {
    /** The string value of [key]; null when absent or not a string. */
    fun getChild(key: String): String? =
        values.get(key)?.takeIf { it.isJsonPrimitive }?.asString
}
