package com.jaldevel.drive.network.base

import android.os.Parcel
import com.google.gson.annotations.SerializedName
import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Answers of a server on this machine, parsed as the jobs parse them: the errno envelope, the
 * "yme" header, HTTP errors, and the account parameters that requests carry.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ResponseParserTest {

    class QuotaResponse(@SerializedName("total") val total: Long = 0) : Response()

    interface Api {
        @GET("answer/{name}")
        fun answer(@Path("name") name: String): Call<QuotaResponse>
    }

    private lateinit var server: HttpServer
    private lateinit var api: Api

    @Before
    fun startServer() {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/answer/") { exchange ->
            val (code, body) = when (exchange.requestURI.path.substringAfterLast('/')) {
                "ok" -> 200 to """{"errno":0,"request_id":12345,"total":2048}"""
                "nologin" -> 200 to """{"errno":-6,"errmsg":"not logged in","request_id":"r1"}"""
                else -> 500 to "oops"
            }
            exchange.responseHeaders.add("yme", "y-" + exchange.requestURI.path.substringAfterLast('/'))
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        api = Retrofit.Builder()
            .baseUrl("http://127.0.0.1:${server.address.port}/")
            .client(OkHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(Api::class.java)
    }

    @After
    fun stopServer() {
        server.stop(0)
    }

    @Test
    fun successAndServerErrorsAreReadFromTheEnvelope() {
        val ok = ResponseParser.parse(api.answer("ok").execute())!!
        assertTrue(ok.isSuccess)
        assertEquals(0, ok.errorNo)
        assertEquals("12345", ok.requestId)
        assertEquals("", ok.errorMsg)
        assertEquals(2048L, ok.total)
        assertEquals("y-ok", ok.headerYme)

        val noLogin = api.answer("nologin").execute().parseResponse<QuotaResponse>()!!
        assertFalse(noLogin.isSuccess)
        assertEquals(-6, noLogin.errorNo)
        assertEquals("not logged in", noLogin.errorMsg)
        assertEquals("r1", noLogin.requestId)
    }

    @Test
    fun httpErrorGivesNullOrThrowsWhereABodyIsRequired() {
        assertNull(ResponseParser.parse(api.answer("broken").execute()))
        try {
            api.answer("broken").execute().unwrap()
            fail("unwrap of an HTTP 500 must throw")
        } catch (expected: IOException) {
            assertTrue(expected.message!!.contains("500"))
        }
        assertEquals(2048L, ContentAuthority.unwrap(api.answer("ok").execute()).total)
    }

    @Test
    fun commonParametersKeepTheAccountAcrossAParcel() {
        val params = CommonParameters(secretKey = "key", accessToken = "token")
        // The interceptor destructures (ndus cookie, uid) in this order.
        val (ndus, uid) = params
        assertEquals("key", ndus)
        assertEquals("token", uid)
        assertEquals("key", params.bduss)
        assertEquals("token", params.uid)

        val parcel = Parcel.obtain()
        params.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        assertEquals(params, CommonParameters.CREATOR.createFromParcel(parcel))
        parcel.recycle()

        assertEquals("", CommonParameters.createDefault().bduss)
    }
}
