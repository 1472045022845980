/*
 * Fans one view's scroll changes out to every added ScrollChangeCallback, in the order they were
 * added. bindScrollContainer keeps only its first container and returns this for chaining.
 */
package com.cyviren.compass.shareresource.util

import android.os.Build
import android.view.ViewGroup
import java.util.concurrent.CopyOnWriteArrayList

class RvScrollChangeManager {
    private var scrollContainer: ViewGroup? = null

    private val callbacks = CopyOnWriteArrayList<ScrollChangeCallback>()

    fun addCallback(callback: ScrollChangeCallback) {
        synchronized(callbacks) {
            callbacks.add(callback)
        }
    }

    fun bindScrollContainer(scrollContainer: ViewGroup): RvScrollChangeManager {
        if (this.scrollContainer != null) return this

        this.scrollContainer = scrollContainer

        // View.setOnScrollChangeListener exists from API 23 on; below that nothing is forwarded.
        // The listener replaces any set before on the container.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollContainer.setOnScrollChangeListener { view, centX, centY, oldCentX, oldCentY ->
                synchronized(callbacks) {
                    callbacks.forEach {
                        it.onCallback(view, centX, centY, oldCentX, oldCentY)
                    }
                }
            }
        }

        return this
    }
}
