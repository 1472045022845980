package com.cyviren.compass.sharelink

/**
 * Reads the share keys out of a share link.
 *
 * - a short link `.../s/1<surl>` or a link with `?surl=<surl>` gives `[link, surl]`;
 * - a long link with `shareid=<id>&uk=<uk>` gives `[link, shareid, uk]`;
 * - a bare short key (no scheme, letters, digits, `-` and `_` only) gives `[key]`.
 * Anything else gives null.
 */
object ShareLinkParser {

    private val SHORT_PATH = Regex("^[a-zA-Z]+://[^/\\s]+/s/1([\\w-]+)")
    private val LINK = Regex("^[a-zA-Z]+://[^/\\s]+/(share|wap|sharing)/\\S*")
    private val BARE_KEY = Regex("^[\\w-]+$")

    @JvmStatic
    fun parse(link: String?): List<String>? {
        val text = link?.trim().orEmpty()
        if (text.isEmpty()) return null
        SHORT_PATH.find(text)?.let { return listOf(text, it.groupValues[1]) }
        if (LINK.containsMatchIn(text)) {
            val query = queryOf(text)
            query["surl"]?.takeIf { it.isNotEmpty() }?.let { return listOf(text, it) }
            val shareId = query["shareid"]
            val uk = query["uk"]
            if (!shareId.isNullOrEmpty() && !uk.isNullOrEmpty()) return listOf(text, shareId, uk)
            return null
        }
        return if (BARE_KEY.matches(text)) listOf(text) else null
    }

    @JvmStatic
    fun parseShareLink(link: String?): Array<String>? = parse(link)?.toTypedArray()

    @JvmStatic
    fun parseUrl(link: String?): List<String>? = parse(link)

    private fun queryOf(link: String): Map<String, String> {
        val query = link.substringAfter('?', "").substringBefore('#')
        if (query.isEmpty()) return emptyMap()
        return query.split('&').mapNotNull { pair ->
            val key = pair.substringBefore('=')
            if (key.isEmpty()) null else key to pair.substringAfter('=', "")
        }.toMap()
    }
}
