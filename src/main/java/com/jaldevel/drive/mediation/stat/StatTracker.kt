package com.jaldevel.drive.mediation.stat

/**
 * The modules' statistics entry: every call goes to the [IStatMediation] that the app set, and
 * does nothing before that.
 */
class StatTracker private constructor() {

    /** An event with its values. */
    fun record(op: String, vararg values: String?) {
        mediation?.logMultiFieldStat(op, *values)
    }

    fun reportEvent(op: String, vararg values: String?) = record(op, *values)

    fun reportError(op: String, vararg values: String?) = record(op, *values)

    /** Adds [count] to the counter [key]. */
    fun addCount(key: String, count: Int) {
        mediation?.putIntStat(key, count)
    }

    fun count(key: String) = addCount(key, 1)

    companion object {

        private val instance = StatTracker()

        @Volatile
        private var mediation: IStatMediation? = null

        @JvmStatic
        fun getInstance(): StatTracker = instance

        @JvmStatic
        fun setMediation(statMediation: IStatMediation) {
            mediation = statMediation
        }

        @JvmStatic
        fun getMediation(): IStatMediation? = mediation
    }
}
