package server

import okhttp3.mockwebserver.MockResponse
import org.json.JSONArray
import org.json.JSONObject
import java.time.Instant
import java.time.ZoneOffset

/**
 * The public shares that the share resources are made of. Contract with the share area (ShareArea.kt):
 * when /share/pset makes a share without a passcode it calls [publish] with the share's id, its short
 * url (the part after "/s/1"), its owner and the shared entries; /share/cancel calls [withdraw]. Only the
 * media files of a share (videos) become resources; a test may also publish what its user shared.
 */
object PublicShares {
    class Share(val shareId: Long, val surl: String, val owner: Store.User, val entries: List<Entry>) {
        val ctime: Long = System.currentTimeMillis() / 1000
    }

    private val shares = mutableListOf<Share>()

    @Synchronized
    fun publish(shareId: Long, surl: String, owner: Store.User, entries: List<Entry>) {
        shares += Share(shareId, surl, owner, entries)
    }

    @Synchronized
    fun withdraw(shareId: Long) {
        shares.removeAll { it.shareId == shareId }
    }

    @Synchronized
    fun all(): List<Share> = shares.toList()
}

/**
 * Share resources (/api/resconsume/...), their video streaming (/share/streaming) and the radar
 * (/api/radar/...): a resource is a video file of a public share (see [PublicShares]); its resource_info
 * comes from the file, its views (detail, a click reported, radar card opened) and likes are counted here.
 */
class ResourceArea(private val store: Store) : Area {

    class Resource(val share: PublicShares.Share, val entry: Entry) {
        val id: Long get() = entry.fsId
        var views = 0
        val likedBy = mutableSetOf<Long>()
        val name: String get() = entry.name.substringBeforeLast('.')
        val year: String get() = Instant.ofEpochSecond(entry.ctime).atZone(ZoneOffset.UTC).year.toString()
    }

    private val resources = mutableMapOf<Long, Resource>()

    /** Radar cards each user has opened (uk -> share ids). */
    private val opened = mutableMapOf<Long, MutableSet<Long>>()

    /** The pool: a resource for each video of each public share (kept while the share lives), most viewed first. */
    private fun pool(): List<Resource> {
        val live = PublicShares.all().flatMap { share ->
            share.entries.flatMap { if (it.isDir) share.owner.files.all().filter { e -> e.path.startsWith(it.path + "/") } else listOf(it) }
                .filter { it.category == 1 }
                .map { resources.getOrPut(it.fsId) { Resource(share, it) } }
        }
        return live.sortedWith(compareByDescending<Resource> { it.views + it.likedBy.size }.thenByDescending { it.entry.ctime })
    }

    override fun serve(req: Req): MockResponse? {
        val path = req.path
        if (!path.startsWith("/api/resconsume/") && !path.startsWith("/api/radar/") && !path.startsWith("/share/streaming")) return null
        val user = store.user(req) ?: return notSignedIn()
        return synchronized(this) {
            when (path) {
                "/api/resconsume/gettags" -> tags()
                "/api/resconsume/hotresource", "/api/resconsume/hotlist" -> page(filter(req.int("res_type")), req, user)
                "/api/resconsume/resaggregation" -> aggregation(req, user)
                "/api/resconsume/recommend" -> page(pool().filter { it.id.toString() != req.param("res_id") }, req, user)
                "/api/resconsume/detail" -> detail(req, user)
                "/api/resconsume/utils/report" -> report(req)
                "/api/resconsume/likes/operate" -> like(req, user)
                "/api/resconsume/gethotsearchwords" -> answer(0, "data" to array(pool().take(HOT_WORDS).map { it.name }.distinct()))
                "/api/resconsume/searchv2" -> search(req, user)
                "/api/resconsume/searchengine" -> engine(req, user)
                "/share/streaming" -> streaming(req)
                "/share/streaming/segment" -> segment(req)
                "/api/radar/getradarcard" -> radar(user, req)
                "/api/radar/storecardstate" -> storeCard(req, user)
                else -> null
            }
        }
    }

    private fun base(req: Req): String = req.raw.requestUrl!!.let { "${it.scheme}://${it.host}:${it.port}" }

    /** res_type 0 is every resource; the videos are movies (1). */
    private fun filter(resType: Int): List<Resource> = pool().filter { resType == 0 || resType == TYPE_MOVIE }

    /** The item the app reads (ShareResourceDataItem): share_user, share_info, resource_info. */
    private fun item(r: Resource, user: Store.User, req: Req): JSONObject {
        val e = r.entry
        val link = base(req) + "/s/1" + r.share.surl
        return JSONObject()
            .put("from", 0)
            .put("share_user", JSONObject().put("name", r.share.owner.displayName).put("head_url", "").put("follower_cnt", 0).put("follow_status", 0))
            .put("share_info", JSONObject()
                .put("uk", r.share.owner.uk)
                .put("server_filename", e.name)
                .put("fs_id", e.fsId)
                .put("share_id", r.share.shareId)
                .put("path", e.path)
                .put("link", link)
                .put("server_ctime", e.ctime)
                .put("server_time", r.share.ctime)
                .put("size", e.size)
                .put("md5", e.md5)
                .put("like_num", r.likedBy.size))
            .put("resource_info", JSONObject()
                .put("id", r.id)
                .put("name", r.name)
                .put("type", TYPE_MOVIE)
                .put("kind", 1)
                .put("liked_count", r.likedBy.size)
                .put("liked", if (user.uk in r.likedBy) 1 else 0)
                .put("views_cnt", r.views)
                .put("product_year", r.year)
                .put("origin_url", link))
    }

    /** A page (page from 1, count) of the list: data{detail, total, page_token}. */
    private fun page(list: List<Resource>, req: Req, user: Store.User): MockResponse {
        val count = req.int("count", req.int("limit", 20)).coerceAtLeast(1)
        val page = req.int("page", 1).coerceAtLeast(1)
        val items = list.drop((page - 1) * count).take(count)
        return answer(0, "data" to JSONObject()
            .put("detail", array(items.map { item(it, user, req) }))
            .put("total", list.size)
            .put("page_token", "page${page + 1}"))
    }

    /** gettags: the year and type tags of the pool and the explore channels (for you, movies). */
    private fun tags(): MockResponse {
        val years = pool().map { it.year }.distinct().sortedDescending()
        val tags = JSONArray()
            .put(JSONObject().put("tag_type", "year").put("tag_value", (listOf("All") + years + "Others").joinToString(",")))
            .put(JSONObject().put("tag_type", "type").put("tag_value", "All,Movie"))
        val channels = JSONArray()
            .put(JSONObject().put("channel_id", 0).put("label_type", 0).put("name", "For you").put("weight", 2))
            .put(JSONObject().put("channel_id", TYPE_MOVIE).put("label_type", TYPE_MOVIE).put("name", "Movies").put("weight", 1))
        return answer(0, "data" to JSONObject().put("country", "").put("tags", tags).put("channels", channels))
    }

    /** resaggregation: one strategy (the hot list) paged as the hot resources are. */
    private fun aggregation(req: Req, user: Store.User): MockResponse {
        val count = req.int("count", 20).coerceAtLeast(1)
        val page = req.int("page", 1).coerceAtLeast(1)
        val all = pool()
        val items = all.drop((page - 1) * count).take(count)
        val type = JSONObject()
            .put("list", array(items.map { item(it, user, req) }))
            .put("strategy_type_id", 1)
            .put("total", all.size)
            .put("weight", 1)
            .put("page_token", "page${page + 1}")
        return answer(0, "data" to JSONArray().put(type))
    }

    /** detail (res_id, message_id or resource_id): the resource; each look counts as a view. */
    private fun detail(req: Req, user: Store.User): MockResponse {
        val id = (req.param("res_id") ?: req.param("resource_id") ?: req.param("message_id"))?.toLongOrNull()
        val r = pool().firstOrNull { it.id == id } ?: return answer(ERR_NO_RESOURCE)
        r.views++
        return answer(0, "data" to item(r, user, req))
    }

    /**
     * utils/report: a user action on a resource by its share link (short_url); a click (the resource
     * opened from a list, or played long enough in the video pager) counts a view.
     */
    private fun report(req: Req): MockResponse {
        val link = req.param("short_url").orEmpty()
        val rs = pool().filter { link.isNotEmpty() && link.substringAfterLast("/s/1", "") == it.share.surl }
        if (rs.isEmpty()) return answer(ERR_NO_RESOURCE)
        if (req.param("action_type") == "click") rs.forEach { it.views++ }
        return answer(0)
    }

    /** likes/operate: opt_type 1 likes, another value takes the like back. */
    private fun like(req: Req, user: Store.User): MockResponse {
        val r = pool().firstOrNull { it.id.toString() == req.param("third_id") } ?: return answer(ERR_NO_RESOURCE)
        if (req.int("opt_type") == 1) r.likedBy += user.uk else r.likedBy -= user.uk
        return answer(0)
    }

    /**
     * searchv2: the resources whose name holds every word of the content (no words, nothing found), in
     * the search's resource channel (res_from, comma-separated channels; none asked is every channel).
     */
    private fun search(req: Req, user: Store.User): MockResponse {
        val froms = req.param("res_from").orEmpty().split(',').mapNotNull { it.trim().toIntOrNull() }
        if (froms.isNotEmpty() && FROM_RESOURCES !in froms) return answer(0, "data" to JSONObject().put("res_info_list", JSONArray()))
        val found = found(req)
        val limit = req.int("limit", 20).coerceAtLeast(1)
        val page = req.int("page", 1).coerceAtLeast(1)
        val items = found.drop((page - 1) * limit).take(limit)
        val info = JSONObject()
            .put("from", FROM_RESOURCES)
            .put("res_result", array(items.map { item(it, user, req) }))
            .put("total", found.size)
            .put("rank", 0)
            .put("has_more", if (page * limit < found.size) 1 else 0)
        return answer(0, "data" to JSONObject().put("res_info_list", JSONArray().put(info)))
    }

    /** The resources whose name holds every word of the request's content (no words, nothing found). */
    private fun found(req: Req): List<Resource> {
        val words = req.param("content").orEmpty().lowercase().split(Regex("\\s+")).filter { it.isNotEmpty() }
        return if (words.isEmpty()) emptyList() else pool().filter { r -> words.all { it in r.entry.name.lowercase() } }
    }

    /** searchengine: the videos of the web search tab, a page (page from 1, limit) of the resources found for the content. */
    private fun engine(req: Req, user: Store.User): MockResponse {
        val found = found(req)
        val limit = req.int("limit", 20).coerceAtLeast(1)
        val page = req.int("page", 1).coerceAtLeast(1)
        return answer(0, "data" to JSONObject()
            .put("detail", array(found.drop((page - 1) * limit).take(limit).map { item(it, user, req) }))
            .put("total", found.size))
    }

    private fun streamed(req: Req): Resource? {
        val shareId = req.param("shareid")?.toLongOrNull()
        val path = req.param("path").orEmpty().let { if (it.startsWith("[")) JSONArray(it).optString(0) else it }
        return pool().firstOrNull { it.share.shareId == shareId && (it.entry.path == path || it.entry.fsId.toString() == req.param("fid")) }
    }

    /**
     * share/streaming: the check (the path as a JSON array) answers with the envelope; the player's call
     * gets a playlist whose one segment is the stored file.
     */
    private fun streaming(req: Req): MockResponse {
        val r = streamed(req) ?: return answer(ERR_NO_RESOURCE)
        if (req.param("path").orEmpty().startsWith("[")) return answer(0)
        val segment = "${base(req)}/share/streaming/segment?shareid=${r.share.shareId}&fid=${r.entry.fsId}"
        val playlist = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n" +
            "#EXTINF:10.0,\n$segment\n#EXT-X-ENDLIST\n"
        return MockResponse().setHeader("Content-Type", "application/vnd.apple.mpegurl").setBody(playlist)
    }

    private fun segment(req: Req): MockResponse {
        val r = pool().firstOrNull { it.share.shareId == req.param("shareid")?.toLongOrNull() && it.entry.fsId.toString() == req.param("fid") }
            ?: return MockResponse().setResponseCode(404)
        return MockResponse().setHeader("Content-Type", "video/mp2t").setBody(okio.Buffer().write(r.entry.bytes))
    }

    /** getradarcard: the resources of other users' shares whose card this user has not opened yet. */
    private fun radar(user: Store.User, req: Req): MockResponse {
        val seen = opened[user.uk].orEmpty()
        val cards = pool().filter { it.share.owner.uk != user.uk && it.share.shareId !in seen }.take(RADAR_CARDS)
        return answer(0, "data" to JSONObject().put("card_list", array(cards.map { item(it, user, req) })))
    }

    /** storecardstate: the user opened the card of a share; its resources count a view. */
    private fun storeCard(req: Req, user: Store.User): MockResponse {
        val shareId = req.param("share_id")?.toLongOrNull() ?: return answer(ERR_NO_RESOURCE)
        val rs = pool().filter { it.share.shareId == shareId && it.share.owner.uk.toString() == req.param("share_uk") }
        if (rs.isEmpty()) return answer(ERR_NO_RESOURCE)
        if (opened.getOrPut(user.uk) { mutableSetOf() }.add(shareId)) rs.forEach { it.views++ }
        return answer(0)
    }

    companion object {
        const val TYPE_MOVIE = 1
        /** The search channel of the app's own shared resources (its first search tab). */
        const val FROM_RESOURCES = 1
        const val HOT_WORDS = 10
        const val RADAR_CARDS = 9
        const val ERR_NO_RESOURCE = 2
    }
}
