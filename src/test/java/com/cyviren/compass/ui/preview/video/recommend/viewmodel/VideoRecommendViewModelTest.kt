package com.cyviren.compass.ui.preview.video.recommend.viewmodel

import com.valnetec.drive.host.SignIn
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.AppServer

@RunWith(RobolectricTestRunner::class)
class VideoRecommendViewModelTest {

    /** A related-videos request that fails on the network is reported as failed (the fragment shows its error). */
    @Test
    fun networkErrorIsReportedAsFailure() {
        SignIn.startApp()
        val previous = System.getProperty(AppServer.SETTING)
        MockWebServer().use { server ->
            // the connection drops before any answer, as on a network error
            server.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)
            }
            server.start()
            System.setProperty(AppServer.SETTING, server.url("/").toString())
            try {
                val viewModel = VideoRecommendViewModel(RuntimeEnvironment.getApplication())
                viewModel.loadRecommendVideoList("holiday.mp4")
                SignIn.waitFor("the failure") { viewModel.requestFailedLiveData.value == true }
            } finally {
                if (previous == null) System.clearProperty(AppServer.SETTING) else System.setProperty(AppServer.SETTING, previous)
            }
        }
    }
}
