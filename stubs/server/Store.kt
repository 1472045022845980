package server

import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicLong

fun md5(bytes: ByteArray): String = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

/** The replacement's memory: the users, each with a session and a file tree; areas keep theirs beside it. */
class Store {
    private val ids = AtomicLong(1000)
    fun nextId(): Long = ids.incrementAndGet()

    class User(val uk: Long, val name: String, val password: String, val files: FileTree) {
        val uid: String get() = uk.toString()
        var ndus: String? = null
        var displayName: String = name
    }

    val users = mutableListOf<User>()

    @Synchronized
    fun userByName(name: String): User? = users.firstOrNull { it.name == name }

    @Synchronized
    fun userBySession(ndus: String?): User? = ndus?.takeIf { it.isNotEmpty() }?.let { s -> users.firstOrNull { it.ndus == s } }

    @Synchronized
    fun userByUk(uk: Long): User? = users.firstOrNull { it.uk == uk }

    /** The user of the request's ndus cookie, null when it has no live session. */
    fun user(req: Req): User? = userBySession(req.cookies["ndus"])

    /** Makes the user (or finds it by name) and opens a new session for it; null when the password differs. */
    @Synchronized
    fun signIn(name: String, password: String): User? {
        val user = userByName(name) ?: User(nextId(), name, password, FileTree(this)).also { users += it }
        if (user.password != password) return null
        user.ndus = "ndus" + nextId() + java.util.UUID.randomUUID().toString().replace("-", "")
        return user
    }
}

/** One entry of a user's drive: a folder or a file with its bytes. Paths start with "/". */
class Entry(var path: String, val fsId: Long, val isDir: Boolean, var bytes: ByteArray = ByteArray(0)) {
    val ctime: Long = System.currentTimeMillis() / 1000
    var mtime: Long = ctime
    val name: String get() = path.substringAfterLast('/')
    val parent: String get() = path.substringBeforeLast('/').ifEmpty { "/" }
    val size: Long get() = if (isDir) 0 else bytes.size.toLong()
    val md5: String get() = if (isDir) "" else md5(bytes)
    val category: Int get() = if (isDir) 6 else categoryOf(name)

    companion object {
        fun categoryOf(name: String): Int = when (name.substringAfterLast('.', "").lowercase()) {
            "mp4", "mkv", "avi", "mov", "flv", "wmv", "3gp", "rmvb", "m4v", "ts", "webm" -> 1
            "mp3", "wav", "aac", "flac", "m4a", "ogg", "wma", "amr" -> 2
            "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic" -> 3
            "txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "epub", "rtf" -> 4
            "apk", "exe" -> 5
            "torrent" -> 7
            else -> 6
        }
    }
}

/** A user's drive: entries by path; folders are made for every parent of what is put. */
class FileTree(private val store: Store) {
    private val entries = sortedMapOf<String, Entry>()

    @Synchronized
    fun get(path: String): Entry? = entries[normalize(path)]

    @Synchronized
    fun byId(fsId: Long): Entry? = entries.values.firstOrNull { it.fsId == fsId }

    @Synchronized
    fun children(dir: String): List<Entry> {
        val d = normalize(dir)
        return entries.values.filter { it.parent == d && it.path != "/" }
    }

    @Synchronized
    fun all(): List<Entry> = entries.values.toList()

    @Synchronized
    fun mkdir(path: String): Entry {
        val p = normalize(path)
        if (p == "/") return Entry("/", 0, true)
        entries[p]?.let { return it }
        mkdir(p.substringBeforeLast('/').ifEmpty { "/" })
        return Entry(p, store.nextId(), true).also { entries[p] = it }
    }

    /** Puts a file (replacing one at the same path) and returns it. */
    @Synchronized
    fun put(path: String, bytes: ByteArray): Entry {
        val p = normalize(path)
        mkdir(p.substringBeforeLast('/').ifEmpty { "/" })
        return Entry(p, store.nextId(), false, bytes).also { entries[p] = it }
    }

    /** Removes the entry and everything under it; returns what was removed. */
    @Synchronized
    fun remove(path: String): List<Entry> {
        val p = normalize(path)
        val gone = entries.values.filter { it.path == p || it.path.startsWith("$p/") }
        gone.forEach { entries.remove(it.path) }
        return gone
    }

    /** Moves an entry (with what is under it) to a new path. */
    @Synchronized
    fun move(from: String, to: String) {
        val f = normalize(from)
        val t = normalize(to)
        mkdir(t.substringBeforeLast('/').ifEmpty { "/" })
        entries.values.filter { it.path == f || it.path.startsWith("$f/") }.forEach {
            entries.remove(it.path)
            it.path = t + it.path.substring(f.length)
            entries[it.path] = it
        }
    }

    /** Copies an entry (with what is under it) to a new path, with new fs_ids. */
    @Synchronized
    fun copy(from: String, to: String) {
        val f = normalize(from)
        val t = normalize(to)
        entries.values.filter { it.path == f || it.path.startsWith("$f/") }.toList().forEach {
            val p = t + it.path.substring(f.length)
            if (it.isDir) mkdir(p) else put(p, it.bytes)
        }
    }

    fun usedBytes(): Long = all().sumOf { it.size }

    companion object {
        fun normalize(path: String): String {
            val p = "/" + path.trim().trim('/')
            return p.replace(Regex("/+"), "/")
        }
    }
}

/** The file entry as the app reads it (CloudFile): path, server_filename, size, md5, fs_id, isdir, category, times. */
fun Entry.toJson(): org.json.JSONObject = org.json.JSONObject()
    .put("path", path)
    .put("server_filename", name)
    .put("size", size)
    .put("md5", md5)
    .put("fs_id", fsId)
    .put("isdir", if (isDir) 1 else 0)
    .put("category", category)
    .put("server_mtime", mtime)
    .put("server_ctime", ctime)
    .put("local_mtime", mtime)
    .put("local_ctime", ctime)
