package com.cyviren.compass.ui.widget.dialog

import com.valnetec.drive.host.tap
import android.app.Activity
import android.app.Application
import android.view.ViewGroup
import com.valnetec.drive.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import com.valnetec.drive.host.SignIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EditMoreDialogTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun rowClosesTheSheetBeforeItsListenerAndOnlyOnce() {
        val seen = mutableListOf<Boolean>()
        lateinit var dialog: EditMoreDialog
        dialog = MoreActionDialogBuilder(activity)
            .addItem(R.string.cancel, 0) { seen.add(dialog.isShowing) }
            .build()
        dialog.show()
        val row = dialog.findViewById<ViewGroup>(R.id.content_container).getChildAt(0)

        row.tap()
        // the sheet is closed: a second tap can't reach the row
        assertNotNull(SignIn.unreachable(row))

        assertEquals(listOf(false), seen)
    }

    @Test
    fun cancelRowClosesTheSheetThenRunsTheCancelListener() {
        val seen = mutableListOf<Boolean>()
        lateinit var dialog: EditMoreDialog
        dialog = MoreActionDialogBuilder(activity)
            .addItem(R.string.cancel, 0) { seen.add(true) }
            .setCancelListener { seen.add(dialog.isShowing) }
            .build()
        dialog.show()

        dialog.findViewById<android.view.View>(R.id.cancel_tv).tap()

        assertEquals(listOf(false), seen)
        assertFalse(dialog.isShowing)
    }
}
