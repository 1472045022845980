package com.cyviren.compass.unzip.preview.io

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.AppServer
import java.util.concurrent.TimeUnit

/** The unzip status query asks the unzip service for the file's status. */
@RunWith(RobolectricTestRunner::class)
class UnzipStatusApiTest {

    @Test
    fun statusQueryGoesToTheUnzipService() {
        val previous = System.getProperty(AppServer.SETTING)
        MockWebServer().use { server ->
            server.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = MockResponse().setBody("""{"errno":0,"status":1}""")
            }
            server.start()
            System.setProperty(AppServer.SETTING, server.url("/").toString())
            try {
                val response = UnzipStatusApi("", "").queryUnzipStatus("12", "/docs/pack.zip")
                // the app's own start-up requests may reach this server too: the query is the one naming the file
                val url = generateSequence { server.takeRequest(0, TimeUnit.SECONDS) }
                    .map { it.requestUrl!! }.first { it.queryParameter("fsid") == "12" }
                assertEquals("/api/unzip", url.encodedPath)
                assertEquals("filestatus", url.queryParameter("method"))
                assertEquals("/docs/pack.zip", url.queryParameter("path"))
                assertEquals(1, response.status)
            } finally {
                if (previous == null) System.clearProperty(AppServer.SETTING) else System.setProperty(AppServer.SETTING, previous)
            }
        }
    }
}
