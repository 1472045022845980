/*
 * Backs a web search tab by loading recommended site videos for the typed text and a JavaScript
 * file to inject into the search page. A MediatorLiveData watches the search text, the
 * pending-request count and the latest result, and emits the result only when no request is
 * pending and the result belongs to the current text. The script is downloaded with a retry
 * interceptor, and the raw resource bundled with the app is used when the download fails.
 * updateSearchText drives both loads, and scheduleDelayedPreSearch runs them after a 500 ms delay
 * unless cancelPreSearch stops it first.
 */
package com.cyviren.compass.shareresource.viewmodel

import androidx.lifecycle.LiveData
import com.cyviren.compass.business.paths.AppConfig
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.valnetec.drive.R
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2
import com.torsavio.united.core.os.livedata.observeWithoutOwner
import com.cyviren.compass.network.request.RequestExecutor
import com.cyviren.compass.remoteconfig.RemoteConfigHolder
import com.cyviren.compass.shareresource.domain.job.server.RetryInterceptor
import com.cyviren.compass.shareresource.domain.usecase.SearchRecommendSiteVideosUseCase
import com.cyviren.compass.viewmodel.BaseViewModel

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

import kotlin.coroutines.resume
import kotlin.math.max

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

class SearchWebTabViewModel : BaseViewModel(BaseShellApplication.getContext()) {
    companion object {
        val TAG = Companion::class.java.name + "_common_tag"
    }

    private val searchText = MutableLiveData<String>()
    /**
     * Last query passed to fetchVideosInfo, used to skip repeated requests and to drop answers for
     * older queries.
     */
    private var currentQuery = ""
    /**
     * True while an HTTP download of the script is in flight, so updateSearchText does not start a
     * second one.
     */
    private var fetching = false
    /**
     * The query a result belongs to, paired with the use case's result string, which may be null.
     */
    private val queryResult = MutableLiveData<Pair<String, String?>>()
    /**
     * Number of video requests started but not yet answered.
     */
    private val loadingCount = MutableLiveData<Int>()

    val resultLiveData: LiveData<String>
    private val jsCode = MutableLiveData<String>()
    val jsCodeLiveData: LiveData<String>
        get() = jsCode

    private var preSearchJob: Job? = null

    init {
        val mld = MediatorLiveData<String>()
        // Runs on every source change. For example, typing "cat" then "dog" raises the count to 2,
        // and the answer for "cat" is not stored because currentQuery is already "dog". The result
        // is emitted only once the count is back to 0 and queryResult holds "dog".
        val f = {
            if (isSearchSettled()) {
                mld.postValue(queryResult.value?.second)
            }
        }
        mld.addSource(loadingCount) {
            f()
        }
        mld.addSource(queryResult) {
            f()
        }
        mld.addSource(searchText) {
            f()
        }
        resultLiveData = mld
    }

    fun hasJsCode(): Boolean = jsCode.value != null

    /**
     * Reads the whole stream as UTF-8 and joins its lines with "\n", so a trailing newline is
     * dropped. The stream is closed by use, and any read error becomes a RuntimeException.
     */
    private fun readStream(stream: InputStream): String {
        stream.use {
            try {
                return BufferedReader(InputStreamReader(it, "utf-8")).readLines()
                    .joinToString("\n")
            } catch (e: Exception) {
                throw RuntimeException("Can't parse HTML file.")
            }
        }
    }

    /**
     * A non-blank remote config URL wins; otherwise test mode selects the beta script on the CDN
     * host and any other mode the release script.
     */
    private fun getInjectJsUrl(): String {
        return RemoteConfigHolder.getString("search_web_inject_js_url")
            .takeIf { it.isNotBlank() }
            ?: if (ConfigManager2.getInstance().getBoolean("is_test_model")) {
                "${AppConfig.getCdnHost()}/libs/bing/bing.beta.min.js"
            } else {
                "${AppConfig.getCdnHost()}/libs/bing/bing.min.js"
            }
    }

    private fun fetchJsCode() {
        // runCatching covers only building and enqueuing the call; errors during the request
        // arrive in onFailure, and both routes load the bundled resource on IO and set jsCode on
        // Main.
        runCatching {
            fetching = true
            RequestExecutor.getClient()
                .newBuilder()
                .addInterceptor(
                    RetryInterceptor()
                ).build()
                .newCall(Request.Builder().url(getInjectJsUrl()).build())
                .enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        fetching = false
                        // Download failed: use the script bundled with the app
                        viewModelScope.launch(Dispatchers.IO) {
                            val inputStream =
                                BaseShellApplication.getContext().resources.openRawResource(R.raw.search_web_inject_code)
                            val ret = readStream(inputStream)
                            withContext(Dispatchers.Main) {
                                jsCode.value = ret
                            }
                        }
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // A non-2xx response is closed and passed to onFailure, so the bundled
                        // script is used instead.
                        if (!response.isSuccessful) {
                            response.close()
                            onFailure(call, IOException("HTTP " + response.code))
                            return
                        }
                        // A missing body yields an empty string, which still counts as held code
                        // for hasJsCode.
                        val ret = response.body?.string() ?: ""
                        fetching = false
                        viewModelScope.launch(Dispatchers.Main) {
                            jsCode.value = ret
                        }
                    }

                })
        }.onFailure {
            fetching = false
            viewModelScope.launch(Dispatchers.IO) {
                val inputStream =
                    BaseShellApplication.getContext().resources.openRawResource(R.raw.search_web_inject_code)
                val ret = readStream(inputStream)
                withContext(Dispatchers.Main) {
                    jsCode.value = ret
                }
            }
        }
    }

    private fun fetchVideosInfo(query: String) {
        if (currentQuery == query) {
            return
        }
        // The count is raised before the request starts, and each answer lowers it with a floor of
        // 0.
        loadingCount.postValue((loadingCount.value ?: 0) + 1)
        currentQuery = query
        SearchRecommendSiteVideosUseCase(query, 1, 50).action().observeWithoutOwner {
            loadingCount.postValue(
                max(
                    0,
                    (loadingCount.value ?: 0) - 1
                )
            )
            // Answers for earlier queries still lower the count but are not stored.
            if (query == currentQuery) {
                queryResult.postValue(query to it)
            }
        }
    }

    fun updateSearchText(text: String) {
        // Refetches when either the last query or the posted text differs from the new text;
        // fetchVideosInfo itself returns early when only the posted text differs.
        if (currentQuery != text || searchText.value != text) {
            fetchVideosInfo(text)
            searchText.postValue(text)
        }
        if (!hasJsCode() && !fetching) {
            fetchJsCode()
        }
    }

    fun scheduleDelayedPreSearch(preSearchText: String) {
        // Waits 500 ms, then loads videos for the pre-search text and fetches the script;
        // cancelPreSearch has effect only while this job has not finished.
        preSearchJob = viewModelScope.launch {
            delay(500L)
            fetchVideosInfo(preSearchText)
            fetchJsCode()
        }
    }

    fun cancelPreSearch() {
        preSearchJob?.cancel()
    }

    /**
     * One page of the recommended site videos for the current search text, as the JSON that the
     * search page's script reads ("null" when there is no data); "null" at once when [page] or
     * [pageSize] is not a number.
     */
    suspend fun fetchRecommendSiteVideos(page: String, pageSize: String): String {
        val curPage = page.toIntOrNull() ?: return "null"
        val curPageSize = pageSize.toIntOrNull() ?: return "null"
        // Prefers the posted search text and falls back to the last query sent.
        val query = searchText.value ?: currentQuery
        return suspendCancellableCoroutine { cont ->
            SearchRecommendSiteVideosUseCase(query, curPage, curPageSize).action().observeWithoutOwner {
                // The isActive check keeps a later observer call or a cancelled caller from being
                // resumed again.
                if (cont.isActive) cont.resume(it ?: "null")
            }
        }
    }

    /**
     * Both sides are trimmed and have "+" replaced with spaces, so text "a+b " matches a result
     * for "a b". When the text and the result are both null and nothing is pending, this also
     * returns true.
     */
    fun isSearchSettled(): Boolean {
        return loadingCount.value == 0 && searchText.value?.trim()
            ?.replace("+", " ") == queryResult.value?.first?.trim()?.replace("+", " ")
    }

}
