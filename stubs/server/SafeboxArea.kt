package server

import okhttp3.mockwebserver.MockResponse
import java.security.KeyPairGenerator
import java.util.Base64
import java.util.UUID
import javax.crypto.Cipher

/**
 * The safebox: a password per user (kept as sha256(password + salt), as the app hashes it), checked
 * from what the app sends: RSA-encrypted (PKCS#1, the public key of getpub) "ts10 + hash + length".
 * A right password gives a secret token; the safebox's files are the user's FileTree under
 * /_pcs_.safebox, listed only with a live token. Moves in and out are the files area's filemanager.
 */
class SafeboxArea(private val store: Store) : Area {

    private val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
    private val publicKey = Base64.getEncoder().encodeToString(keys.public.encoded)
    private val salt = UUID.randomUUID().toString().replace("-", "").take(16)

    /** The safebox of each user (by uk): its password hash and the tokens it gave. */
    private class Box(var hash: String) {
        val tokens = mutableSetOf<String>()
    }

    private val boxes = mutableMapOf<Long, Box>()

    /** Whether the user has set a safebox password (user/getinfo tells the app). */
    fun hasBox(user: Store.User): Boolean = synchronized(this) { user.uk in boxes }

    override fun serve(req: Req): MockResponse? {
        val path = req.path
        if (path == "/api/list" && req.param("dir")?.let { it == ROOT || it.startsWith("$ROOT/") } == true) {
            return withUser(req) { list(req, it) }
        }
        if (!path.startsWith("/api/secret/")) return null
        return withUser(req) { user ->
            synchronized(this) {
                when (path.removePrefix("/api/secret/")) {
                    "getpub" -> answer(0, "p1" to publicKey, "p2" to salt)
                    "create" -> create(req, user)
                    "gentoken" -> genToken(req, user)
                    "changepwd" -> changePassword(req, user)
                    "destory" -> destroy(user)
                    else -> null
                }
            }
        }
    }

    private fun withUser(req: Req, then: (Store.User) -> MockResponse?): MockResponse? =
        store.user(req)?.let(then) ?: notSignedIn()

    private fun create(req: Req, user: Store.User): MockResponse {
        if (boxes.containsKey(user.uk)) return answer(ERR_EXISTS)
        val hash = decrypt(req.param("pwd")) ?: return answer(ERR_BAD_PARAM)
        val box = Box(hash).also { boxes[user.uk] = it }
        user.files.mkdir(ROOT)
        return answer(0, "secret_token" to newToken(box), "unlock" to 0)
    }

    private fun genToken(req: Req, user: Store.User): MockResponse {
        val box = boxes[user.uk] ?: return answer(ERR_NOT_SET)
        if (decrypt(req.param("pwd")) != box.hash) return answer(ERR_WRONG_PASSWORD)
        return answer(0, "secret_token" to newToken(box), "unblock" to 0)
    }

    private fun changePassword(req: Req, user: Store.User): MockResponse {
        val box = boxes[user.uk] ?: return answer(ERR_NOT_SET)
        if (decrypt(req.param("rawpwd")) != box.hash) return answer(ERR_WRONG_PASSWORD)
        box.hash = decrypt(req.param("pwd")) ?: return answer(ERR_BAD_PARAM)
        return answer(0, "unblock" to 0)
    }

    private fun destroy(user: Store.User): MockResponse {
        boxes.remove(user.uk) ?: return answer(ERR_NOT_SET)
        user.files.remove(ROOT)
        return answer(0)
    }

    /** list of a folder in the safebox: its entries, with a token of the user's safebox only. */
    private fun list(req: Req, user: Store.User): MockResponse {
        val box = synchronized(this) { boxes[user.uk] } ?: return answer(ERR_NOT_SET)
        val token = req.param("secret_token")?.takeIf { it.isNotEmpty() } ?: req.cookies["safebox_token"]
        if (token == null || token !in box.tokens) return answer(ERR_TOKEN)
        val dir = req.param("dir")!!
        val start = req.int("start")
        val limit = req.int("limit", 1000)
        val entries = user.files.children(dir).sortedByDescending { it.mtime }.drop(start).take(limit)
        return answer(0, "list" to array(entries.map { it.toJson() }))
    }

    private fun newToken(box: Box): String =
        (UUID.randomUUID().toString().replace("-", "")).also { box.tokens += it }

    /** The password hash in what the app sends; null when it is not "ts10 + hash + length". */
    private fun decrypt(text: String?): String? {
        if (text.isNullOrEmpty()) return null
        val plain = try {
            Cipher.getInstance("RSA/ECB/PKCS1Padding").run {
                init(Cipher.DECRYPT_MODE, keys.private)
                String(doFinal(Base64.getMimeDecoder().decode(text)), Charsets.UTF_8)
            }
        } catch (e: Exception) {
            return null
        }
        // the length closes the text: 10 + the hash's 64 gives "74"
        val tail = (1..3).map { plain.takeLast(it) }.firstOrNull { it.toIntOrNull() == plain.length - it.length }
            ?: return null
        val hash = plain.substring(10, plain.length - tail.length)
        return hash.takeIf { plain.take(10).all(Char::isDigit) && it.isNotEmpty() }
    }

    companion object {
        const val ROOT = "/_pcs_.safebox"
        const val ERR_WRONG_PASSWORD = 22
        const val ERR_NOT_SET = 95011
        const val ERR_EXISTS = 95012
        const val ERR_TOKEN = 95014
        const val ERR_BAD_PARAM = 2
    }
}
