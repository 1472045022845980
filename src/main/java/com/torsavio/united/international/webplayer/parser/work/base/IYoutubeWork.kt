package com.torsavio.united.international.webplayer.parser.work.base

import com.torsavio.united.international.webplayer.common.WebPlayerUtils
import com.torsavio.united.international.webplayer.parser.json.JsonWrapper
import com.torsavio.united.international.webplayer.parser.work.manager.YoutubeWorkManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * One page-by-page fetch against the web pages: init once (onWorkInit), then one request per
 * loadNext (getUrl, getRequestBody; a null body is a GET), handed to onHandleResponse. Only one
 * load runs at a time; each load ends in notifyWaitingCallbacks with null or an error code.
 */
abstract class IYoutubeWork {

    companion object {
        const val ERR_INIT = 1
        const val ERR_RESPONSE = 2
        const val ERR_NETWORK = 3
        const val ERR_CANCELED = 4
    }

    private var inited = false
    @Volatile
    private var loading = false
    @Volatile
    protected var canceled = false
    private var job: Job? = null

    protected abstract suspend fun onWorkInit(): Boolean

    protected abstract suspend fun getUrl(): String

    protected open suspend fun getRequestBody(): JsonWrapper? = null

    protected abstract suspend fun onHandleResponse(response: Response): Boolean

    protected abstract suspend fun canLoadNext(): Boolean

    protected abstract fun notifyWaitingCallbacks(errCode: Int?)

    @Synchronized
    protected fun loadNext() {
        if (loading || canceled) return
        loading = true
        YoutubeWorkManager.addWork(this)
        job = WebPlayerUtils.getScope().launch(Dispatchers.IO) {
            val errCode = runCatching { loadOnce() }.getOrElse { ERR_NETWORK }
            loading = false
            YoutubeWorkManager.removeWork(this@IYoutubeWork)
            if (!canceled) notifyWaitingCallbacks(errCode)
        }
    }

    private suspend fun loadOnce(): Int? {
        if (!inited) {
            if (!onWorkInit()) return ERR_INIT
            inited = true
        }
        if (!canLoadNext()) return null
        val body = getRequestBody()
        val request = Request.Builder().url(getUrl()).headers(WebPlayerUtils.defaultHeaders()).apply {
            if (body != null) post(body.toString().toRequestBody("application/json".toMediaType()))
        }.build()
        return WebPlayerUtils.getHttpClient().newCall(request).execute().use { response ->
            if (response.isSuccessful && onHandleResponse(response)) null else ERR_RESPONSE
        }
    }

    /** Stops the running load; its callbacks are not called any more. */
    open fun cancel() {
        canceled = true
        job?.cancel()
        loading = false
        YoutubeWorkManager.removeWork(this)
    }

    open fun release() = cancel()
}
