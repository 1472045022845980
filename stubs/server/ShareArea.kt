package server

import okhttp3.mockwebserver.MockResponse
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicLong

/**
 * Share links: pset makes a share of the owner's paths (passcode, period in days, 0 for ever), the
 * owner lists the changes of its shares by diffrecord (cursor), reads a passcode back
 * (surlinfoinrecord) and cancels shares. Another user opens the link by shorturlinfo (in the
 * client's errnos: -3 no such link, -21 expired, -8 its files deleted, -9 while a passcode is
 * needed), verify trades the passcode for the share's key (randsk), list shows the shared entries
 * by folder and transfer copies the chosen entries (with their bytes) into the user's drive.
 * After three wrong passcodes for a share, verify asks for a captcha (-62) until the opener gives the
 * text of one that getcaptcha made (its picture is served at /share/captcha).
 */
class ShareArea(private val store: Store) : Area {
    class Share(val id: Long, val owner: Store.User, val surl: String, val paths: List<String>, val pwd: String,
                var expireTime: Long) {
        val ctime = System.currentTimeMillis() / 1000
        val randsk: String get() = md5("$id:$pwd:$surl".toByteArray())
        val expired: Boolean get() = expireTime in 1 until System.currentTimeMillis() / 1000
    }

    /** One change of a user's shares, numbered for the diffrecord cursor. */
    private class Change(val seq: Long, val share: Share, val type: Int)

    private val seqs = AtomicLong()
    private val shares = mutableListOf<Share>()
    private val changes = mutableListOf<Change>()

    /** Wrong passcodes by share and opener ("shareid:uk"), and the captchas made: vcode_str to its text. */
    private val wrongTries = java.util.concurrent.ConcurrentHashMap<String, Int>()
    val captchas = java.util.concurrent.ConcurrentHashMap<String, String>()

    fun wrongTries(share: Share, opener: Store.User): Int = wrongTries["${share.id}:${opener.uk}"] ?: 0

    /** The user's shares now held (made and not cancelled). */
    @Synchronized
    fun sharesOf(user: Store.User): List<Share> = shares.filter { it.owner == user }

    override fun serve(req: Req): MockResponse? = when (req.path) {
        "/share/pset" -> signedIn(req) { create(req, it) }
        "/share/diffrecord" -> signedIn(req) { diff(req, it) }
        "/share/surlinfoinrecord" -> signedIn(req) { user ->
            share(req)?.takeIf { it.owner == user }?.let { answer(0, "pwd" to it.pwd) } ?: answer(-70)
        }
        "/share/cancel" -> signedIn(req) { cancel(req, it) }
        "/api/shorturlinfo" -> signedIn(req) { info(req) }
        "/share/verify" -> signedIn(req) { verify(req, it) }
        "/api/getcaptcha" -> signedIn(req) { captcha() }
        "/share/captcha" -> captchas[req.param("vcode_str")]?.let { picture(it) }
        "/share/list" -> signedIn(req) { list(req) }
        "/share/transfer", "/api/transfer" -> signedIn(req) { transfer(req, it) }
        else -> null
    }

    private fun signedIn(req: Req, then: (Store.User) -> MockResponse): MockResponse =
        store.user(req)?.let(then) ?: notSignedIn()

    @Synchronized
    private fun share(req: Req): Share? {
        val surl = req.param("shorturl")?.removePrefix("1")
        val id = req.param("shareid")?.toLongOrNull()
        return shares.firstOrNull { if (surl != null) it.surl == surl else it.id == id }
    }

    private fun create(req: Req, user: Store.User): MockResponse {
        val list = JSONArray(req.param("path_list") ?: "[]")
        val paths = (0 until list.length()).map { FileTree.normalize(list.getString(it)) }
        if (paths.isEmpty() || paths.any { user.files.get(it) == null }) return answer(-7)
        val period = req.int("period")
        val now = System.currentTimeMillis() / 1000
        val share = Share(store.nextId(), user, java.util.UUID.randomUUID().toString().replace("-", "").take(22),
            paths, req.param("pwd").orEmpty(), if (period > 0) now + period * 86400L else 0)
        synchronized(this) {
            shares += share
            changes += Change(seqs.incrementAndGet(), share, 1)
        }
        if (share.pwd.isEmpty()) PublicShares.publish(share.id, share.surl, user, paths.mapNotNull { user.files.get(it) })
        return answer(0, "shareid" to share.id, "link" to link(share), "shorturl" to share.surl,
            "expiretime" to share.expireTime, "premis" to false, "imagetype" to 0, "qrcodeurl" to "")
    }

    private fun link(share: Share) = AppServer.url() + "/s/1" + share.surl

    private fun record(c: Change): JSONObject {
        val s = c.share
        val first = s.owner.files.get(s.paths[0])
        return JSONObject().put("share_id", s.id).put("ctime", s.ctime).put("diff_record_type", c.type)
            .put("expired_time", s.expireTime).put("expired_type", if (s.expireTime == 0L) 1 else 0)
            .put("status", if (s.expired) 1 else 0).put("public", if (s.pwd.isEmpty()) 1 else 0)
            .put("short_link", link(s)).put("typical_path", s.paths[0]).put("typical_category", first?.category ?: 6)
            .put("fs_ids_and_paths", array(s.paths.mapNotNull { s.owner.files.get(it) }.map { JSONObject().put("fs_id", it.fsId) }))
    }

    @Synchronized
    private fun diff(req: Req, user: Store.User): MockResponse {
        val cursor = req.param("cursor")?.toLongOrNull() ?: 0
        val mine = changes.filter { it.share.owner == user && it.seq > cursor }
        return answer(0, "cursor" to (mine.lastOrNull()?.seq ?: cursor), "has_more" to false,
            "record_list" to array(mine.map { record(it) }))
    }

    @Synchronized
    private fun cancel(req: Req, user: Store.User): MockResponse {
        val ids = JSONArray(req.param("shareid_list") ?: "[]").let { a -> (0 until a.length()).map { a.getLong(it) } }
        shares.filter { it.id in ids && it.owner == user }.forEach {
            shares.remove(it)
            changes += Change(seqs.incrementAndGet(), it, 2)
            PublicShares.withdraw(it.id)
        }
        return answer(0)
    }

    /** The share of the request as its opener sees it: -3 no such link, -21 expired, -8 its files deleted, -9 while the passcode is needed. */
    private fun opened(req: Req, key: String?): Pair<Share?, Int> {
        val share = share(req)?.takeIf { req.param("uk") == null || req.param("uk") == it.owner.uid } ?: return null to -3
        if (share.expired) return share to -21
        if (share.paths.none { share.owner.files.get(it) != null }) return share to -8
        if (share.pwd.isNotEmpty() && key != share.randsk) return share to -9
        return share to 0
    }

    private fun info(req: Req): MockResponse {
        val (share, errno) = opened(req, req.param("spd") ?: req.cookies["BDCLND"])
        share ?: return answer(errno)
        return answer(errno, "shareid" to share.id.toString(), "uk" to share.owner.uid, "ctime" to share.ctime,
            "fcount" to share.paths.size, "expiredtype" to (if (share.expireTime == 0L) 0 else share.expireTime - share.ctime),
            "share_username" to share.owner.displayName, "root" to 1, "type" to 0)
    }

    private fun verify(req: Req, user: Store.User): MockResponse {
        val share = share(req) ?: return answer(-70)
        val key = "${share.id}:${user.uk}"
        if ((wrongTries[key] ?: 0) >= 3) {
            val text = req.param("vcode_str")?.let { captchas.remove(it) }
            if (text == null || !text.equals(req.param("vcode"), ignoreCase = true)) return answer(-62)
        }
        if (share.pwd != req.param("pwd")) {
            wrongTries.merge(key, 1, Int::plus)
            return answer(-9)
        }
        wrongTries.remove(key)
        return answer(0, "randsk" to share.randsk)
    }

    private fun captcha(): MockResponse {
        val id = java.util.UUID.randomUUID().toString().replace("-", "")
        captchas[id] = (1..4).map { "abcdefghjkmnpqrstuvwxyz23456789".random() }.joinToString("")
        return answer(0, "vcode_str" to id, "vcode_img" to AppServer.url() + "/share/captcha?vcode_str=" + id)
    }

    /** The captcha's text drawn on a small PNG. */
    private fun picture(text: String): MockResponse {
        val image = java.awt.image.BufferedImage(100, 32, java.awt.image.BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { drawString(text, 30, 20); dispose() }
        val out = java.io.ByteArrayOutputStream()
        javax.imageio.ImageIO.write(image, "png", out)
        return MockResponse().setHeader("Content-Type", "image/png").setBody(okio.Buffer().write(out.toByteArray()))
    }

    private fun list(req: Req): MockResponse {
        val (share, errno) = opened(req, req.param("sekey") ?: req.cookies["BDCLND"])
        if (share == null || errno != 0) return answer(errno)
        val tree = share.owner.files
        val fid = req.param("fid")?.toLongOrNull()
        val dir = fid?.let { tree.byId(it)?.path } ?: req.param("dir")?.takeIf { req.param("root") != "1" }
        val entries = if (dir == null) share.paths.mapNotNull { tree.get(it) } else {
            val d = FileTree.normalize(dir)
            if (share.paths.none { d == it || d.startsWith("$it/") }) return answer(-9)
            tree.children(d)
        }
        val num = req.int("num", 100)
        val page = req.int("page", 1).coerceAtLeast(1)
        return answer(0, "share_id" to share.id.toString(), "uk" to share.owner.uid,
            "list" to array(entries.drop((page - 1) * num).take(num).map { it.toJson() }))
    }

    private fun transfer(req: Req, user: Store.User): MockResponse {
        val share = share(req)?.takeIf { it.owner.uid == req.param("from") } ?: return answer(-70)
        if (share.expired) return answer(117)
        val tree = share.owner.files
        val ids = JSONArray(req.param("fsidlist") ?: "[]").let { a -> (0 until a.length()).map { a.get(it).toString().toLong() } }
        // fs_id 0 is the share's root: all its entries
        val chosen = ids.flatMap { id -> if (id == 0L) share.paths.mapNotNull { tree.get(it) } else listOf(tree.byId(id) ?: return answer(12)) }
        if (chosen.any { e -> share.paths.none { e.path == it || e.path.startsWith("$it/") } }) return answer(12)
        val target = FileTree.normalize(req.param("path") ?: "/")
        val done = chosen.map { e ->
            var to = (if (target == "/") "" else target) + "/" + e.name
            if (user.files.get(to) != null && req.param("ondup") != "overwrite") {
                var n = 1
                val base = to.substringBeforeLast('.').takeIf { !e.isDir && e.name.contains('.') } ?: to
                val ext = if (base == to) "" else "." + to.substringAfterLast('.')
                while (user.files.get("$base($n)$ext") != null) n++
                to = "$base($n)$ext"
            }
            tree.all().filter { it.path == e.path || it.path.startsWith(e.path + "/") }.forEach {
                val p = to + it.path.substring(e.path.length)
                if (it.isDir) user.files.mkdir(p) else user.files.put(p, it.bytes)
            }
            user.files.get(to)!!
        }
        return answer(0, "taskid" to 0, "info" to JSONArray(),
            "extra" to JSONObject().put("list", array(done.map { it.toJson() })))
    }
}
