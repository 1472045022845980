package server

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import org.json.JSONObject
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

/**
 * Cloud (offline) download, POST /rest/2.0/services/cloud_dl with `method`. An http(s) link is fetched
 * for real, in the background, into the task's save_path (status 1 running, then 0 done or 5 failed);
 * a .torrent stored in the drive gives its file list (a small bencode reader); a magnet link's file
 * list is what the link itself names (dn, xl). BT, magnet and ed2k tasks end failed: there is no peer
 * network here. Answers carry error_code and a numeric request_id.
 */
class CloudDownloadArea(private val store: Store) : Area {
    class Task(val id: String, val uk: Long, val type: Int, val sourceUrl: String, val savePath: String, var name: String) {
        val createTime = System.currentTimeMillis() / 1000
        @Volatile var status = 1
        @Volatile var fileSize = 0L
        @Volatile var finishedSize = 0L
        @Volatile var finishTime = 0L
        @Volatile var fsId = 0L
    }

    private val ids = AtomicLong(5_500_000_000L)
    val tasks = ConcurrentHashMap<String, Task>()
    private val http = OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build()

    override fun serve(req: Req): MockResponse? {
        if (req.path != "/rest/2.0/services/cloud_dl") return null
        val user = store.user(req) ?: return rest(-6)
        return when (req.param("method")) {
            "add_task" -> add(req, user)
            "query_sinfo" -> querySInfo(req, user)
            "query_magnetinfo" -> queryMagnet(req)
            "list_task" -> list(req, user)
            "query_task" -> query(req, user)
            "cancel_task" -> mine(req, user)?.let { it.status = 8; rest(0) } ?: rest(36016)
            "delete_task" -> mine(req, user)?.let { tasks.remove(it.id); rest(0) } ?: rest(36016)
            else -> rest(36001)
        }
    }

    private fun rest(code: Int, vararg fields: Pair<String, Any?>): MockResponse = json(JSONObject().apply {
        put("error_code", code)
        if (code != 0) put("error_msg", "error $code")
        put("request_id", System.nanoTime())
        fields.forEach { (k, v) -> put(k, v ?: JSONObject.NULL) }
    })

    private fun mine(req: Req, user: Store.User): Task? = tasks[req.param("task_id")]?.takeIf { it.uk == user.uk }

    private fun add(req: Req, user: Store.User): MockResponse {
        val source = req.param("source_url").orEmpty()
        val sourcePath = req.param("source_path").orEmpty()
        val savePath = FileTree.normalize(req.param("save_path") ?: "/")
        val lower = source.lowercase()
        val type = when {
            lower.startsWith("http://") || lower.startsWith("https://") -> 0
            lower.startsWith("ed2k://") -> 3
            lower.startsWith("magnet:") -> 4
            sourcePath.isNotEmpty() -> 2
            else -> return rest(36004)
        }
        val name = req.param("file_name")?.takeIf { it.isNotEmpty() } ?: when (type) {
            0 -> URLDecoder.decode(source.substringBefore('?').substringAfterLast('/'), "UTF-8").ifEmpty { "index.html" }
            2 -> sourcePath.substringAfterLast('/').removeSuffix(".torrent")
            3 -> source.split('|').getOrNull(2) ?: source
            else -> magnetParam(source, "dn") ?: source
        }
        if (type == 2 && user.files.get(sourcePath) == null) return rest(36018)
        val task = Task(ids.incrementAndGet().toString(), user.uk, type, source.ifEmpty { sourcePath }, savePath, name)
        tasks[task.id] = task
        if (type == 0) Thread { fetch(task, user) }.start() else task.status = 5
        return rest(0, "task_id" to task.id.toLong(), "rapid_download" to 0)
    }

    private fun fetch(task: Task, user: Store.User) {
        try {
            http.newCall(Request.Builder().url(task.sourceUrl).build()).execute().use { resp ->
                if (!resp.isSuccessful) throw java.io.IOException("http ${resp.code}")
                val body = resp.body!!
                task.fileSize = body.contentLength().coerceAtLeast(0)
                val out = java.io.ByteArrayOutputStream()
                val buf = ByteArray(16 * 1024)
                body.byteStream().use { input ->
                    while (true) {
                        val n = input.read(buf)
                        if (n < 0) break
                        if (task.status != 1) return
                        out.write(buf, 0, n)
                        task.finishedSize += n
                    }
                }
                if (task.status != 1) return
                val bytes = out.toByteArray()
                task.fileSize = bytes.size.toLong()
                task.fsId = user.files.put(task.savePath.trimEnd('/') + "/" + task.name, bytes).fsId
                task.status = 0
            }
        } catch (e: Exception) {
            task.status = 5
        }
        task.finishTime = System.currentTimeMillis() / 1000
    }

    private fun taskJson(t: Task): JSONObject = JSONObject()
        .put("task_id", t.id).put("task_name", t.name).put("status", t.status).put("result", 0)
        .put("save_path", t.savePath).put("source_url", t.sourceUrl).put("type", t.type).put("od_type", t.type)
        .put("create_time", t.createTime).put("start_time", t.createTime).put("finish_time", t.finishTime)
        .put("file_size", t.fileSize).put("finished_size", t.finishedSize).put("fsid", t.fsId)
        .put("file_name", t.name)
        .put("file_list", array(listOf(JSONObject().put("file_name", t.name).put("file_size", t.fileSize.toString()))))

    private fun list(req: Req, user: Store.User): MockResponse {
        val all = tasks.values.filter { it.uk == user.uk }.sortedByDescending { it.id.toLong() }
        val page = all.drop(req.int("start")).take(req.int("limit", 1000))
        return rest(0, "total" to all.size, "task_info" to array(page.map { taskJson(it) }))
    }

    private fun query(req: Req, user: Store.User): MockResponse {
        val info = JSONObject()
        req.param("task_ids").orEmpty().split(',').filter { it.isNotEmpty() }.forEach { id ->
            val t = tasks[id]?.takeIf { it.uk == user.uk }
            info.put(id, t?.let { taskJson(it) } ?: JSONObject().put("result", 1).put("status", -1))
        }
        return rest(0, "task_info" to info)
    }

    private fun querySInfo(req: Req, user: Store.User): MockResponse {
        val entry = user.files.get(req.param("source_path").orEmpty())?.takeIf { !it.isDir } ?: return rest(36018)
        val files = try {
            torrentFiles(entry.bytes)
        } catch (e: Exception) {
            return rest(36020)
        }
        val info = JSONObject().put("sha1", md5(entry.bytes)).put("file_count", files.size).put("real_file_count", files.size)
            .put("file_info", array(files.map { JSONObject().put("file_name", it.first).put("size", it.second) }))
        return rest(0, "total" to files.size, "torrent_info" to info)
    }

    private fun queryMagnet(req: Req): MockResponse {
        val url = req.param("source_url").orEmpty()
        val name = magnetParam(url, "dn") ?: return rest(36032)
        val size = magnetParam(url, "xl")?.toLongOrNull() ?: 0L
        return rest(0, "total" to 1, "magnet_info" to array(listOf(JSONObject().put("file_name", name).put("size", size))))
    }

    private fun magnetParam(url: String, key: String): String? = url.substringAfter('?', "").split('&')
        .firstOrNull { it.startsWith("$key=") }?.let { URLDecoder.decode(it.substring(key.length + 1), "UTF-8") }

    /** The files of a .torrent: info.files (path lists) or info.name with info.length. */
    @Suppress("UNCHECKED_CAST")
    fun torrentFiles(bytes: ByteArray): List<Pair<String, Long>> {
        val root = Bencode(bytes).read() as Map<String, Any>
        val info = root["info"] as Map<String, Any>
        val name = String(info["name"] as ByteArray)
        val files = info["files"] as List<Map<String, Any>>? ?: return listOf(name to (info["length"] as Long))
        return files.map { f -> (f["path"] as List<ByteArray>).joinToString("/") { String(it) } to (f["length"] as Long) }
    }

    /** A bencode reader: integers (Long), strings (ByteArray), lists, dictionaries (String keys). */
    private class Bencode(val b: ByteArray) {
        var i = 0
        fun read(): Any = when (b[i].toInt().toChar()) {
            'i' -> { i++; number('e') }
            'l' -> { i++; val l = mutableListOf<Any>(); while (b[i] != 'e'.code.toByte()) l += read(); i++; l }
            'd' -> { i++; val m = linkedMapOf<String, Any>(); while (b[i] != 'e'.code.toByte()) m[String(read() as ByteArray)] = read(); i++; m }
            else -> { val n = number(':').toInt(); b.copyOfRange(i, i + n).also { i += n } }
        }

        fun number(end: Char): Long {
            val s = i
            while (b[i] != end.code.toByte()) i++
            return String(b, s, i++ - s).toLong()
        }
    }
}
