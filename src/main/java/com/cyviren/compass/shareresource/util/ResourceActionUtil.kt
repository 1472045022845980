/*
 * Reports a user action on a shared resource, keyed by its short URL. Each public method maps to a
 * fixed type string ("click", "like" or "share") and passes it to sendAction. sendAction builds a
 * new use case on every call and observes the LiveData that use case returns. The report-named
 * methods only forward to the track-named ones.
 */
package com.cyviren.compass.shareresource.util

import androidx.lifecycle.LiveData
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.network.base.Response
import com.torsavio.kotlin.service.Result
import com.torsavio.united.core.os.livedata.LiveDataUtils
import com.cyviren.compass.shareresource.domain.usecase.ReportResourceActionUseCase

class ResourceActionUtil {

    /**
     * onResponse runs only for results carrying non-null data, and by default it does nothing. If
     * action() returns null, nothing is observed.
     */
    private fun sendAction(type: String, shortUrl: String, onResponse: (Response) -> Unit = {}) {
        val data: LiveData<Result<Response>>? =
            ReportResourceActionUseCase(BaseShellApplication.getContext(), type, shortUrl).action()
        if (data != null) {
            LiveDataUtils.observe(data) { result ->
                result?.data?.let {
                    onResponse(it)
                }
            }
        }
    }

    fun trackClick(shortUrl: String) {
        sendAction("click", shortUrl)
    }

    fun trackLike(shortUrl: String) {
        sendAction("like", shortUrl)
    }

    fun trackShare(shortUrl: String) {
        sendAction("share", shortUrl)
    }

    /** The same reports under the names some screens call them by; reportAction is a click. */
    fun reportClick(shortUrl: String) = trackClick(shortUrl)

    fun reportAction(shortUrl: String) = trackClick(shortUrl)

    fun reportLike(shortUrl: String) = trackLike(shortUrl)

    fun reportShare(shortUrl: String) = trackShare(shortUrl)
}
