package com.jaldevel.drive.util

import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The service result codes as the screens receive them: 1 success, 3 in progress, anything else a
 * failure with a bundle that is never null.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class WeakRefResultReceiverTest {

    @Test
    fun resultCodesReachTheirCallbacks() {
        val target = mutableListOf<String>()
        val receiver = object : WeakRefResultReceiver<MutableList<String>>(target, null) {
            override fun onHandlerSuccessResult(target: MutableList<String>, resultData: Bundle?) {
                target += "success"
            }

            override fun onHandlerOperatingResult(target: MutableList<String>, resultData: Bundle?) {
                target += "operating"
            }

            override fun onHandlerFailedResult(target: MutableList<String>, resultData: Bundle) {
                target += "failed:" + resultData.getInt("com.jaldevel.drive.ERROR", 0)
            }
        }
        receiver.send(1, null)
        receiver.send(3, Bundle())
        receiver.send(2, Bundle().apply { putInt("com.jaldevel.drive.ERROR", -9) })
        receiver.send(2, null)
        assertEquals(listOf("success", "operating", "failed:-9", "failed:0"), target)
    }
}
