/*
 * Routes the drive module's statistics calls into the app's own reporters, passing every argument
 * through unchanged. The vararg parameters are spread with * so that they arrive as separate
 * values, not as one nested array. The multi-field, flag and int calls share the
 * StatisticsLogForMutilFields singleton.
 */
package com.cyviren.compass.component.mediation

import android.os.Bundle
import com.jaldevel.drive.mediation.stat.IStatMediation
import com.cyviren.compass.log.logVipPayEvent as recordVipPayEvent
import com.cyviren.compass.statistics.BroadcastStat
import com.cyviren.compass.statistics.StatisticsLogForMutilFields
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.statistics.reportStatisticsEvent
import com.cyviren.compass.stats.StatisticsType
import com.cyviren.compass.stats.StatsManager

class StatMediationImpl : IStatMediation {
    override fun logBundleStat(key: String, bundle: Bundle?, vararg other: String?) {
        StatisticsReporter.reportWithBundle(key, bundle, *other)
    }

    override fun logMultiFieldStat(op: String, vararg other: String?) {
        StatisticsLogForMutilFields.getInstance().log(op, *other)
    }

    override fun logStatWithFlag(op: String, flag: Boolean, vararg other: String?) {
        StatisticsLogForMutilFields.getInstance().logWithFlag(op, flag, *other)
    }

    override fun logEventWithParams(key: String, vararg other: String?) {
        reportStatisticsEvent(key, *other)
    }

    override fun putIntStat(key: String, value: Int) {
        StatisticsLogForMutilFields.getInstance().putInt(key, value)
    }

    override fun logVipPayEvent(event: String) {
        recordVipPayEvent(event)
    }

    override fun flushStats() {
        // Writes out the pending lines of the app's statistics channel.
        StatsManager.getInstance().getStats(StatisticsType.NEW).flush()
    }

    override fun logAction(actionName: String) {
        BroadcastStat.reportSend(actionName)
    }
}
