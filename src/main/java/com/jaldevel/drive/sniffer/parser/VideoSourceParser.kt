/*
 * Resolves a URL to a ResourceItem: a cached item is returned at once; otherwise the item is
 * extracted, its type is replaced by a format name from MimeTypeMapper, and the result is cached
 * under the URL.
 */
package com.jaldevel.drive.sniffer.parser

import com.jaldevel.drive.sniffer.cache.NetResourceCache
import com.jaldevel.drive.sniffer.domain.job.server.extractResourceItem
import com.jaldevel.drive.sniffer.model.ResourceItem
import com.jaldevel.drive.sniffer.util.MimeTypeMapper
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d

@Tag("Sniffer")
class VideoSourceParser : IParser<ResourceItem> {

    override fun parse(url: String): ResourceItem? {
        (NetResourceCache.getResource(url) as? ResourceItem)?.let {
            d("hit repo - $it", "VideoSourceParser")
            return it
        }

        d(url, "VideoSourceParser url")
        return extractResourceItem(url)
            ?.let { item ->
                val mime = MimeTypeMapper.resolveFormat(url, item.type)
                // If no format matches, the whole parse returns null and nothing is cached.
                mime?.takeIf { it.isNotEmpty() }?.let { item.copy(type = it) }
            }?.also { item ->
                d(item, "VideoSourceParser")
                NetResourceCache.putResource(url, item)
            }
    }
}
