/*
 * Holds its target only weakly, so queued messages do not keep it alive, and passes each message
 * to dispatchMessage along with that target.
 */
package com.cyviren.compass.embedded.player.util

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference

/**
 * 避免handler导致的内存泄露
 */
abstract class WeakReferenceHandler<T> @JvmOverloads constructor(
    o: T,
    looper: Looper = Looper.getMainLooper()
) : Handler(looper) {

    private val targetRef = WeakReference<T>(o)

    abstract fun dispatchMessage(target: T, msg: Message)

    override fun handleMessage(msg: Message) {
        val t = targetRef.get()
        // Messages that arrive after the target has been collected are dropped silently.
        if (t != null) {
            dispatchMessage(t, msg)
        }
    }
}
