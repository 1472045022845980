package com.jaldevel.drive.mediation.stat

/**
 * Short forms of [StatTracker] for the jobs' common reports.
 */
object StatReporter {

    const val EVENT_LARGE_QUOTA_USED = "used_quota_over_10g"

    @JvmStatic
    fun report(op: String, vararg values: String?) = StatTracker.getInstance().record(op, *values)

    @JvmStatic
    fun reportEvent(op: String, vararg values: String?) = StatTracker.getInstance().record(op, *values)

    /** Counts one more of [key] (its text); nothing for null. */
    @JvmStatic
    fun reportCount(key: Any?) {
        val name = key?.toString()
        if (!name.isNullOrEmpty()) StatTracker.getInstance().count(name)
    }

    /** A broadcast that a job sent, by its action. */
    @JvmStatic
    fun reportBroadcast(action: String) {
        StatTracker.getMediation()?.logAction(action)
    }

    /** The account uses more than 10 GB. */
    @JvmStatic
    fun reportLargeQuotaUsed() = StatTracker.getInstance().record(EVENT_LARGE_QUOTA_USED)
}
