/*
 * Detects media on pages shown in a WebView and reports it through a SnifferCallBack, with JS
 * events and statuses also going to an optional log listener. bindWebView installs the page
 * clients and a JavaScript bridge. Page starts replace currentPage and inject scripts. Network
 * requests go to Detector, whose onHlsDetected and onVideoDetected hooks are overridden here. JSON
 * from the injected scripts comes in through the bridge. Parsing and JSON decoding run on
 * SnifferManager's dispatcher inside mainScope. Most asynchronous results are dropped if
 * currentPage has changed since the work started.
 */
package com.jaldevel.drive.sniffer

import android.os.Handler
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.jaldevel.drive.sniffer.domain.job.server.response.LinkListResponse
import com.jaldevel.drive.sniffer.domain.job.server.response.toSniffResult
import com.jaldevel.drive.sniffer.http.WebHttpResource
import com.jaldevel.drive.sniffer.js.media.JsClickApiModel
import com.jaldevel.drive.sniffer.js.media.JsSnifferApiResult
import com.jaldevel.drive.sniffer.js.media.JsSnifferWarnApiModel
import com.jaldevel.drive.sniffer.model.Page
import com.jaldevel.drive.sniffer.model.buildImageMedia
import com.jaldevel.drive.sniffer.model.buildVideoMedia
import com.jaldevel.drive.sniffer.model.buildVideoMediaWithPageInfo
import com.jaldevel.drive.sniffer.model.fromJsMediaInfo
import com.jaldevel.drive.sniffer.model.fromM3u8Playlist
import com.jaldevel.drive.sniffer.model.fromWebResource
import com.jaldevel.drive.sniffer.model.SniffResult
import com.jaldevel.drive.sniffer.parser.ResourceParser
import com.jaldevel.drive.sniffer.util.fileNameFromUrl
import com.jaldevel.drive.sniffer.util.isHttpUrl
import com.jaldevel.drive.sniffer.util.sanitizeFileName
import com.jaldevel.drive.sniffer.webview.Detector
import com.jaldevel.drive.sniffer.webview.SnifferChromeClient
import com.jaldevel.drive.sniffer.webview.SnifferWebViewClient
import com.jaldevel.drive.sniffer.webview.WebViewSetupHelper
import com.google.gson.Gson
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.service.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Tag("Sniffer")
class Sniffer(private val mainScope: CoroutineScope = MainScope()) : Detector(mainScope) {
    /**
     * Every report goes through a null-safe call, so nothing is delivered until setSnifferCallBack
     * has been called.
     */
    private var callBack: SnifferCallBack? = null
    var logListener: ISnifferLogListener? = null
    /**
     * Set on each page start and left null for non-HTTP URLs, which stops request forwarding and
     * all JS-driven detection until the next HTTP page.
     */
    var currentPage: Page? = null
        private set
    /**
     * Main-looper handler shared by the web client, as its worker handler, and by the JS bridge.
     */
    private val uiHandler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Background dispatcher used for every network parse and Gson decode in this class.
     */
    private val dispatcher = SnifferManager.dispatcher()

    private val resourceParser: ResourceParser = ResourceParser()

    fun setSnifferCallBack(callBack: SnifferCallBack) {
        this.callBack = callBack
    }

    /**
     * The steps run in order: setup, then the bridge under the name "detectJsInterface", then the
     * clients. jsInterface is already built by then because property initializers run during
     * construction.
     */
    fun bindWebView(webView: WebView) {
        WebViewSetupHelper.setup(webView)
        webView.addJavascriptInterface(
            jsInterface, "detectJsInterface"
        )
        setSnifferWebChromeClient(webView)
        setSnifferWebClient(webView)
    }

    private fun setSnifferWebChromeClient(view: WebView) {
        view.webChromeClient = SnifferChromeClient(
            titleListener = { title ->
                currentPage?.updatePageTitle(title)
            },
            progressListener = { progress ->
                callBack?.onProgressChanged(progress)
            },
            showCustomViewListener = { v ->
                callBack?.onShowView(v)
            },
            hideCustomViewListener = { callBack?.onViewHidden(it) }
        )
    }

    private fun setSnifferWebClient(webView: WebView) {
        webView.webViewClient = SnifferWebViewClient(
            pageStartedListener = { url ->
                val newPage = if (url.isHttpUrl) {
                    url.d("pageUrl")
                    Page(url)
                } else {
                    null
                }
                currentPage = newPage
                callBack?.onPageChanged(currentPage)
                currentPage?.let {
                    // Scripts are injected only after onPageChanged has been given the new page,
                    // and only for HTTP pages.
                    injectScripts(it, webView)
                }
            },
            interceptRequestListener = { request: WebResourceRequest ->
                val page = currentPage
                if (page != null && !page.isShield && !page.usJsDetect) {
                    // Requests are forwarded only when the current page is neither shielded nor
                    // flagged usJsDetect. For those pages the injected scripts are the only source
                    // of results.
                    val url = request.url?.toString()
                    if (!url.isNullOrBlank() && url.isHttpUrl) {
                        callBack?.onUrlChanged(url)
                        // Passes the request to Detector, which inherits the decision about what
                        // counts as HLS or video.
                        interceptRequest(page, request)
                    }
                }
            },
            shouldOverrideUrlListener = { url ->
                currentPage?.shouldOverrideUrlLoading(url) ?: false
            },
            workerHandler = uiHandler
        )
    }

    /**
     * Skips URLs the page already holds. Otherwise it parses the playlist off the main thread and
     * gives every entry the request's content length and type. The title falls back from the raw
     * page title to the sanitized file name and then to "video".
     */
    override fun onHlsDetected(request: WebHttpResource) {
        val page = currentPage ?: return
        page.find(request.url)?.let { item ->
            ("hit page - " + item.type + " " + item.formatSize + " " + item.formatDuration).d()
            return
        }
        mainScope.launch {
            val playList = withContext(dispatcher) {
                resourceParser.parseM3u8(request.url)
            } ?: return@launch
            // The page captured before parsing is compared with currentPage, so a playlist from a
            // page the user has left is discarded.
            if (page.isDifferentPage()) return@launch
            val items = playList.fromM3u8Playlist().map {
                it.copy(
                    size = request.contentLength,
                    title = page.title ?: (request.url.fileNameFromUrl
                        ?.sanitizeFileName()?.takeIf { it.isNotBlank() } ?: "video"),
                    mimeType = request.contentType
                )
            }
            page.addNewWebLink(items)
            // A single report flagged true. The follow-up reports in this class pass false.
            callBack?.onResultUpdated(Result.Success(buildVideoMedia(page, request)), true)
        }
    }

    /**
     * Works in two phases. The resource is added and reported at once with flag true, and then the
     * parsed details are merged in and reported again with flag false.
     */
    override fun onVideoDetected(request: WebHttpResource) {
        val page = currentPage ?: return
        if (page.isShield || page.usJsDetect) return
        val foundResource = page.find(request.url)
        if (foundResource != null) {
            ("hit page - " + foundResource.type + " " + foundResource.formatSize + " " + foundResource.formatDuration).d()
            return
        }
        // Here the page title is sanitized too, unlike in onHlsDetected. A blank result falls
        // through to the file name, then to "video".
        val titleResource = page.title?.sanitizeFileName()?.takeIf {
            it.isNotBlank()
        } ?: request.url.fileNameFromUrl?.sanitizeFileName()?.takeIf {
            it.isNotBlank()
        } ?: "video"
        page.addToLast(request.fromWebResource().copy(title = titleResource))
        callBack?.onResultUpdated(
            Result.Success(buildVideoMediaWithPageInfo(page, request)), true
        )
        mainScope.launch {
            val info = withContext(dispatcher) {
                resourceParser.parseVideo(request.url)
            } ?: return@launch
            if (page.isDifferentPage()) return@launch
            // Nothing is updated or reported when parseVideo returns null or the page has changed;
            // the entry added above stays as it was.
            page.updateResource(info)
            callBack?.onResultUpdated(
                Result.Success(buildVideoMediaWithPageInfo(page, request)), false
            )
        }
    }

    /**
     * Each listener decodes its JSON on the dispatcher with a new Gson. A click or warn that fails
     * to parse is dropped, but a broken result becomes code -1 "json error". That result still
     * reaches onDetectMediaDataByJs and is reported as a ServerError.
     */
    private val jsInterface = SnifferJsInterface(
        onSnifferButtonClickListener = {
            callBack?.onTitleChanged(it)
            mainScope.launch {
                val result = withContext(dispatcher) {
                    try {
                        Gson().fromJson(it, JsClickApiModel::class.java)
                    } catch (e: Exception) {
                        null
                    }
                } ?: return@launch
                logListener?.onJsEventReceived(result)
            }
        },
        onReceiveResultListener = { jsResult ->
            mainScope.launch {
                val apiResult = withContext(dispatcher) {
                    try {
                        Gson().fromJson(jsResult, JsSnifferApiResult::class.java)
                    } catch (e: Exception) {
                        JsSnifferApiResult(code = -1, message = "json error")
                    }
                }
                logListener?.onJsStatusReceived(apiResult)
                onDetectMediaDataByJs(apiResult)
            }
        },
        onWarnListener = { iJsResult ->
            mainScope.launch {
                val result = withContext(dispatcher) {
                    try {
                        Gson().fromJson(
                            iJsResult,
                            JsSnifferWarnApiModel::class.java
                        )
                    } catch (e: Exception) {
                        null
                    }
                } ?: return@launch
                logListener?.onJsResultReceived(result)
            }
        },
        onHtmlButtonClicked = { json ->
            val page = currentPage
            if (page != null && !page.isShield) {
                // A video takes priority. With videos ["", "v2"] and images ["i1"], the first
                // video is empty, so the whole image list ["i1"] goes to onDetectImageLinksByJs.
                // If videos starts with a non-empty link, images are ignored.
                callBack?.onTitleChanged(json)
                mainScope.launch {
                    val linkListResponse = withContext(dispatcher) {
                        try {
                            Gson().fromJson(json, LinkListResponse::class.java)
                        } catch (e: Exception) {
                            null
                        }
                    }
                    if (linkListResponse != null && (linkListResponse.images.isNotEmpty() || linkListResponse.videos.isNotEmpty())) {
                        val video = linkListResponse.videos.firstOrNull()
                        if (!video.isNullOrEmpty()) {
                            onDetectVideoLinkByJs(linkListResponse.videos.first())
                            return@launch
                        }
                        val image = linkListResponse.images.firstOrNull()
                        if (!image.isNullOrEmpty()) {
                            onDetectImageLinksByJs(linkListResponse.images)
                        }
                    } else {
                        return@launch
                    }
                }
            }

        },
        onJsInjected = { site, page, tag ->
            callBack?.onStatisticsReported(site, page, tag)
        },
        checkWebsiteEnable = {
            currentPage?.isShield != true
        },
        uiHandler = uiHandler
    )

    /**
     * Uses the page current at call time and parses every link one after another on the
     * dispatcher. It then makes one report on the main thread, only if that page is still current.
     */
    fun onDetectImageLinksByJs(imageLinks: List<String>) {
        val page = currentPage ?: return
        mainScope.launch {
            val results = withContext(dispatcher) {
                imageLinks.map {
                    resourceParser.parseImage(it)
                }
            }
            withContext(Dispatchers.Main.immediate) {
                if (!page.isDifferentPage()) {
                    callBack?.onResultLoaded(Result.Success(buildImageMedia(page, results)), true)
                }
            }
        }
    }

    /**
     * Handles the decoded script result. Errors go to the log listener as 1001 for no page and
     * 1002 for a shielded page. Code 0 is reported as media, and any other code as a ServerError
     * carrying the script's message.
     */
    fun onDetectMediaDataByJs(result: JsSnifferApiResult) {
        // Only logs. The actual return for a null page happens on the next line.
        if (currentPage == null) {
            logListener?.onJsErrorReceived(1001, "onDetectMediaDataByJs page=null")
        }
        val page = currentPage ?: return
        if (page.isShield) {
            logListener?.onJsErrorReceived(
                1002, "onDetectMediaDataByJs " + page.channelName + " shield"
            )
            return
        }
        if (result.code == 0) {
            var mediaResult = result.fromJsMediaInfo(page)
            // For Instagram image results only the last image is kept, so [a, b, c] becomes [c].
            if (PlatformMatcher().isInstagram(page) && mediaResult.type == "image") {
                mediaResult = mediaResult.copy(imageResources = mediaResult.imageResources?.takeLast(1))
            }
            callBack?.onResultLoaded(Result.Success(mediaResult), true)
            val list = if (mediaResult.type != "image") {
                mediaResult.resources
            } else {
                mediaResult.imageResources
            } ?: return
            // Sizes are only looked up when at least one resource is missing its size
            if (list.none { it.size == 0L }) return
            // Each zero-size item gets its size from a parseImage call, for video resources too.
            // Sizes [0, 500, 0] cost two lookups and give [h1, 500, h2] in the second report.
            // Unlike the other async paths, this one does not check whether the page has changed.
            mainScope.launch {
                val newList = withContext(dispatcher) {
                    list.map { item ->
                        if (item.size == 0L) {
                            val head = resourceParser.parseImage(item.url)
                            item.copy(size = head.size)
                        } else {
                            item
                        }
                    }
                }
                // The second report replaces the same list that was reported before, chosen by the
                // same type check, and is flagged false.
                if (mediaResult.type != "image") {
                    callBack?.onResultLoaded(
                        Result.Success(mediaResult.copy(resources = newList)), false
                    )
                } else {
                    callBack?.onResultLoaded(
                        Result.Success(mediaResult.copy(imageResources = newList)), false
                    )
                }
            }
        } else {
            // Non-zero codes include the -1 produced when the JSON could not be parsed.
            callBack?.onResultLoaded(Result.ServerError(result.code, result.message), true)
        }
    }

    /**
     * A null response from parseVideoLink becomes NetworkError, a non-zero errorNo becomes
     * ServerError with that number, and anything else is converted with toSniffResult.
     */
    fun onDetectVideoLinkByJs(videoLink: String) {
        val page = currentPage ?: return
        mainScope.launch {
            val result: Result<SniffResult> = withContext(dispatcher) {
                resourceParser.parseVideoLink(videoLink)?.let { response ->
                    if (response.errorNo != 0) {
                        Result.ServerError(response.errorNo)
                    } else {
                        Result.Success(response.toSniffResult())
                    }
                } ?: Result.NetworkError()
            }
            // The result is switched back to the main thread and reported only if the page
            // captured at call time is still current.
            withContext(Dispatchers.Main.immediate) {
                if (!page.isDifferentPage()) {
                    callBack?.onResultLoaded(result, true)
                }
            }
        }
    }

    // True when the page has been replaced since the work for it started
    private fun Page.isDifferentPage(): Boolean = currentPage != this
}
