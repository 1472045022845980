/*
 * Callback for a dynamic load, reporting either success or the failure.
 */
package com.cyviren.compass

interface DynamicSoLoadListener {
    fun onLoaded()
    fun onError(throwable: Throwable)
}
