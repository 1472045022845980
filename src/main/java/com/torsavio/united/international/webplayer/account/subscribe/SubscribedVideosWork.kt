/*
 * Pages through the signed-in account's subscription feed and hands out its items in pages of a
 * size the caller picks. onWorkInit fetches the feed page to read the browse path and reload
 * token. Each later request posts the reload token first, then the last page's continuation token,
 * to that path, and onHandleResponse adds one Page per response. loadPage passes each request to
 * tryCallback, which either answers it on the main dispatcher or parks it in waitingForCallbackSet
 * and calls loadNext. notifyWaitingCallbacks retries the parked requests, and item numbering
 * depends on pages staying in load order.
 */
package com.torsavio.united.international.webplayer.account.subscribe

import com.google.gson.JsonObject
import com.torsavio.united.international.webplayer.common.CommonWork
import com.torsavio.united.international.webplayer.common.WebPlayerUtils
import com.torsavio.united.international.webplayer.common.config.AppConfigHolder
import com.torsavio.united.international.webplayer.parser.json.JsonObjectNode
import com.torsavio.united.international.webplayer.parser.json.JsonUtils
import com.torsavio.united.international.webplayer.parser.json.JsonWrapper
import com.torsavio.united.international.webplayer.parser.work.base.IYoutubeWork
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Response

/**
 * Pages of the videos of the signed-in account's subscriptions. [SubscribedShortsWork] reads the
 * shorts of the same feed through [feedUrl] and [itemRenderer].
 */
open class SubscribedVideosWork(private val lifecycleScope: CoroutineScope = WebPlayerUtils.getScope()) :
    IYoutubeWork() {
    /** The feed page whose first response gives the browse path and reload token. */
    protected open val feedUrl = "https://m.youtube.com/feed/subscriptions"

    /** The renderer that holds one item in each section of the feed. */
    protected open val itemRenderer = "compactVideoRenderer"

    /**
     * Items parsed from one response, plus the token for the request after it, or an empty string
     * when none was found.
     */
    private class Page(val data: List<JsonWrapper>, val continuationToken: String)

    /**
     * As a data class, two wrappers with equal page, pageCount and the same callback instance are
     * equal, so the set keeps just one of them.
     */
    private data class CallbackWrapper(
        val page: Int,
        val pageCount: Int,
        val callback: suspend (source: SubscribedVideosWork, page: Int, pageCount: Int, result: List<JsonWrapper>, errCode: Int?) -> Unit
    )

    /**
     * CommonWork is only built when onWorkInit first reads commonWork.
     */
    private val commonWorkLazy = lazy { CommonWork() }
    private val commonWork get() = commonWorkLazy.value
    /**
     * Requests that could not be filled yet; notifyWaitingCallbacks removes each one once it has
     * been answered.
     */
    private val waitingForCallbackSet = hashSetOf<CallbackWrapper>()
    private var pages = mutableListOf<Page>()
    /**
     * Stays blank until onWorkInit finds it; once set, later inits keep it.
     */
    private var browsePath = ""
    private var reloadToken = ""

    /**
     * Reads the continuation under nextContinuationData of the first entry in
     * continuationContents.sectionListContinuation.continuations; a null at the end gives an empty
     * string.
     */
    private fun extractContinuationToken(json: JsonWrapper): String {
        return JsonUtils.getChild(
            JsonUtils.getChild(
                JsonUtils.mapEach(
                    JsonUtils.getChild(
                        JsonUtils.getChild(
                            JsonUtils.getChild(json, "continuationContents"),
                            "sectionListContinuation"
                        ), "continuations"
                    )
                ) {
                    JsonUtils.getChild(it, "nextContinuationData")
                }, 0
            ),
            "continuation"
        )?.asString ?: ""
    }

    /**
     * Returns the itemRenderer objects of one response, or an empty list for a null response.
     */
    private fun extractResult(json: JsonWrapper?): List<JsonWrapper> {
        json ?: return emptyList()
        val list = mutableListOf<JsonWrapper>()
        // The first response lists sections, later ones append continuation items
        val el = if (isPagesEmpty()) {
            // First response: takes item 0 of each section's itemSectionRenderer contents, so any
            // later items in a section are not read.
            JsonUtils.mapEach(
                JsonUtils.getChild(
                    JsonUtils.getChild(
                        JsonUtils.getChild(json, "continuationContents"),
                        "sectionListContinuation"
                    ), "contents"
                )
            ) {
                JsonUtils.getChild(
                    JsonUtils.getChild(
                        JsonUtils.getChild(
                            JsonUtils.getChild(it, "itemSectionRenderer"),
                            "contents"
                        ), 0
                    ),
                    itemRenderer
                )
            }
        } else {
            // Later responses: the same per-section lookup, under the first received action's
            // appendContinuationItemsAction.
            JsonUtils.mapEach(
                JsonUtils.getChild(
                    JsonUtils.getChild(
                        JsonUtils.getChild(
                            JsonUtils.getChild(json, "onResponseReceivedActions"),
                            0
                        ), "appendContinuationItemsAction"
                    ),
                    "continuationItems"
                )
            ) {
                JsonUtils.getChild(
                    JsonUtils.getChild(
                        JsonUtils.getChild(
                            JsonUtils.getChild(
                                it,
                                "itemSectionRenderer"
                            ), "contents"
                        ),
                        0
                    ),
                    itemRenderer
                )
            }
        }

        el ?: return list
        // Any exception while reading el as an array is dropped, and the items added before it are
        // still returned.
        runCatching {
            el.asJsonArray?.forEach {
                list.add(JsonWrapper.from(it))
            }
        }
        return list
    }

    /**
     * Before the first response this is true; once a response yields no items, no more pages are
     * requested.
     */
    private fun canLoadMore(): Boolean {
        return pages.isEmpty() || pages.last().data.isNotEmpty()
    }

    // A pageCount of -1 returns one loaded response page as it is
    private fun getPageItems(page: Int, pageCount: Int): List<JsonWrapper> {
        if (pageCount == -1) {
            return pages.getOrNull(page - 1)?.data ?: emptyList()
        }
        // Example: page 3 with pageCount 10 gives from 20 and to 29; with 25 items loaded it
        // returns items 20 to 24, and with 15 it returns an empty list. The list is flattened
        // again on every call.
        val from = (page - 1) * pageCount
        val to = page * pageCount - 1
        val items = pages.map { it.data }.flatten()
        if (from >= items.size) return emptyList()
        return items.subList(from, (to + 1).coerceAtMost(items.size))
    }

    private fun isPagesEmpty() = pages.size <= 0

    private fun tryCallback(wrapper: CallbackWrapper, errCode: Int?): Boolean {
        // A pageCount of -1 is treated as needing at least one item.
        val pageCount = if (wrapper.pageCount == -1) 1 else wrapper.pageCount
        val itemsToCallback = getPageItems(wrapper.page, wrapper.pageCount)
        // Example: page 2 of size 10 with 14 items loaded is short, so it waits and loads more;
        // with an error code, or after an empty page, the short list (maybe empty) is delivered
        // instead.
        if (errCode == null && itemsToCallback.size < pageCount && canLoadMore()) {
            waitingForCallbackSet.add(wrapper)
            loadNext()
            return false
        }
        // The callback runs in lifecycleScope on the main dispatcher, so this returns before the
        // callback does.
        lifecycleScope.launch(Dispatchers.Main) {
            wrapper.callback(
                this@SubscribedVideosWork,
                wrapper.page,
                wrapper.pageCount,
                itemsToCallback,
                errCode
            )
        }
        return true
    }

    fun loadPage(
        page: Int,
        pageCount: Int,
        callback: suspend (
            source: SubscribedVideosWork,
            page: Int,
            pageCount: Int,
            result: List<JsonWrapper>,
            errCode: Int?
        ) -> Unit
    ) {
        // New requests carry no error code, so they wait for data unless loading has stopped.
        tryCallback(CallbackWrapper(page, pageCount, callback), null)
    }

    /**
     * Parses on the IO dispatcher; a missing body is parsed as an empty string, and a failed parse
     * or any exception returns false. A response with no items still adds an empty Page, which
     * ends loading through canLoadMore.
     */
    override suspend fun onHandleResponse(response: Response): Boolean = withContext(Dispatchers.IO) {
        runCatching {
            val json = response.body?.string() ?: ""
            val root = JsonWrapper.parse(json)
            root?.let {
                val token = extractContinuationToken(it)
                pages.add(Page(extractResult(it), token))
                true
            } ?: false
        }.getOrDefault(false)
    }

    /**
     * The feed page is fetched on every call, but only blank values are filled in; init succeeds
     * only when both the browse path and the reload token were found.
     */
    override suspend fun onWorkInit(): Boolean = withContext(Dispatchers.IO) {
        val contents = commonWork.fetchPageData(feedUrl)
        if (browsePath.isBlank()) {
            browsePath =
                JsonUtils.getChild(
                    JsonUtils.getChild(
                        JsonUtils.getChild(
                            JsonUtils.getChild(
                                JsonUtils.getChild(
                                    JsonUtils.getChild(
                                        JsonUtils.getChild(
                                            JsonUtils.getChild(
                                                JsonUtils.getChild(contents, "contents"),
                                                "singleColumnBrowseResultsRenderer"
                                            ), "tabs"
                                        ), 0
                                    ), "tabRenderer"
                                ), "endpoint"
                            ), "commandMetadata"
                        ), "webCommandMetadata"
                    ), "apiUrl"
                )?.asString ?: ""
        }
        if (reloadToken.isBlank()) {
            reloadToken = JsonUtils.getChild(
                JsonUtils.getChild(
                    JsonUtils.getChild(
                        JsonUtils.getChild(
                            JsonUtils.getChild(
                                JsonUtils.getChild(
                                    JsonUtils.getChild(
                                        JsonUtils.getChild(
                                            JsonUtils.getChild(
                                                JsonUtils.getChild(
                                                    JsonUtils.getChild(contents, "contents"),
                                                    "singleColumnBrowseResultsRenderer"
                                                ), "tabs"
                                            ), 0
                                        ), "tabRenderer"
                                    ), "content"
                                ), "sectionListRenderer"
                            ), "continuations"
                        ), 0
                    ), "reloadContinuationData"
                ), "continuation"
            )?.asString ?: ""
        }
        return@withContext reloadToken.isNotBlank() && browsePath.isNotBlank()
    }

    override suspend fun getRequestBody(): JsonWrapper {
        // Builds the client context from the app's InnerTube settings, with a fixed fallback for
        // each value that is missing.
        val c = AppConfigHolder.config.getInnerTubeContext()
        val context = JsonObjectNode().apply { setJsonEl(JsonObject()) }

        val client = JsonObjectNode().apply { setJsonEl(JsonObject()) }
        client.putValue("gl", c.getChild("GL") ?: "US")
        client.putValue("hl", c.getChild("HL") ?: "en")
        client.putValue("clientName", c.getChild("INNERTUBE_CLIENT_NAME") ?: "MWEB")
        client.putValue(
            "clientVersion",
            c.getChild("INNERTUBE_CLIENT_VERSION") ?: "2.20230802.00.00"
        )
        context.putValue("client", client)

        val root = JsonObjectNode().apply { setJsonEl(JsonObject()) }
        root.putValue("context", context)
        // The first request sends the reload token, and each later one sends the last page's
        // continuation token, which can be empty.
        root.putValue("continuation", pages.lastOrNull()?.continuationToken ?: reloadToken)
        return root
    }

    /**
     * Posts to the browse path read in onWorkInit, keyed with the configured API key.
     */
    override suspend fun getUrl(): String = withContext(Dispatchers.IO) {
        "https://m.youtube.com${browsePath}?key=${AppConfigHolder.config.getApiKey()}&prettyPrint=false"
    }

    /**
     * Always true; whether to fetch more is decided by canLoadMore inside tryCallback.
     */
    override suspend fun canLoadNext(): Boolean = true

    override fun notifyWaitingCallbacks(errCode: Int?) {
        // An explicit iterator lets answered entries be removed during the loop. A wrapper that is
        // still short stays in place, because tryCallback adds one that is already in the set, and
        // it triggers another loadNext.
        val it = waitingForCallbackSet.iterator()
        while (it.hasNext()) {
            val wrapper = it.next()
            if (tryCallback(wrapper, errCode)) {
                it.remove()
            }
        }
    }
}
