package com.jaldevel.drive.base.network

import com.jaldevel.drive.kernel.architecture.net.NetParams
import com.jaldevel.drive.kernel.architecture.net.NetRequest
import com.jaldevel.drive.kernel.architecture.net.NetResponse
import com.jaldevel.drive.kernel.architecture.net.parser.IApiResultParseable
import com.jaldevel.drive.kernel.util.UkUtils
import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Plain server calls against a server on this machine: what a request carries (session cookie,
 * method, parameters), falling back to the next request when one can't be sent, and the uk rules.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ApiCallerTest {

    private lateinit var server: HttpServer
    private lateinit var base: String

    @Before
    fun start() {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/echo") { exchange ->
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val text = exchange.requestMethod + "|" + (exchange.requestHeaders.getFirst("Cookie") ?: "") +
                "|" + (exchange.requestURI.rawQuery ?: "") + "|" + body
            val bytes = text.toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        base = "http://127.0.0.1:${server.address.port}"
    }

    @After
    fun stop() = server.stop(0)

    private val textParser = object : IApiResultParseable<String> {
        override fun parse(response: NetResponse?): String? = response?.getContent()
    }

    @Test
    fun requestsCarryTheSessionAndTheirParameters() {
        val api = BaseNetworkApi("secret", "42")
        val params = NetParams().add("path", "/a b")

        val post = ApiCaller<String>().request(api.buildPostRequests("$base/echo", params), textParser).split("|")
        assertEquals("POST", post[0])
        assertTrue(post[1].startsWith("ndus=secret"))
        assertTrue(post[3].contains("path=%2Fa%20b"))
        assertTrue(post[3].contains("clienttype="))

        val get = ApiCaller<String>().request(api.buildGetRequests("$base/echo", params), textParser).split("|")
        assertEquals("GET", get[0])
        assertTrue(get[2].contains("path=%2Fa%20b"))

        val anonymous = ApiCaller<String>().request(BaseNetworkApi(null, null).buildDefaultRequests("$base/echo"), textParser)
        assertTrue(!anonymous.contains("ndus="))
    }

    @Test
    fun nextRequestIsTriedWhenOneCannotBeSent() {
        val unreachable = NetRequest("http://127.0.0.1:1/echo", NetParams())
        val reachable = NetRequest("$base/echo", NetParams())
        assertTrue(ApiCaller<String>().request(arrayOf(unreachable, reachable), textParser).startsWith("GET|"))
        try {
            ApiCaller<String>().request(arrayOf(unreachable), textParser)
            fail("no request was answered")
        } catch (expected: IOException) {
        }
        try {
            ApiCaller<String>().request(emptyArray(), textParser)
            fail("nothing to send")
        } catch (expected: IOException) {
        }
    }

    @Test
    fun ukIsReadFromPlainAndStoredForms() {
        assertEquals(1234567890123L, UkUtils.parseUk("1234567890123"))
        assertEquals(1234567890123L, UkUtils.parseUk(UkUtils.encrypt("1234567890123")))
        assertEquals(0L, UkUtils.parseUk(null))
        assertEquals(0L, UkUtils.parseUk("not a uk"))
        assertEquals(0L, UkUtils.parseLong("12x"))
        assertEquals(null, UkUtils.encrypt(null))
    }
}
