package com.cyviren.compass.monitor

import com.cyviren.compass.statistics.StatisticsReporter

/** Reports how a remote switch took effect on screen (e.g. a placement shown without its ad). */
object SwitchMonitor {
    @JvmStatic
    fun report(op: String) = StatisticsReporter.logEvent(op)
}
