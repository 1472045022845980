package com.cyviren.compass.push

interface LocalPushShowChecker {

    fun logNotShown()

    /**
     * The default unregisters the shared handler. Overrides must call super to keep that
     * behaviour.
     */
    fun recordShown() {
        LocalPushManager.cancelPush()
    }
}
