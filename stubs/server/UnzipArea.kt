package server

import okhttp3.mockwebserver.MockResponse
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import java.util.zip.ZipException
import java.util.zip.ZipInputStream

/**
 * Cloud unzip: zipfile/list reads the entries of a .zip stored in the user's drive (java.util.zip),
 * zipfile/copy extracts the chosen entries into a folder of the drive, and taskquery answers for the
 * copy tasks made here (their ids only; other ids are another area's).
 */
class UnzipArea(private val store: Store) : Area {
    /** A zip entry: its path inside the archive ("/a/b.txt"), folder or not, its bytes. */
    private class ZipItem(val path: String, val isDir: Boolean, val bytes: ByteArray)

    private class Task(val toPath: String, val done: Int)

    private val ids = AtomicLong(7_700_000_000L)
    private val tasks = ConcurrentHashMap<String, Task>()

    override fun serve(req: Req): MockResponse? = when (req.path) {
        "/api/zipfile/list" -> withZip(req) { items -> list(req, items) }
        "/api/zipfile/copy" -> withZip(req) { items -> copy(req, items) }
        "/api/taskquery" -> tasks[req.param("taskid")]?.let { task ->
            answer(0, "status" to "success", "progress" to 100, "task_errno" to 0,
                "extra" to JSONObject().put("topath", task.toPath).put("success_num", task.done)
                    .put("success_file_num", task.done).put("fail_list", JSONArray()))
        }
        else -> null
    }

    /** Reads the archive named by `path`: -6 signed out, 31066 no such file, 31180 a password-protected one. */
    private fun withZip(req: Req, then: (List<ZipItem>) -> MockResponse): MockResponse {
        val user = store.user(req) ?: return notSignedIn()
        val entry = user.files.get(req.param("path") ?: "")?.takeIf { !it.isDir } ?: return answer(31066)
        val items = try {
            read(entry.bytes)
        } catch (e: ZipException) {
            return answer(if (e.message?.contains("encrypted") == true) 31180 else 31064)
        }
        return then(items)
    }

    private fun read(bytes: ByteArray): List<ZipItem> {
        val items = linkedMapOf<String, ZipItem>()
        ZipInputStream(ByteArrayInputStream(bytes)).use { zip ->
            while (true) {
                val e = zip.nextEntry ?: break
                val path = "/" + e.name.trim('/')
                // folders that only appear as parents of files
                var parent = path.substringBeforeLast('/')
                while (parent.isNotEmpty() && parent !in items) {
                    items[parent] = ZipItem(parent, true, ByteArray(0))
                    parent = parent.substringBeforeLast('/')
                }
                items[path] = ZipItem(path, e.isDirectory, if (e.isDirectory) ByteArray(0) else zip.readBytes())
            }
        }
        return items.values.toList()
    }

    private fun list(req: Req, items: List<ZipItem>): MockResponse {
        val dir = (req.param("subpath") ?: "/").trimEnd('/')
        val start = req.int("start")
        val limit = req.int("limit", 1000)
        val children = items.filter { it.path.substringBeforeLast('/') == dir }
        return answer(0, "taskid" to "", "total" to children.size, "list" to array(children.drop(start).take(limit).map {
            JSONObject().put("file_name", it.path.substringAfterLast('/')).put("isdir", if (it.isDir) 1 else 0)
                .put("size", it.bytes.size)
        }))
    }

    private fun copy(req: Req, items: List<ZipItem>): MockResponse {
        val user = store.user(req)!!
        val toPath = FileTree.normalize(req.param("topath") ?: "/")
        val chosen = req.param("subpath")?.let { JSONArray(it) }?.let { a -> (0 until a.length()).map { a.getString(it) } }
            ?: listOf("/")
        var done = 0
        for (sub in chosen.map { "/" + it.trim('/') }) {
            val base = sub.substringBeforeLast('/')
            items.filter { sub == "/" || it.path == sub || it.path.startsWith("$sub/") }.forEach {
                val target = toPath + it.path.substring(base.length)
                if (it.isDir) user.files.mkdir(target) else user.files.put(target, it.bytes)
                done++
            }
        }
        val id = ids.incrementAndGet().toString()
        tasks[id] = Task(toPath, done)
        return answer(0, "taskid" to id)
    }
}
