package server

import okhttp3.mockwebserver.MockResponse
import org.json.JSONObject
import java.net.URLEncoder
import java.security.KeyPairGenerator
import java.util.Base64

/**
 * Sign-in and the account: the sign-in service is not rebuilt, only a plain login page and its form
 * target, which makes the user on its first sign-in (or checks its password) and answers as the
 * service's page does, by opening the app's bridge URL with the session. Then the account calls.
 */
class AccountArea(private val store: Store) : Area {

    private val publicKey: String by lazy {
        val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
        Base64.getEncoder().encodeToString(pair.public.encoded)
    }

    override fun serve(req: Req): MockResponse? = when (req.path) {
        "/wap/hylogin/login", "/wap/hylogin/register" ->
            if (req.method == "POST") submit(req) else page(null)
        "/api/webmaster/utils/getwminfo" -> withUser(req) {
            answer(0, "data" to JSONObject().put("is_webmaster", false).put("register_country", ""))
        }
        "/api/getsyscfg" -> answer(0)
        "/api/account/uinfo" -> withUser(req) { answer(0, "uk" to it.uk.toString(), "type" to 0) }
        "/api/user/getinfo" -> withUser(req) { userInfo(req) }
        "/passport/getpubkey" -> json(JSONObject().put("code", 0).put("data", JSONObject().put("pp3", publicKey)))
        "/passport/logout" -> logout(req)
        else -> null
    }

    private fun withUser(req: Req, then: (Store.User) -> MockResponse): MockResponse =
        store.user(req)?.let(then) ?: notSignedIn()

    /** The login page: a plain form (no script); the form posts its fields back to this path. */
    private fun page(error: String?): MockResponse = MockResponse().setHeader("Content-Type", "text/html;charset=utf-8").setBody(
        """<!DOCTYPE html><html><head><title>Sign in</title></head><body>
        |<form method="post" action="/wap/hylogin/login">
        |<input name="username" placeholder="Name"><input name="password" type="password" placeholder="Password">
        |<button type="submit">Sign in</button></form>${error?.let { "<p class=\"error\">$it</p>" } ?: ""}
        |</body></html>""".trimMargin()
    )

    /** The form target: a name and password sign in (a new name makes the user); the page's result is the bridge URL. */
    private fun submit(req: Req): MockResponse {
        val name = req.param("username")?.trim().orEmpty()
        val password = req.param("password").orEmpty()
        if (name.isEmpty() || password.isEmpty()) return page("Enter your name and password")
        val user = store.signIn(name, password) ?: return page("Wrong password")
        val result = JSONObject()
            .put("state", 1)
            .put("ndus", user.ndus)
            .put("uid", user.uid)
            .put("displayName", user.displayName)
        val bridge = "moder://x/user/sendLoginResults?params=" + URLEncoder.encode(result.toString(), "UTF-8")
        return MockResponse().setResponseCode(302).setHeader("Location", bridge)
    }

    /** user/getinfo: the records of the asked uks (user_list, a JSON array). */
    /** How many user/getinfo calls were answered (a test waits for the app's refresh after sign-in). */
    val infoAnswered = java.util.concurrent.atomic.AtomicInteger()

    private fun userInfo(req: Req): MockResponse {
        infoAnswered.incrementAndGet()
        val uks = org.json.JSONArray(req.param("user_list") ?: "[]")
        val records = (0 until uks.length()).mapNotNull { store.userByUk(uks.optLong(it)) }.map {
            JSONObject()
                .put("uk", it.uk)
                .put("uname", it.displayName) // the name the user goes by: the sign-in name until renamed
                .put("display_name", it.displayName)
                .put("avatar_url", "")
                .put("vip_type", 0)
                .put("email", "")
                .put("safebox_already_init", AppServer.area(SafeboxArea::class.java).hasBox(it))
        }
        return answer(0, "records" to array(records))
    }

    /** passport/logout: the session of the form's ndus (or of the cookie) ends. */
    private fun logout(req: Req): MockResponse {
        val user = store.userBySession(req.param("ndus") ?: req.cookies["ndus"])
        user?.ndus = null
        return json(JSONObject().put("errno", 0).put("code", 0))
    }
}
