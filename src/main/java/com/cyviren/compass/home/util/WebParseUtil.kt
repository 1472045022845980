/*
 * Fetches a web page on the IO dispatcher and pulls a title out of its HTML. getWebTitleByUrl
 * tries the title element first and then the meta tag matched by appleTitleMeta, both located with
 * regexes from TitleRegexes, and returns "Unknown" on any failure or when neither yields non-blank
 * text.
 */
package com.cyviren.compass.home.util

import com.cyviren.compass.network.request.client
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

object WebParseUtil {
    /**
     * Each getter calls TitleRegexes on every access instead of holding a Regex.
     */
    private val appleTitleMeta get() = TitleRegexes.getAppleTitleMeta()
    private val metaContent get() = TitleRegexes.getMetaContent()
    private val contentAttrLookahead get() = TitleRegexes.getContentAttrLookahead()
    private val titleBlock get() = TitleRegexes.getTitleBlock()
    private val titleOpenTag get() = TitleRegexes.getTitleOpenTag()
    private val titleCloseTag get() = TitleRegexes.getTitleCloseTag()

    private fun matchTitle(html: String): String? {
        val metaTag = appleTitleMeta.find(html)?.value ?: return null
        val contentTag = metaContent.find(metaTag)?.value ?: return null
        val afterContent = contentAttrLookahead.find(metaTag)?.value ?: return null
        // Strips the content match from the front and the trailing match from the end;
        // removePrefix and removeSuffix change nothing unless those matches sit exactly at the
        // tag's edges.
        return metaTag
            .removePrefix(contentTag)
            .removeSuffix(afterContent)
            .takeIf {
                it.isNotBlank()
            }
    }

    private fun matchAltTitle(html: String): String? {
        val titleTag = titleBlock.find(html)?.value ?: return null
        val openTag = titleOpenTag.find(titleTag)?.value ?: return null
        val closeTag = titleCloseTag.find(titleTag)?.value ?: return null

        return titleTag
            .removePrefix(openTag)
            .removeSuffix(closeTag)
            .takeIf {
                it.isNotBlank()
            }
    }

    suspend fun getWebTitleByUrl(linkUrl: String): String {
        return withContext(Dispatchers.IO) {
            runCatching {
                val request = Request.Builder()
                    .header(
                        "User-Agent",
                        "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/111.0.0.0 Safari/537.36"
                    )
                    .url(linkUrl)
                    .get()
                    .build()

                // The body is parsed whatever the status code; a null body gives "Unknown".
                val response = client.newCall(request).execute()
                response.body?.string()?.let { html ->
                    matchAltTitle(html) ?: matchTitle(html)
                } ?: "Unknown"
            }.getOrElse {
                "Unknown"
            }
        }
    }
}
