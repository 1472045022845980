package com.cyviren.compass.unzip.preview.io

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.AppServer

/** The unzip status query asks the unzip service for the file's status. */
@RunWith(RobolectricTestRunner::class)
class UnzipStatusApiTest {

    @Test
    fun statusQueryGoesToTheUnzipService() {
        val previous = System.getProperty(AppServer.SETTING)
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("""{"errno":0,"status":1}"""))
            server.start()
            System.setProperty(AppServer.SETTING, server.url("/").toString())
            try {
                val response = UnzipStatusApi("", "").queryUnzipStatus("12", "/docs/pack.zip")
                val url = server.takeRequest().requestUrl!!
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
