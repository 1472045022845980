package server

import okhttp3.mockwebserver.MockResponse
import org.json.JSONObject

/**
 * The account calls of the personal pages (passport: code/msg envelope): the user name change,
 * the avatar upload and the delete-account check; and the feedback the user sends. Sign-in itself
 * is AccountArea's.
 */
class ProfileArea(private val store: Store) : Area {

    /** The avatar bytes each user uploaded (by uk), served back at their avatar_url. */
    val avatars = mutableMapOf<Long, ByteArray>()

    /** A feedback message as it arrived: who sent it, the question type, the text and the email. */
    data class Feedback(val uk: Long, val questionType: Int, val message: String, val email: String?)

    val feedback = mutableListOf<Feedback>()

    override fun serve(req: Req): MockResponse? = when {
        req.path == "/passport/account/modify" -> withUser(req) { modify(req, it) }
        req.path == "/passport/avatarupload" -> withUser(req) { avatarUpload(req, it) }
        req.path.startsWith("/passport/avatar/") -> avatar(req.path.substringAfterLast('/').toLongOrNull())
        req.path == "/passport/unregister/check" -> withUser(req) {
            passport(0, "data" to JSONObject().put("login_way", 0))
        }
        req.path == "/userfeedback/msgcommit" -> withUser(req) { user ->
            val message = req.param("msg")?.trim().orEmpty()
            if (message.isEmpty()) return@withUser answer(2)
            synchronized(feedback) {
                feedback += Feedback(user.uk, req.int("question_type"), message, req.param("feedback_email"))
            }
            answer(0)
        }
        else -> null
    }

    private fun withUser(req: Req, then: (Store.User) -> MockResponse): MockResponse =
        store.user(req)?.let(then) ?: passport(ERR_SESSION)

    /** account/modify: a new user name, which must not be empty and holds no markup or path characters. */
    private fun modify(req: Req, user: Store.User): MockResponse {
        val name = req.param("uname")?.trim().orEmpty()
        if (name.isEmpty()) return passport(ERR_EMPTY, msg = "the user name is empty")
        if (name.any { it in "<>/\\\"'&%" || it.isISOControl() }) return passport(ERR_ILLEGAL, msg = "illegal characters")
        user.displayName = name
        return passport(0)
    }

    /** avatarupload: the image of the multipart body becomes the user's avatar. */
    private fun avatarUpload(req: Req, user: Store.User): MockResponse {
        val image = imagePart(req) ?: return passport(ERR_EMPTY, msg = "no image")
        synchronized(avatars) { avatars[user.uk] = image }
        return passport(0, "avatar_url" to AppServer.url() + "/passport/avatar/" + user.uk)
    }

    private fun avatar(uk: Long?): MockResponse {
        val bytes = synchronized(avatars) { avatars[uk] } ?: return MockResponse().setResponseCode(404)
        return MockResponse().setHeader("Content-Type", "image/jpeg").setBody(okio.Buffer().write(bytes))
    }

    /** The file part of a multipart/form-data body (the part with a filename). */
    private fun imagePart(req: Req): ByteArray? {
        val type = req.header("Content-Type") ?: return null
        val boundary = type.substringAfter("boundary=", "").trim('"').takeIf { it.isNotEmpty() } ?: return null
        val body = String(req.body, Charsets.ISO_8859_1)
        return body.split("--$boundary").firstOrNull { it.contains("filename=") }?.let { part ->
            val start = part.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: return null
            part.substring(start + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }?.takeIf { it.isNotEmpty() }
    }

    private fun passport(code: Int, vararg fields: Pair<String, Any?>, msg: String = ""): MockResponse =
        json(JSONObject().apply {
            put("code", code)
            put("msg", if (code == 0) "ok" else msg.ifEmpty { "error $code" })
            put("logid", System.nanoTime())
            fields.forEach { (k, v) -> put(k, v ?: JSONObject.NULL) }
        })

    companion object {
        const val ERR_EMPTY = 1
        const val ERR_ILLEGAL = 16
        const val ERR_SESSION = 400021
    }
}
