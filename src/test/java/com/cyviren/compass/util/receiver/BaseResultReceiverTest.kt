package com.cyviren.compass.util.receiver

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BaseResultReceiverTest {

    private class Target {
        val events = mutableListOf<String>()
    }

    private class ScreenView(activity: Activity, private val setup: (Activity, FailedViewManager) -> Unit = { _, _ -> }) :
        ActivityResultReceiver(activity) {
        val events = mutableListOf<String>()

        override fun getErrorMessage(type: ErrorType?, errno: Int, resultData: Bundle, activity: Activity): String =
            if (type == ErrorType.NETWORK_ERROR) "no network" else "server error $errno"

        override fun setupFailedViews(activity: Activity, failedViewManager: FailedViewManager) =
            setup(activity, failedViewManager)

        override fun onResultSuccess(resultData: Bundle?) {
            events.add("success")
        }

        override fun onBusy(resultData: Bundle?) {
            events.add("busy")
        }

        override fun hideLoading() {
            events.add("hideLoading")
        }
    }

    private open class Receiver(target: Target, view: ActivityResultReceiver?, private val handle: Boolean = false) :
        BaseResultReceiver<Target>(target, null, view) {
        override fun onSuccess(reference: Target, resultData: Bundle?) {
            reference.events.add("success:" + resultData?.getString("name"))
        }

        override fun onFailed(reference: Target, errType: ErrorType, errno: Int, resultData: Bundle): Boolean {
            reference.events.add("failed:$errType:$errno")
            return handle
        }

        override fun onOperating(reference: Target, resultData: Bundle?) {
            reference.events.add("operating")
        }
    }

    private val controller = Robolectric.buildActivity(Activity::class.java)
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = controller.setup().get()
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
    }

    @Test
    fun resultCodesReachTheirCallbacksAndTheScreenHooks() {
        val target = Target()
        val view = ScreenView(activity)
        val receiver = Receiver(target, view)

        receiver.send(3, Bundle())
        receiver.send(1, Bundle().apply { putString("name", "a.txt") })

        assertEquals(listOf("operating", "success:a.txt"), target.events)
        // Still operating does not end the wait; success does.
        assertEquals(listOf("busy", "success", "hideLoading"), view.events)
    }

    @Test
    fun anUnhandledFailureIsShownWithItsTypeAndNumber() {
        val target = Target()
        Receiver(target, ScreenView(activity)).send(2, Bundle().apply {
            putBoolean("com.jaldevel.drive.ERROR_NETWORK", true)
        })
        assertEquals(listOf("failed:NETWORK_ERROR:-1"), target.events)
        assertEquals("no network", ShadowToast.getTextOfLatestToast())

        Receiver(Target(), ScreenView(activity)).send(2, Bundle().apply {
            putInt("com.jaldevel.drive.ERROR", 31066)
        })
        assertEquals("server error 31066", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aHandledOrInterceptedResultShowsNothing() {
        val target = Target()
        Receiver(target, ScreenView(activity), handle = true)
            .send(2, Bundle().apply { putInt("com.jaldevel.drive.ERROR", 2) })
        assertEquals(listOf("failed:SERVER_ERROR:2"), target.events)
        assertNull(ShadowToast.getLatestToast())

        val intercepted = Target()
        object : Receiver(intercepted, ScreenView(activity)) {
            override fun onInterceptResult(reference: Target, resultCode: Int, resultData: Bundle?) = true
        }.send(1, Bundle())
        assertTrue(intercepted.events.isEmpty())
    }

    @Test
    fun theActionForTheErrorNumberShowsItsDialogInsteadOfTheToast() {
        val view = ScreenView(activity) { screen, manager ->
            manager.setDefaultAction(FailedViewManager.FailedViewAction())
            manager.addErrorAction(31075, FailedViewManager.FailedViewAction {
                AlertDialog.Builder(screen).setMessage("too many files").create()
            })
        }
        Receiver(Target(), view).send(2, Bundle().apply { putInt("com.jaldevel.drive.ERROR", 31075) })
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertNull(ShadowToast.getLatestToast())

        Receiver(Target(), view).send(2, Bundle().apply { putInt("com.jaldevel.drive.ERROR", 12) })
        assertEquals("server error 12", ShadowToast.getTextOfLatestToast())
    }
}
