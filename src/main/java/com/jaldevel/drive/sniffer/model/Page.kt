/*
 * Page holds one web page's URL and title and the media resources sniffed from it. Resources
 * arrive through addNewWebLink or updateResource and are matched by their URL. The lazy flags read
 * SnifferManager.config and SnifferKeywordConfig once, on first access, and keep that answer for
 * the life of the object. Only the url and title go into a Parcel, so a rebuilt Page starts with
 * empty lists and works out its flags again.
 */
package com.jaldevel.drive.sniffer.model

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.sniffer.PlatformMatcher
import com.jaldevel.drive.sniffer.SnifferManager
import com.jaldevel.drive.sniffer.http.WebHttpResource
import com.jaldevel.drive.sniffer.util.host2
import com.jaldevel.drive.sniffer.util.isHttpUrl
import com.jaldevel.drive.sniffer.util.isM3u8
import com.jaldevel.drive.sniffer.util.isMp4
import com.jaldevel.drive.sniffer.util.isMp4OrM3u8
import com.jaldevel.drive.sniffer.util.sanitizeFileName
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import java.net.URL

@Tag("Sniffer")
class Page(val url: String, var title: String? = null) : Parcelable {
    /**
     * Worked out once. Every host check below (needDetect, usJsDetect, shouldOverrideUrlLoading)
     * tests this value with substring matches.
     */
    val host: String by lazy { url.host2 }

    val netResources: MutableList<ResourceItem> = mutableListOf()

    val channelName: String by lazy {
        PlatformMatcher().platformName(this)
    }

    // Pages rejected by the shield filter are always treated as shielded
    val isShield: Boolean by lazy {
        // The host matches a shield entry by substring, ignoring case, so the host "m.site.com"
        // matches the entry "site". A malformed URL makes URL() throw, and runCatching then turns
        // that into false.
        if (SnifferManager.config.shieldFilter(url)) {
            val hosts = SnifferManager.config.shieldHosts()
            runCatching {
                val urlHost = URL(this@Page.url).host
                val shieldHost = hosts.find { urlHost.contains(it, true) }
                if (shieldHost != null) {
                    d("$urlHost is Shield")
                } else {
                    d("$urlHost is not Shield")
                }
                shieldHost != null
            }.getOrDefault(false)
        } else {
            true
        }
    }

    val usJsDetect: Boolean by lazy {
        // A non-HTTP page or an empty host always gives false. Otherwise the match is a substring
        // test and, unlike isShield, it is case-sensitive.
        if (!isHttpPage() || host.isEmpty()) return@lazy false
        SnifferManager.config.jsDetectHosts().any { host.contains(it) }
    }

    /**
     * True only when no blocked-keyword pattern matches anywhere in the host.
     */
    val needNoAds: Boolean by lazy { !SnifferKeywordConfig.getBlockedKeywords().containsMatchIn(host) }

    /**
     * This list is left out of writeToParcel, so an unparcelled Page starts with it empty.
     */
    val allWebHttpResources = mutableListOf<WebHttpResource>()

    private fun isHttpPage() = url.isHttpUrl

    fun addNewWebLink(res: List<ResourceItem>) {
        // On these hosts each new batch replaces the earlier list instead of being added to it.
        if (host.contains("zoro")) {
            this.clearResource()
        }
        res.forEach { addToLast(it) }
    }

    fun addToLast(res: ResourceItem) {
        // Removing the item before adding it moves a repeated item to the end, so the list holds
        // it once and the latest arrival sits last.
        if (netResources.contains(res)) netResources.remove(res)
        netResources.add(res)
    }

    fun clearResource() {
        netResources.clear()
    }

    /**
     * Returns the first resource whose URL equals resUrl, ignoring case, or null.
     */
    fun find(resUrl: String) = netResources.find { it.url.equals(resUrl, true) }

    fun needDetect(url: String): Boolean {
        // The first host that matches decides the media type. For example, a "zoro" host accepts
        // only m3u8, and any other host accepts both mp4 and m3u8.
        if (host.contains("zoro")) {
            return url.isM3u8()
        }
        if (host.contains("xvideos")) {
            return url.isM3u8()
        }
        if (host.contains("libreflix")) {
            return url.isMp4()
        }
        if (host.contains("203.0.113.10")) {
            return url.isMp4()
        }
        return url.isMp4OrM3u8()
    }

    fun shouldOverrideUrlLoading(url: String): Boolean {
        // Blocked hosts are never overridden. Otherwise, a link to the host "b.com" from the page
        // host "a.com" returns true, and a link to the same host (ignoring case) returns false.
        return if (SnifferKeywordConfig.getBlockedKeywords().containsMatchIn(host)) {
            false
        } else {
            val isForward = url.host2.equals(host, true).not()
            isForward
        }
    }

    fun updatePageTitle(title: String) {
        // Such titles, blank titles and URL-like titles are ignored, so the earlier title stays.
        if (title.contains("New Messages")) return
        if (title.isNotBlank() && !title.isHttpUrl) {
            this@Page.title = title.sanitizeFileName()
        }
    }

    fun updateResource(resourceItem: ResourceItem) {
        val find = netResources.find { it.url.equals(resourceItem.url, true) }
        if (find == null) {
            netResources.add(resourceItem)
        } else {
            val indexOf = netResources.indexOf(find)
            // The merged item goes back at the same index, so the resource keeps its place in the
            // list.
            val newItem = find.mergeResourceItems(resourceItem)
            netResources[indexOf] = newItem
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The write order here must match the read order in createFromParcel.
        out.writeString(url)
        out.writeString(title)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Page> = PageCreator()
    }

    class PageCreator : Parcelable.Creator<Page> {
        override fun createFromParcel(parcel: Parcel): Page {
            // The URL is read first and was written from a non-null String; the title may come
            // back null.
            return Page(parcel.readString()!!, parcel.readString())
        }

        override fun newArray(size: Int): Array<Page?> {
            return arrayOfNulls(size)
        }
    }

}
