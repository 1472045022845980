package com.torsavio.united.clientmonitor.core

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.torsavio.united.clientmonitor.MonitorManager
import com.torsavio.united.clientmonitor.param.AccountParam
import com.torsavio.united.clientmonitor.param.IReport
import com.torsavio.united.clientmonitor.param.MonitorParam
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.Executors

// The app's Application joins the build with the import cycle; these rules need none of it.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MonitorReportTest {

    private data class Sent(val op: String, val data: Map<String, Any>, val count: Int)

    private val sent = mutableListOf<Sent>()
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        val report = object : IReport {
            override fun report(op: String, param: List<Pair<String, Any>>) {
                sent += Sent(op, param.toMap(), 1)
            }

            override fun reportWithCount(op: String, param: List<Pair<String, Any>>, count: Int) {
                sent += Sent(op, param.toMap(), count)
            }
        }
        MonitorManager.init(app, MonitorParam("ua", report), AccountParam("uid-1"), Executors.newSingleThreadExecutor())
    }

    @Test
    fun aPageDurationIsReportedOncePerStartAndOnlyWithinTheTimeout() {
        val monitor = PageDurationMonitor(app, "page_op", "Home", timeout = 1_000L)

        monitor.start(100L)
        monitor.end(600L)
        monitor.end(700L)
        monitor.start(0L)
        monitor.end(5_000L)
        monitor.end(50L)

        assertEquals(1, sent.size)
        val report = sent.single()
        assertEquals("page_op", report.op)
        assertEquals(500L, report.data["m_gap_value"])
        assertEquals("Home", report.data["m_identify"])
        assertEquals("uid-1", report.data["uid"])
    }

    @Test
    fun eventsReportSuccessCountsAndFailuresWithTheirErrorNumber() {
        val event = ClientMonitorEvent("event_op")

        event.reportFailure(app, 42)
        event.reportSuccess(app, 3)
        event.reportSuccess(app, 0)

        assertEquals(2, sent.size)
        assertEquals(0, sent[0].data["m_value"])
        assertEquals(42, sent[0].data["errno"])
        assertEquals(1, sent[1].data["m_value"])
        assertEquals(3, sent[1].count)
    }
}
