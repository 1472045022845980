package server

import okhttp3.mockwebserver.MockResponse
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * The files area: browse (list, categorylist, filediff, quota), manage (filemanager rename, move, copy,
 * delete and their taskquery, create, filemetas), search and the recycle bin. Answers come from the
 * user's FileTree; a deleted file goes to the user's recycle bin kept here (Bin).
 *
 * Shared with the transfers area:
 * - filemetas with dlink=1 gives each file the address `<server>/file/download?fs_id=...&issued=...`, served
 *   there (issued: when the link was given out; an expired link is refused there).
 * - create of a file (isdir 0) takes its bytes from the blocks of its block_list: the upload area puts
 *   each block it receives into [blocks] under the block's md5 hex, and create joins them in order.
 */
class FilesArea(private val store: Store) : Area {

    companion object {
        /** Uploaded blocks by their md5 hex, filled by the upload area and read by create. */
        val blocks = ConcurrentHashMap<String, ByteArray>()

        /** When the app last called the files area (a test waits for the app's own syncing to end). */
        @Volatile
        var lastCall = 0L

        /**
         * A test's hold on the answer of list for one folder (its path and a latch): while set, such a call waits
         * for the latch (at most 30 s) before it answers, outside the user's lock, so the user's other calls go on.
         */
        @Volatile
        var listHold: Pair<String, java.util.concurrent.CountDownLatch>? = null

        /** The uk of the user of each filemanager call (a test checks that an action sent none). */
        val fileManagerCalls = java.util.concurrent.ConcurrentLinkedQueue<Long>()

        /** The total space of every user: 1 TB. */
        const val TOTAL = 1L shl 40

        const val EXISTS = -8
        const val BAD_NAME = -7
        const val NOT_FOUND = -9
        private const val SAFEBOX = "/_pcs_.safebox"
        private val badChars = Regex("[\\\\/:*?\"<>|]")
    }

    /** A recycled entry: the top entry deleted and all that was under it. */
    class Recycled(val top: Entry, val entries: List<Entry>, val deleted: Long = System.currentTimeMillis() / 1000)

    /** A finished task of an async call, read back by taskquery. */
    private class Task(val errno: Int, val list: List<JSONObject>)

    private val bins = ConcurrentHashMap<Long, MutableList<Recycled>>()
    private val tasks = ConcurrentHashMap<Long, Task>()
    /** What each diff cursor handed out saw: the drive's entries (path to JSON) at that answer. */
    private val seen = ConcurrentHashMap<String, Map<String, String>>()

    fun bin(user: Store.User): MutableList<Recycled> = bins.getOrPut(user.uk) { mutableListOf() }

    override fun serve(req: Req): MockResponse? {
        val name = req.path.removePrefix("/api/").takeIf { it != req.path } ?: return null
        lastCall = System.currentTimeMillis()
        val action: ((Store.User) -> MockResponse) = when (name) {
            "list" -> { u -> list(req, u) }
            "categorylist" -> { u -> categoryList(req, u) }
            "filediff" -> { u -> fileDiff(req, u) }
            "quota" -> { u -> quota(u) }
            "filemanager" -> { u -> fileManager(req, u) }
            "taskquery" -> { u -> taskQuery(req, u) }
            "create" -> { u -> create(req, u) }
            "filemetas" -> { u -> fileMetas(req, u) }
            "search" -> { u -> search(req, u) }
            "recycle/list" -> { u -> recycleList(req, u) }
            "recycle/restore" -> { u -> recycleRestore(req, u) }
            "recycle/delete" -> { u -> recycleDelete(req, u) }
            "recycle/clear" -> { u -> synchronized(u) { bin(u).clear() }; answer(0) }
            else -> return null
        }
        if (System.getProperty("server.debug") != null) System.err.println("FILESDEBUG ${req.method} ${req.path} ${req.raw.requestUrl?.query} ${String(req.body).take(300)}")
        val user = store.user(req) ?: return notSignedIn()
        if (name == "filemanager") fileManagerCalls += user.uk
        listHold?.let { (dir, latch) ->
            if (name == "list" && FileTree.normalize(req.param("dir") ?: "/") == dir) latch.await(30, java.util.concurrent.TimeUnit.SECONDS)
        }
        return synchronized(user) { action(user) }
    }

    // ---- browse ----

    private fun sorted(items: List<Entry>, req: Req): List<Entry> {
        val by: Comparator<Entry> = when (req.param("order")) {
            "time" -> compareBy { it.mtime }
            "size" -> compareBy { it.size }
            else -> compareBy(String.CASE_INSENSITIVE_ORDER) { it.name }
        }
        val order = if (req.param("desc") != null) by.reversed() else by
        return items.sortedWith(compareByDescending<Entry> { it.isDir }.then(order))
    }

    private fun list(req: Req, user: Store.User): MockResponse {
        val dir = FileTree.normalize(req.param("dir") ?: "/")
        if (dir != "/" && user.files.get(dir)?.isDir != true) return answer(NOT_FOUND)
        val start = req.int("start", 0)
        val limit = req.int("limit", 1000)
        val page = sorted(user.files.children(dir), req).drop(start).take(limit)
        return answer(0, "list" to array(page.map { it.toJson() }))
    }

    private fun categoryList(req: Req, user: Store.User): MockResponse {
        val category = req.int("category", 0)
        val num = req.int("num", 100).coerceAtLeast(1)
        val page = req.int("page", 1).coerceAtLeast(1)
        val files = user.files.all().filter { !it.isDir && it.category == category && !it.path.startsWith(SAFEBOX) }
        val items = sorted(files, req).drop((page - 1) * num).take(num)
        return answer(0, "info" to array(items.map { it.toJson() }))
    }

    /** filediff: every call answers the whole tree (reset), the cursor counts the calls. */
    /**
     * filediff: from no (or an unknown) cursor the whole drive with reset; from a cursor, only what changed since
     * that answer (new or changed entries, and those gone marked isdelete), so a diff answered before a change
     * that the app already stored does not drop it.
     */
    private fun fileDiff(req: Req, user: Store.User): MockResponse {
        val now = user.files.all().filter { !it.path.startsWith(SAFEBOX) }.associate { it.path to it.toJson().put("isdelete", 0).toString() }
        val before = req.param("cursor")?.let { seen[it] }
        val entries = JSONObject()
        now.filter { (path, json) -> before?.get(path) != json }.forEach { (path, json) -> entries.put(path, JSONObject(json)) }
        before?.keys?.filter { it !in now }?.forEach { entries.put(it, JSONObject().put("path", it).put("isdelete", 1)) }
        val cursor = store.nextId().toString()
        seen[cursor] = now
        return answer(0, "reset" to (before == null), "cursor" to cursor, "has_more" to false, "entries" to entries)
    }

    private fun quota(user: Store.User): MockResponse {
        val used = user.files.usedBytes() + bin(user).sumOf { r -> r.entries.sumOf { it.size } }
        val sbox = user.files.all().filter { it.path.startsWith("$SAFEBOX/") }.sumOf { it.size }
        return answer(0, "total" to TOTAL, "used" to used, "free" to TOTAL - used, "sbox_used" to sbox)
    }

    // ---- manage ----

    private fun badName(name: String?): Boolean =
        name.isNullOrBlank() || badChars.containsMatchIn(name) || name == "." || name == ".." || name.length > 255

    /** A free name in the folder: name, then name(1), name(2)... before the extension. */
    private fun freePath(user: Store.User, dir: String, name: String): String {
        val join = { n: String -> if (dir == "/") "/$n" else "$dir/$n" }
        if (user.files.get(join(name)) == null) return join(name)
        val dot = name.lastIndexOf('.').takeIf { it > 0 } ?: name.length
        var i = 1
        while (true) {
            val p = join(name.substring(0, dot) + "($i)" + name.substring(dot))
            if (user.files.get(p) == null) return p
            i++
        }
    }

    /** The metas of an entry that a failed move or copy lists for a taken name (FileMetaInfo). */
    private fun meta(e: Entry) = JSONObject().put("size", e.size).put("mtime", e.mtime).put("isdir", if (e.isDir) 1 else 0)

    /** The answer of a filemanager call: with async 1 or 2 a task whose query gives the outcome. */
    private fun managed(req: Req, errno: Int, info: List<JSONObject>, taskList: List<JSONObject>, extra: List<JSONObject>): MockResponse {
        val async = req.int("async", 0)
        if (async == 0) {
            return answer(errno, "info" to array(info), "extra" to JSONObject().put("list", array(extra)))
        }
        val id = store.nextId()
        tasks[id] = Task(errno, taskList)
        return answer(0, "taskid" to id, "info" to array(info))
    }

    private fun fileManager(req: Req, user: Store.User): MockResponse {
        val opera = req.param("opera")
        val filelist = JSONArray(req.param("filelist") ?: "[]")
        val info = mutableListOf<JSONObject>()
        val taskList = mutableListOf<JSONObject>()
        val extra = mutableListOf<JSONObject>()
        var errno = 0
        for (i in 0 until filelist.length()) {
            val item = filelist.optJSONObject(i)
            val path = FileTree.normalize(item?.optString("path") ?: filelist.optString(i))
            val entry = user.files.get(path)
            var result = 0
            var to: String? = null
            var taken: Entry? = null
            when {
                entry == null || path == "/" -> result = NOT_FOUND
                opera == "delete" -> {
                    val gone = user.files.remove(path)
                    bin(user).add(Recycled(entry, gone))
                }
                opera == "rename" -> {
                    val newName = item?.optString("newname")
                    val target = entry.parent.trimEnd('/') + "/" + newName
                    result = when {
                        badName(newName) -> BAD_NAME
                        user.files.get(target) != null -> EXISTS
                        else -> { user.files.move(path, target); to = target; 0 }
                    }
                }
                opera == "move" || opera == "copy" -> {
                    val dest = FileTree.normalize(item!!.optString("dest", "/"))
                    val newName = item.optString("newname").ifEmpty { entry.name }
                    val ondup = item.optString("ondup", req.param("ondup") ?: "fail")
                    val target = dest.trimEnd('/') + "/" + newName
                    result = when {
                        badName(newName) -> BAD_NAME
                        dest != "/" && user.files.get(dest)?.isDir != true -> NOT_FOUND
                        dest == path || dest.startsWith("$path/") -> BAD_NAME
                        else -> 0
                    }
                    if (result == 0) {
                        when {
                            user.files.get(target) == null || (opera == "move" && target == path) -> to = target
                            ondup == "overwrite" && target != path -> { user.files.remove(target); to = target }
                            ondup == "newcopy" -> to = freePath(user, dest, newName)
                            else -> { result = EXISTS; taken = user.files.get(target) }
                        }
                    }
                    if (to != null && to != path) {
                        if (opera == "move") user.files.move(path, to!!) else user.files.copy(path, to!!)
                    }
                }
                else -> result = BAD_NAME
            }
            if (result != 0) errno = if (errno == 0) result else errno
            val shown = JSONObject().put("errno", result).put("path", path)
            if (opera == "delete" || opera == "rename" || result != 0) info += shown
            // A move or copy lists its failed files only: a taken name with the taken path and both files' metas.
            val task = JSONObject().put("from", path).put("to", taken?.path ?: to ?: "").put("error_code", result)
            taken?.let { task.put("from_meta", meta(entry!!)).put("to_meta", meta(it)) }
            if (result != 0 || (opera != "move" && opera != "copy")) taskList += task
            to?.let { user.files.get(it) }?.let { extra += it.toJson().put("from", path).put("to", it.path) }
        }
        if (filelist.length() == 0) errno = BAD_NAME
        // Move and copy answer 12 (some failed) with the failed ones listed; rename and delete their own errno.
        if (errno != 0 && (opera == "move" || opera == "copy") && filelist.length() > 1) errno = 12
        return managed(req, errno, info, taskList, extra)
    }

    private fun taskQuery(req: Req, user: Store.User): MockResponse {
        val task = tasks[req.param("taskid")?.toLongOrNull() ?: -1] ?: return answer(NOT_FOUND)
        return answer(
            0,
            "status" to if (task.errno == 0) "success" else "failed",
            "progress" to 100,
            "task_errno" to task.errno,
            "list" to array(task.list),
        )
    }

    /** create: a folder (isdir 1), or a file joined from the uploaded blocks of its block_list. */
    private fun create(req: Req, user: Store.User): MockResponse {
        val raw = req.param("path") ?: return answer(BAD_NAME)
        val path = FileTree.normalize(raw)
        val name = path.substringAfterLast('/')
        if (path == "/" || badName(name)) return answer(BAD_NAME)
        val parent = path.substringBeforeLast('/').ifEmpty { "/" }
        parent.split('/').filter { it.isNotEmpty() }.forEach { if (badName(it)) return answer(BAD_NAME) }
        val existing = user.files.get(path)
        val isDir = req.param("isdir") == "1"
        val noRename = req.raw.requestUrl?.queryParameterNames?.contains("norename") == true
        val target = when {
            existing == null -> path
            req.int("rtype", 1) == 3 && !isDir && !existing.isDir -> path.also { user.files.remove(it) }
            noRename || isDir -> return answer(EXISTS, "path" to path)
            else -> freePath(user, parent, name)
        }
        val entry = if (isDir) {
            user.files.mkdir(target)
        } else {
            val list = JSONArray(req.param("block_list") ?: "[]")
            val parts = (0 until list.length()).map { blocks[list.getString(it)] ?: return answer(31363, "path" to path) }
            val bytes = java.io.ByteArrayOutputStream().apply { parts.forEach { write(it) } }.toByteArray()
            val size = req.param("size")?.toLongOrNull()
            if (size != null && size != bytes.size.toLong()) return answer(31363, "path" to path)
            user.files.put(target, bytes)
        }
        return answer(0, "path" to entry.path, "fs_id" to entry.fsId, "mtime" to entry.mtime, "ctime" to entry.ctime,
            "isdir" to if (entry.isDir) 1 else 0, "size" to entry.size, "md5" to entry.md5, "category" to entry.category,
            "server_filename" to entry.name)
    }

    /** filemetas: the entries of target (paths) or fsids, with a download address when dlink=1. */
    private fun fileMetas(req: Req, user: Store.User): MockResponse {
        val found = mutableListOf<Entry>()
        req.param("target")?.let { t -> JSONArray(t).let { a -> (0 until a.length()).mapNotNullTo(found) { user.files.get(a.getString(it)) } } }
        req.param("fsids")?.let { t -> JSONArray(t).let { a -> (0 until a.length()).mapNotNullTo(found) { user.files.byId(a.getLong(it)) } } }
        if (found.isEmpty()) return answer(NOT_FOUND, "info" to JSONArray())
        val base = req.raw.requestUrl!!.let { "${it.scheme}://${it.host}:${it.port}" }
        val dlink = req.param("dlink") == "1"
        return answer(0, "info" to array(found.map { e ->
            e.toJson().also { if (dlink && !e.isDir) it.put("dlink", "$base/file/download?fs_id=${e.fsId}&issued=${System.nanoTime()}") }
        }))
    }

    private fun search(req: Req, user: Store.User): MockResponse {
        val key = req.param("key")?.trim().orEmpty()
        if (key.isEmpty()) return answer(BAD_NAME)
        val dir = FileTree.normalize(req.param("dir") ?: "/")
        val recursive = req.param("recursion") != null
        val hits = user.files.all().filter {
            it.path != "/" && it.name.contains(key, ignoreCase = true) && !it.path.startsWith(SAFEBOX) &&
                (if (recursive) dir == "/" || it.path.startsWith("$dir/") else it.parent == dir)
        }
        return answer(0, "list" to array(sorted(hits, req).map { it.toJson() }), "has_more" to 0)
    }

    // ---- recycle bin ----

    private fun recycleList(req: Req, user: Store.User): MockResponse {
        val start = req.int("start", 0)
        val num = req.int("num", 100)
        val now = System.currentTimeMillis() / 1000
        val items = bin(user).sortedByDescending { it.deleted }.drop(start).take(num).map {
            it.top.toJson().put("leftTime", 10 - ((now - it.deleted) / 86400).toInt())
        }
        return answer(0, "list" to array(items))
    }

    private fun fidList(req: Req): List<Long> =
        (req.param("fidlist") ?: "").trim('[', ']', ' ').split(',').mapNotNull { it.trim().toLongOrNull() }

    /** recycle/restore: each item goes back to its path (a new copy's name when that path is taken). */
    private fun recycleRestore(req: Req, user: Store.User): MockResponse {
        val bin = bin(user)
        val info = mutableListOf<JSONObject>()
        val taskList = mutableListOf<JSONObject>()
        var errno = 0
        for (fid in fidList(req)) {
            val item = bin.firstOrNull { it.top.fsId == fid }
            if (item == null) {
                errno = NOT_FOUND
                info += JSONObject().put("errno", NOT_FOUND).put("fs_id", fid)
                continue
            }
            bin.remove(item)
            val from = item.top.path
            val to = if (user.files.get(from) == null) from else freePath(user, item.top.parent, item.top.name)
            user.files.mkdir(item.top.parent)
            item.entries.sortedBy { it.path.length }.forEach {
                val p = to + it.path.substring(from.length)
                if (it.isDir) user.files.mkdir(p) else user.files.put(p, it.bytes)
            }
            info += JSONObject().put("errno", 0).put("fs_id", fid).put("path", to)
            taskList += JSONObject().put("from", from).put("to", to).put("error_code", 0)
        }
        return managed(req, errno, info, taskList, emptyList())
    }

    private fun recycleDelete(req: Req, user: Store.User): MockResponse {
        val fids = fidList(req).toSet()
        val bin = bin(user)
        val gone = bin.filter { it.top.fsId in fids }
        bin.removeAll(gone)
        val info = gone.map { JSONObject().put("errno", 0).put("fs_id", it.top.fsId).put("path", it.top.path) }
        return managed(req, 0, info, info.map { JSONObject().put("from", it.getString("path")).put("error_code", 0) }, emptyList())
    }
}
