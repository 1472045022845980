package com.torsavio.united.core.util

object UrlUtils {
    /** [url] with the query [param] ("key=value&...") appended after "?" or "&". */
    @JvmStatic
    fun appendParam(url: String?, param: String?): String {
        val base = url.orEmpty()
        if (param.isNullOrEmpty()) return base
        val query = param.trimStart('?', '&')
        return when {
            !base.contains('?') -> "$base?$query"
            base.endsWith('?') || base.endsWith('&') -> base + query
            else -> "$base&$query"
        }
    }

    @JvmStatic
    fun appendParams(url: String?, params: String?): String = appendParam(url, params)

    @JvmStatic
    fun buildUrl(path: String?, query: String?): String = appendParam(path, query)
}
