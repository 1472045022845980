package server

import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * Transfers: the upload server's locate, the block upload (each block kept by its md5), the
 * download link of a stored file (Range: 206, 416 past the end). Until the files area answers
 * them, also the create of a file from its blocks (create?a=commit) and filemetas with its dlink;
 * those two stay compatible with the files area's (its are asked first).
 */
class TransferArea(private val store: Store) : Area {

    override fun serve(req: Req): MockResponse? = when (req.path) {
        "/rest/2.0/pcs/file" -> if (req.param("method") == "locateupload") locate(req) else null
        "/rest/2.0/pcs/superfile2" -> if (req.param("method") == "upload") uploadBlock(req) else null
        "/file/download" -> download(req)
        "/api/create" -> create(req)
        "/api/filemetas" -> filemetas(req)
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
        blocks[md5] = req.body
        return json(JSONObject().put("md5", md5).put("partseq", req.param("partseq")).put("request_id", System.nanoTime()))
    }

    /** A folder (isdir=1), or a file made of its uploaded blocks in block_list order. */
    private fun create(req: Req): MockResponse {
        val user = store.user(req) ?: return notSignedIn()
        var path = req.param("path")?.takeIf { it.isNotBlank() } ?: return answer(2)
        if (req.param("isdir") == "1") {
            if (user.files.get(path) != null && req.param("norename") == null) path = freeName(user.files, path)
            return entryAnswer(user.files.mkdir(path))
        }
        val list = JSONArray(req.param("block_list") ?: "[]")
        val bytes = Buffer()
        for (i in 0 until list.length()) {
            bytes.write(blocks[list.getString(i)] ?: return answer(31363))
        }
        val existing = user.files.get(path)
        if (existing != null) {
            if (existing.isDir || req.param("rtype") == "1") path = freeName(user.files, path)
        }
        return entryAnswer(user.files.put(path, bytes.readByteArray()))
    }

    private fun entryAnswer(entry: Entry): MockResponse =
        json(entry.toJson().put("errno", 0).put("errmsg", "succ").put("request_id", System.nanoTime()))

    /** "a.txt" taken: "a(1).txt", then "a(2).txt"... */
    private fun freeName(files: FileTree, path: String): String {
        val dir = path.substringBeforeLast('/')
        val name = path.substringAfterLast('/')
        val dot = name.lastIndexOf('.').takeIf { it > 0 } ?: name.length
        var n = 1
        while (true) {
            val candidate = "$dir/${name.substring(0, dot)}($n)${name.substring(dot)}"
            if (files.get(candidate) == null) return candidate
            n++
        }
    }

    /** The entries of the targets (paths) or fsids, each with its dlink when dlink=1. */
    private fun filemetas(req: Req): MockResponse {
        val user = store.user(req) ?: return notSignedIn()
        val found = req.param("target")?.let { t -> JSONArray(t).let { a -> (0 until a.length()).map { user.files.get(a.getString(it)) } } }
            ?: req.param("fsids")?.let { t -> JSONArray(t).let { a -> (0 until a.length()).map { user.files.byId(a.getLong(it)) } } }
            ?: return answer(2)
        if (found.any { it == null }) return answer(-9)
        val withLink = req.param("dlink") == "1"
        return answer(0, "info" to array(found.map { e ->
            e!!.toJson().also { if (withLink && !e.isDir) it.put("dlink", "${base(req)}/file/download?fs_id=${e.fsId}") }
        }))
    }

    /** The stored bytes of the user's file: whole (200), from a Range start (206), 416 past the end. */
    private fun download(req: Req): MockResponse {
        val user = store.user(req) ?: return MockResponse().setResponseCode(403)
        val entry = req.param("fs_id")?.toLongOrNull()?.let { user.files.byId(it) }
            ?.takeIf { !it.isDir } ?: return MockResponse().setResponseCode(404)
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
            .throttleBody(64 * 1024L, 50, TimeUnit.MILLISECONDS)
    }

    companion object {
        /** The uploaded blocks by md5 (a create of any user may name them, as a block is its bytes). */
        val blocks = ConcurrentHashMap<String, ByteArray>()
    }
}
