package com.jaldevel.drive.statistics

import com.cyviren.compass.statistics.BroadcastStat

/** The receivers' name for counting a broadcast they received: see [BroadcastStat.reportReceive]. */
object BroadcastStatistics {
    @JvmStatic
    fun statisticReceiveBroadcast(action: String?) = BroadcastStat.reportReceive(action)
}
