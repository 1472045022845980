package com.jaldevel.drive.mediation.stat

import android.os.Bundle

/**
 * The app's statistics, registered once through StatTracker.setMediation; StatTracker and
 * StatReporter forward to it.
 */
interface IStatMediation {

    fun logBundleStat(key: String, bundle: Bundle?, vararg other: String?)

    fun logMultiFieldStat(op: String, vararg other: String?)

    fun logStatWithFlag(op: String, flag: Boolean, vararg other: String?)

    fun logEventWithParams(key: String, vararg other: String?)

    fun putIntStat(key: String, value: Int)

    fun logVipPayEvent(event: String)

    fun flushStats()

    fun logAction(actionName: String)
}
