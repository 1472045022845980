package server

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLDecoder

/** A request as the areas read it: its path with single slashes, its query and form parameters, its user. */
class Req(val raw: RecordedRequest) {
    val method: String = raw.method ?: "GET"
    val path: String = (raw.requestUrl?.encodedPath ?: "/").replace(Regex("/+"), "/").let { URLDecoder.decode(it, "UTF-8") }
    val body: ByteArray = raw.body.readByteArray()
    private val query: Map<String, String> = raw.requestUrl?.let { url ->
        url.queryParameterNames.associateWith { url.queryParameter(it) ?: "" }
    } ?: emptyMap()
    private val form: Map<String, String> =
        if (raw.getHeader("Content-Type")?.startsWith("application/x-www-form-urlencoded") == true) parseForm(String(body)) else emptyMap()
    val cookies: Map<String, String> = (raw.getHeader("Cookie") ?: "").split(';').mapNotNull {
        val i = it.indexOf('=')
        if (i > 0) it.substring(0, i).trim() to it.substring(i + 1).trim() else null
    }.toMap()

    /** A parameter of the form body, else of the query. */
    fun param(name: String): String? = form[name] ?: query[name]

    fun int(name: String, default: Int = 0): Int = param(name)?.toIntOrNull() ?: default

    val header: (String) -> String? = { raw.getHeader(it) }

    companion object {
        fun parseForm(text: String): Map<String, String> = text.split('&').filter { it.isNotEmpty() }.associate {
            val i = it.indexOf('=')
            val key = URLDecoder.decode(if (i < 0) it else it.substring(0, i), "UTF-8")
            key to if (i < 0) "" else URLDecoder.decode(it.substring(i + 1), "UTF-8")
        }
    }
}

fun json(obj: JSONObject, code: Int = 200): MockResponse =
    MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json;charset=utf-8").setBody(obj.toString())

/** The plain API envelope: errno (0 ok), errmsg and request_id, plus the answer's fields. */
fun answer(errno: Int = 0, vararg fields: Pair<String, Any?>): MockResponse = json(JSONObject().apply {
    put("errno", errno)
    put("errmsg", if (errno == 0) "succ" else "error $errno")
    put("request_id", System.nanoTime())
    fields.forEach { (k, v) -> put(k, v ?: JSONObject.NULL) }
})

fun array(items: Iterable<Any?>): JSONArray = JSONArray().apply { items.forEach { put(it) } }

/** errno -6: the request carries no valid session (the client's "login again"). */
fun notSignedIn(): MockResponse = answer(-6)
