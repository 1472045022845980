package com.torsavio.united.international.ads.adx

/**
 * Work of the ad exchange that must not run on the caller's thread: it is handed to the
 * exchange's request executor, which exists from the first use on.
 */
internal class AdxSettings {
    fun runAfterInitialize(block: () -> Unit) {
        AdxManager.requestExecutor.execute { block() }
    }
}
