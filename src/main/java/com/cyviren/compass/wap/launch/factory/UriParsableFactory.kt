/*
 * Picks the parser for a launch Uri by its host: "share_detail" and "share_preview" each get a new
 * parser instance on every call. A null host, any other host, or an exception while resolving
 * gives null.
 */
package com.cyviren.compass.wap.launch.factory

import android.net.Uri
import com.cyviren.compass.wap.launch.IWapParsable
import com.cyviren.compass.wap.launch.parse.ShareDetailParser
import com.cyviren.compass.wap.launch.parse.SharePreviewParser

class UriParsableFactory(private val uri: Uri) : IWapParsableFactory {
    override fun create(): IWapParsable? {
        return resolveParser(uri)
    }


    private fun resolveParser(uri: Uri?): IWapParsable? {
        return try {
            parserForHost(uri?.host)
        } catch (e: Exception) {
            null
        }

    }


    private fun parserForHost(host: String?) : IWapParsable? {
        return when (host) {
            null -> null
            "share_detail" -> ShareDetailParser()
            "share_preview" -> SharePreviewParser()
            else -> null
        }
    }
}
