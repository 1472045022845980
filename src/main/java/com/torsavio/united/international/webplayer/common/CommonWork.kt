package com.torsavio.united.international.webplayer.common

import com.torsavio.united.international.webplayer.parser.json.JsonWrapper
import com.torsavio.united.international.webplayer.parser.work.FetchVideoInfoWork
import okhttp3.Request

/**
 * Loads a YouTube page (a channel, the subscriptions feed) and reads the page data it embeds
 * (`ytInitialData`). Blocking: call it off the main thread.
 */
class CommonWork {

    /** The initial data of the page at [url]; null when the page can't be loaded or holds none. */
    fun fetchInitialData(url: String): JsonWrapper? = fetchPageData(url)

    fun fetchPageData(url: String): JsonWrapper? {
        if (url.isBlank()) return null
        val html = runCatching {
            val request = Request.Builder().url(url).headers(WebPlayerUtils.defaultHeaders()).get().build()
            WebPlayerUtils.getHttpClient().newCall(request).execute().use { response ->
                if (response.isSuccessful) response.body?.string() else null
            }
        }.getOrNull() ?: return null
        val json = FetchVideoInfoWork.extractJsonObject(html, "ytInitialData") ?: return null
        return JsonWrapper.parse(json)
    }
}
