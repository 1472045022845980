package com.cyviren.compass.push

interface LocalPushShowChecker {

    /** Called when a check decides not to show its push; the default logs nothing. */
    fun logNotShown() {
    }

    /** Hands over to the next local push check of the chain; the last check has none. */
    fun skipCheck() {
    }

    /**
     * The default unregisters the shared handler. Overrides must call super (or
     * [Defaults.onPushShown]) to keep that behaviour.
     */
    fun recordShown() {
        Defaults.onPushShown(this)
    }

    /** The default behaviour of a shown push, for overrides that replace recordShown. */
    object Defaults {
        @JvmStatic
        fun onPushShown(checker: LocalPushShowChecker) {
            LocalPushManager.cancelPush()
        }
    }
}
