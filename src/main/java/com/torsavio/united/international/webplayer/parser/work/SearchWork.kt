package com.torsavio.united.international.webplayer.parser.work

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.torsavio.united.international.webplayer.common.WebPlayerUtils
import com.torsavio.united.international.webplayer.parser.json.JsonWrapper
import com.torsavio.united.international.webplayer.parser.work.base.IYoutubeWork
import kotlinx.coroutines.launch
import okhttp3.Response
import java.util.Locale

/**
 * Video search on the mobile web site: the first request sends the query, each later one the
 * continuation token of the page before. Each result is one videoWithContextRenderer node.
 */
class SearchWork(private val query: String) : IYoutubeWork() {

    private class Page(val data: List<JsonWrapper>, val continuationToken: String)

    private class Waiting(
        val page: Int,
        val pageCount: Int,
        val callback: suspend (page: Int, pageCount: Int, list: List<JsonWrapper>, errCode: Int?) -> Unit
    )

    private val pages = mutableListOf<Page>()
    private val waiting = mutableListOf<Waiting>()

    /**
     * Items of [page] (1-based) in pages of [pageCount] items; a pageCount of -1 gives one fetched
     * response page as it is.
     */
    fun fetch(
        page: Int,
        pageCount: Int = -1,
        callback: suspend (page: Int, pageCount: Int, list: List<JsonWrapper>, errCode: Int?) -> Unit
    ) {
        tryCallback(Waiting(page, pageCount, callback), null)
    }

    @Synchronized
    private fun getPageItems(page: Int, pageCount: Int): List<JsonWrapper> {
        if (pageCount == -1) return pages.getOrNull(page - 1)?.data.orEmpty()
        val items = pages.flatMap { it.data }
        val from = (page - 1) * pageCount
        if (from >= items.size) return emptyList()
        return items.subList(from, (from + pageCount).coerceAtMost(items.size))
    }

    /** More can come until a response holds no continuation token. */
    @Synchronized
    private fun canLoadMore(): Boolean = pages.isEmpty() || pages.last().continuationToken.isNotEmpty()

    private fun tryCallback(w: Waiting, errCode: Int?): Boolean {
        val items = getPageItems(w.page, w.pageCount)
        val wanted = if (w.pageCount == -1) 1 else w.pageCount
        if (errCode == null && items.size < wanted && canLoadMore()) {
            synchronized(waiting) { if (w !in waiting) waiting.add(w) }
            loadNext()
            return false
        }
        WebPlayerUtils.getScope().launch { w.callback(w.page, w.pageCount, items, errCode) }
        return true
    }

    override fun notifyWaitingCallbacks(errCode: Int?) {
        val list = synchronized(waiting) { waiting.toList() }
        list.forEach { if (tryCallback(it, errCode)) synchronized(waiting) { waiting.remove(it) } }
    }

    override suspend fun onWorkInit(): Boolean = query.isNotBlank()

    override suspend fun canLoadNext(): Boolean = canLoadMore()

    override suspend fun getUrl(): String = "https://m.youtube.com/youtubei/v1/search?prettyPrint=false"

    override suspend fun getRequestBody(): JsonWrapper {
        val locale = Locale.getDefault()
        val body = JsonObject().apply {
            add("context", JsonObject().apply {
                add("client", JsonObject().apply {
                    addProperty("clientName", "MWEB")
                    addProperty("clientVersion", "2.20230802.00.00")
                    addProperty("hl", locale.language.ifEmpty { "en" })
                    addProperty("gl", locale.country.ifEmpty { "US" })
                })
            })
            val token = synchronized(this@SearchWork) { pages.lastOrNull()?.continuationToken }
            if (token == null) addProperty("query", query) else addProperty("continuation", token)
        }
        return JsonWrapper.fromElement(body)
    }

    override suspend fun onHandleResponse(response: Response): Boolean {
        val page = parseResponse(response.body?.string().orEmpty()) ?: return false
        synchronized(this) { pages.add(page.let { Page(it.first, it.second) }) }
        return true
    }

    companion object {
        /** The result nodes and the continuation token ("" at the end) of one search response. */
        fun parseResponse(json: String): Pair<List<JsonWrapper>, String>? {
            val root = JsonWrapper.parse(json)?.jsonEl ?: return null
            if (!root.isJsonObject) return null
            val items = mutableListOf<JsonWrapper>()
            var token = ""
            fun walk(el: JsonElement) {
                when {
                    el.isJsonArray -> el.asJsonArray.forEach { walk(it) }
                    el.isJsonObject -> el.asJsonObject.entrySet().forEach { (key, value) ->
                        when {
                            key == "videoWithContextRenderer" && value.isJsonObject ->
                                items.add(JsonWrapper.fromElement(value))
                            key == "continuationCommand" && value.isJsonObject ->
                                value.asJsonObject.get("token")?.takeIf { it.isJsonPrimitive }?.let { token = it.asString }
                            else -> walk(value)
                        }
                    }
                }
            }
            walk(root)
            return items to token
        }
    }
}
