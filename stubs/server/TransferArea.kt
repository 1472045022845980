package server

import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * Transfers: the upload server's locate, the block upload (each block kept by its md5 in
 * FilesArea.blocks, which the files area's create?a=commit joins by block_list), the download link
 * of a stored file that the files area's filemetas names (Range: 206, 416 past the end).
 */
class TransferArea(private val store: Store) : Area {

    /** Paths whose next download trickles (a slow link, 8 KB a second), as a test asks. */
    val slowOnce: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** Paths whose next download is answered with 500 (a server fault), as a test asks. */
    val failOnce: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /**
     * Paths whose links given out so far expire at their next use (a link outlives its time while the app holds it),
     * as a test asks: from then on those links are refused with 403; a link given out later works.
     */
    val expireOnce: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** Per path, the issue time (the dlink's `issued`) up to which its links have expired. */
    private val expiredUpTo = ConcurrentHashMap<String, Long>()

    override fun serve(req: Req): MockResponse? = when (req.path) {
        "/rest/2.0/pcs/file" -> if (req.param("method") == "locateupload") locate(req) else null
        "/rest/2.0/pcs/superfile2" -> if (req.param("method") == "upload") uploadBlock(req) else null
        "/file/download" -> download(req)
        else -> null
    }

    private fun base(req: Req): String = req.raw.requestUrl!!.let { "${it.scheme}://${it.host}:${it.port}" }

    /** The upload servers: this server, for a minute. */
    private fun locate(req: Req): MockResponse = json(JSONObject()
        .put("error_code", 0)
        .put("client_ip", "127.0.0.1")
        .put("servers", JSONArray().put(JSONObject().put("server", base(req))))
        .put("expire", 60)
        .put("request_id", System.nanoTime()))

    /** One block, the request's raw body; answered with its md5, under which it is kept. */
    private fun uploadBlock(req: Req): MockResponse {
        store.user(req) ?: return json(JSONObject().put("error_code", 31045).put("error_msg", "user not exists"), 403)
        val md5 = md5(req.body)
        FilesArea.blocks[md5] = req.body
        return json(JSONObject().put("md5", md5).put("partseq", req.param("partseq")).put("request_id", System.nanoTime()))
    }

    /** The stored bytes of the user's file: whole (200), from a Range start (206), 416 past the end. */
    private fun download(req: Req): MockResponse {
        val user = store.user(req) ?: return MockResponse().setResponseCode(403)
        val entry = req.param("fs_id")?.toLongOrNull()?.let { user.files.byId(it) }
            ?.takeIf { !it.isDir } ?: return MockResponse().setResponseCode(404)
        if (failOnce.remove(entry.path)) return MockResponse().setResponseCode(500)
        val issued = req.param("issued")?.toLongOrNull() ?: Long.MIN_VALUE
        if (expireOnce.remove(entry.path)) expiredUpTo.merge(entry.path, issued, ::maxOf)
        if (expiredUpTo[entry.path]?.let { issued <= it } == true) return MockResponse().setResponseCode(403)
        val slow = slowOnce.remove(entry.path)
        val bytes = entry.bytes
        val from = req.header("Range")?.let { Regex("bytes=(\\d+)-").find(it)?.groupValues?.get(1)?.toLongOrNull() }
        if (from != null && from >= bytes.size) {
            return MockResponse().setResponseCode(416).setHeader("Content-Range", "bytes */${bytes.size}")
        }
        val start = (from ?: 0L).toInt()
        val body = Buffer().write(bytes, start, bytes.size - start)
        return MockResponse().setResponseCode(if (from != null) 206 else 200)
            .setHeader("Content-Type", "application/octet-stream")
            .apply { if (from != null) setHeader("Content-Range", "bytes $start-${bytes.size - 1}/${bytes.size}") }
            .setHeader("Content-MD5", entry.md5)
            .setBody(body)
            .apply { if (slow) throttleBody(8 * 1024L, 1, TimeUnit.SECONDS) else throttleBody(64 * 1024L, 50, TimeUnit.MILLISECONDS) }
    }
}
