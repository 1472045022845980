package com.cyviren.compass.util.toast

import android.app.Activity
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The upload toasts shown over the current screen. */
@RunWith(RobolectricTestRunner::class)
class UploadToastTest {

    @Test
    fun aSafetyCheckAskedForAgainWhileItsProgressRunsEndsOnce() {
        Robolectric.buildActivity(Activity::class.java).setup()
        var ended = 0

        showSafeCheckToast { ended++ }
        // the toast is up and its progress animation runs
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        showSafeCheckToast { ended++ }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))

        assertEquals(1, ended)
    }
}
