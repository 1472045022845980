/*
 * Fetches a URL and returns its response body as plain text. requestText builds the request
 * through the inherited buildRequest, runs it with ApiRequestBuilder, and hands the response to
 * the nested parser, which reads it as a string or yields null when there is no response.
 */
package com.cyviren.compass.business.widget.webview.client

import com.jaldevel.drive.base.network.BaseNetworkApi
import com.jaldevel.drive.kernel.architecture.net.NetParams
import com.jaldevel.drive.kernel.architecture.net.NetResponse
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException
import com.jaldevel.drive.kernel.architecture.net.parser.IApiResultParseable
import com.cyviren.compass.base.request.ApiRequestBuilder
import org.json.JSONException
import java.io.IOException

class WebPageFetcher(bduss: String, uid: String) : BaseNetworkApi(bduss, uid) {

    @Throws(RemoteException::class, IOException::class, JSONException::class)
    fun requestText(url: String, para: NetParams): String? {
        // Remote, IO and JSON errors are not caught here; they reach the caller.
        return ApiRequestBuilder<String>().execute(buildRequest(url, para), StringResponseParser())
    }

    class StringResponseParser internal constructor() : IApiResultParseable<String> {
        @Throws(IOException::class)
        override fun parse(response: NetResponse?): String? {
            return response?.readString()
        }
    }
}
