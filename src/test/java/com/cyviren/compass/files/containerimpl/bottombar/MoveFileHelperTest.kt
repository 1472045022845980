package com.cyviren.compass.files.containerimpl.bottombar

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.cyviren.compass.containerimpl.bottombar.IOptionBarView
import com.cyviren.compass.util.receiver.BaseResultReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A move's results reach the option bar that the helper was made for. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MoveFileHelperTest {
    @Test
    fun moveResultsReachTheOptionBar() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val states = mutableListOf<Int>()
        val view = object : IOptionBarView {
            override fun getViewActivity(): Activity = controller.get()
            override fun onRenameSuccess(oldName: String?, newName: String?, path: String?) {}
            override fun onRenameSuccess(newState: Int) {}
            override fun onMoveFinished(state: Int) {
                states.add(state)
            }
        }
        val helper = MoveFileHelper(view)
        val receiver = MoveFileHelper.MoveResultReceiver(helper, Handler(Looper.getMainLooper()), null)

        receiver.send(BaseResultReceiver.RESULT_SUCCESS, null)
        receiver.send(BaseResultReceiver.RESULT_FAILED, Bundle().apply { putInt(BaseResultReceiver.EXTRA_ERROR, 2) })
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(1, 2), states)
        assertSame(helper, receiver.reference)
        controller.pause().stop().destroy()
    }
}
