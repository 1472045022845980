package server

import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/**
 * Media of the user's files and the album backup's records: thumbnails (the stored image scaled to
 * the asked size), the streaming of videos (a playlist whose one segment is the stored file) and of
 * audio (the stored bytes, with ranges), and the user config items that keep the backed-up paths.
 */
class MediaArea(private val store: Store) : Area {

    /** The user config of each user (uk): item_key to its values (for the album backup, paths). */
    val userConf = mutableMapOf<Long, MutableMap<String, MutableList<String>>>()

    override fun serve(req: Req): MockResponse? = when (req.path) {
        "/rest/2.0/pcs/thumbnail" -> if (req.param("method") == "generate") thumbnail(req) else null
        "/rest/2.0/file/file" -> when (req.param("method")) {
            "streaming" -> streaming(req)
            "segment" -> segment(req)
            else -> null
        }
        "/api/userconf" -> store.user(req)?.let { userConf(req, it) } ?: notSignedIn()
        "/recent/report" -> store.user(req)?.let { report(req, it) } ?: notSignedIn()
        "/recent/diff" -> store.user(req)?.let { recordDiff(req, it) } ?: notSignedIn()
        else -> null
    }

    /**
     * The file of the request: the signed-in user's, else (image loaders and players send no cookie)
     * the one user's file at the path whose md5 the url carries, or the only user with the path.
     */
    private fun file(req: Req, path: String): Entry? {
        store.user(req)?.let { return it.files.get(path) }
        val md5 = req.param("md5")
        val found = synchronized(store) { store.users.mapNotNull { it.files.get(path) } }.filter { !it.isDir }
        return found.firstOrNull { md5 != null && it.md5 == md5 } ?: found.singleOrNull()
    }

    /** thumbnail?method=generate&path&size=c<width>_u<height>: the image scaled to fit the size (never up), as jpeg. */
    private fun thumbnail(req: Req): MockResponse {
        val entry = file(req, req.param("path").orEmpty()) ?: return MockResponse().setResponseCode(404)
        served += "thumbnail ${entry.path} ${req.param("size")}"
        val image = ImageIO.read(entry.bytes.inputStream()) ?: return MockResponse().setResponseCode(415)
        val size = Regex("[a-z](\\d+)_[a-z](\\d+)").find(req.param("size").orEmpty())
        val maxW = size?.groupValues?.get(1)?.toIntOrNull() ?: image.width
        val maxH = size?.groupValues?.get(2)?.toIntOrNull() ?: image.height
        val scale = minOf(1.0, maxW.toDouble() / image.width, maxH.toDouble() / image.height)
        val w = maxOf(1, (image.width * scale).toInt())
        val h = maxOf(1, (image.height * scale).toInt())
        val scaled = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        scaled.createGraphics().apply {
            setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR)
            drawImage(image, 0, 0, w, h, null)
            dispose()
        }
        val out = ByteArrayOutputStream()
        ImageIO.write(scaled, "jpg", out)
        return MockResponse().setHeader("Content-Type", "image/jpeg").setBody(Buffer().write(out.toByteArray()))
    }

    /**
     * file?method=streaming&path&type: for video types an M3U8 playlist whose one segment is the stored
     * file; for M3U8_AUDIO the stored bytes themselves (with Range).
     */
    private fun streaming(req: Req): MockResponse {
        val entry = file(req, req.param("path").orEmpty()) ?: return answer(31066)
        served += "streaming ${entry.path} ${req.param("type")}"
        if (req.param("type") == "M3U8_AUDIO") return bytes(req, entry, "audio/mpeg")
        val owner = synchronized(store) { store.users.first { it.files.byId(entry.fsId) === entry } }
        val segment = req.raw.requestUrl!!.newBuilder().encodedPath("/rest/2.0/file/file").query(null)
            .addQueryParameter("method", "segment")
            .addQueryParameter("uk", owner.uk.toString())
            .addQueryParameter("fs_id", entry.fsId.toString())
            .build()
        val seconds = 10
        val playlist = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:$seconds\n#EXT-X-MEDIA-SEQUENCE:0\n" +
            "#EXTINF:$seconds.0,\n$segment\n#EXT-X-ENDLIST\n"
        return MockResponse().setHeader("Content-Type", "application/vnd.apple.mpegurl").setBody(playlist)
    }

    /** The playlist's segment: the stored bytes of the file (the playlist names its owner and fs_id). */
    private fun segment(req: Req): MockResponse {
        val owner = store.userByUk(req.param("uk")?.toLongOrNull() ?: 0) ?: return MockResponse().setResponseCode(404)
        val entry = owner.files.byId(req.param("fs_id")?.toLongOrNull() ?: 0) ?: return MockResponse().setResponseCode(404)
        served += "segment ${entry.path}"
        return bytes(req, entry, "video/mp4")
    }

    /** The stored bytes; with Range "bytes=N-[M]" the part (206), 416 past the end. */
    private fun bytes(req: Req, entry: Entry, type: String): MockResponse {
        val all = entry.bytes
        val range = Regex("bytes=(\\d+)-(\\d*)").find(req.header("Range").orEmpty())
            ?: return MockResponse().setHeader("Content-Type", type).setHeader("Accept-Ranges", "bytes")
                .setBody(Buffer().write(all))
        val from = range.groupValues[1].toLong()
        if (from >= all.size) return MockResponse().setResponseCode(416).setHeader("Content-Range", "bytes */${all.size}")
        val to = minOf(range.groupValues[2].toLongOrNull() ?: (all.size - 1L), all.size - 1L)
        return MockResponse().setResponseCode(206).setHeader("Content-Type", type)
            .setHeader("Content-Range", "bytes $from-$to/${all.size}")
            .setBody(Buffer().write(all, from.toInt(), (to - from + 1).toInt()))
    }

    /**
     * userconf?method=query (item_key, cursor): the key's values, a page at a time, as a JSON array in
     * item_value (the oldest key "albumbackup" joins them with ";;"); errno 2 when the key holds none.
     * method=set (item_key, item_value a JSON array): adds the values to the key's.
     */
    private fun userConf(req: Req, user: Store.User): MockResponse {
        val key = req.param("item_key") ?: return answer(2)
        val items = synchronized(userConf) { userConf.getOrPut(user.uk) { mutableMapOf() }.getOrPut(key) { mutableListOf() } }
        return synchronized(items) {
            when (req.param("method")) {
                "set" -> {
                    val values = org.json.JSONArray(req.param("item_value") ?: "[]")
                    for (i in 0 until values.length()) values.getString(i).let { if (it !in items) items += it }
                    answer(0)
                }
                "query" -> {
                    if (items.isEmpty()) return answer(2)
                    val start = req.param("cursor")?.toIntOrNull() ?: 0
                    val page = items.drop(start).take(PAGE)
                    val value = if (key == "albumbackup") page.joinToString(";;") else array(page).toString()
                    val next = start + page.size
                    answer(0, "item_value" to value, "cursor" to next.toString(), "has_more" to if (next < items.size) 1 else 0)
                }
                else -> answer(2)
            }
        }
    }

    /**
     * A viewing record: its op_id, report_type (1 video, 2 image), the files viewed, when (seconds),
     * and as reported the view_progress (position, then the series item plus 1000 in four digits) and duration (ms).
     */
    class Record(val opId: Long, val type: Int, val fsIds: List<Long>, val time: Long, val progress: Long = 0, val duration: Long = 0)

    /** The viewing records of each user (uk), oldest first. */
    val records = mutableMapOf<Long, MutableList<Record>>()

    /** recent/report (report_type, detail {fs_ids...}): a viewing record of the files; answers its op_id. */
    private fun report(req: Req, user: Store.User): MockResponse {
        val type = req.param("report_type")?.toIntOrNull() ?: return answer(2)
        val ids = org.json.JSONObject(req.param("detail") ?: "{}").optJSONArray("fs_ids") ?: return answer(2)
        val fsIds = (0 until ids.length()).map { ids.getLong(it) }.filter { user.files.byId(it) != null }
        if (fsIds.isEmpty()) return answer(2)
        val detail = org.json.JSONObject(req.param("detail") ?: "{}")
        val record = synchronized(records) {
            val list = records.getOrPut(user.uk) { mutableListOf() }
            Record(list.size + 1L, type, fsIds, System.currentTimeMillis() / 1000, detail.optLong("view_progress"),
                detail.optLong("duration")).also { list += it }
        }
        return answer(0, "data" to org.json.JSONObject().put("op_id", record.opId))
    }

    /**
     * recent/diff (cursor, op_type): the records made since the cursor (the count the client has) in
     * modify_list, m_time and op_time in milliseconds; next_cursor is the count of all.
     */
    private fun recordDiff(req: Req, user: Store.User): MockResponse {
        val all = synchronized(records) { records[user.uk].orEmpty().toList() }
        val from = req.param("cursor")?.toIntOrNull()?.coerceIn(0, all.size) ?: 0
        val list = array(all.drop(from).map { r ->
            org.json.JSONObject().put("op_id", r.opId).put("op_type", r.type).put("m_time", r.time * 1000)
                .put("fs_ids", org.json.JSONArray(r.fsIds))
                .put("details", org.json.JSONArray(r.fsIds.map {
                    org.json.JSONObject().put("fs_id", it).put("op_time", r.time * 1000).put("view_progress", r.progress)
                        .put("duration", r.duration).put("res_id", 0)
                }))
        })
        return answer(0, "data" to org.json.JSONObject().put("has_more", false).put("need_reset", false)
            .put("next_cursor", all.size.toString()).put("modify_list", list).put("delete_list", org.json.JSONArray()))
    }

    companion object {
        private const val PAGE = 500

        /** What was served, one line a request ("thumbnail <path> <size>", "streaming <path> <type>", "segment <path>"). */
        val served: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()
    }
}
