package com.cyviren.compass.crash

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Robolectric runs the main looper on the test's own thread, between the test's steps; the nested
 * Looper.loop() with which LooperCatcher takes over the main thread would never hand it back. Under
 * the test host the looper is left to Robolectric; everything else of LooperCatcher runs as it is.
 */
@Implements(LooperCatcher::class)
class ShadowLooperCatcher {
    @Implementation
    protected fun loopMainLooper() {
    }
}
