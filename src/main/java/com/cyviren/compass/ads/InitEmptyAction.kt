package com.cyviren.compass.ads

/**
 * Init callback that intentionally does nothing.
 */
object InitEmptyAction : () -> Unit {
    /**
     * No side effects, so invoking it any number of times is harmless.
     */
    override fun invoke() {
    }
}
