package com.cyviren.compass.base.utils.track

import com.cyviren.compass.base.utils.MessageDispatcher

/** Page events on the app's message bus ([MessageDispatcher]), under the name the search screen calls. */
object ActionTracker {

    @JvmStatic
    fun trackPage(what: Int) {
        MessageDispatcher.track(what)
    }
}
