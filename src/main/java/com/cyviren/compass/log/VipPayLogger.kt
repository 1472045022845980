package com.cyviren.compass.log

import com.cyviren.compass.statistics.StatisticsReporter

/*
 * The places that lead the user toward the premium purchase ("premium agents": a faster download,
 * the video backup, more recycle bin space, ...) report that the user reached them; the key names
 * the place.
 */

fun logVipPayEvent(agentKey: String) {
    StatisticsReporter.reportEvent(agentKey)
}

fun logEvent(agentKey: String) = logVipPayEvent(agentKey)

fun logPremiumAgent(agentKey: String) = logVipPayEvent(agentKey)
