package com.jaldevel.drive.component

import android.app.Activity
import android.app.Application
import android.widget.TextView
import com.valnetec.drive.R
import com.valnetec.drive.host.SignIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PermissionBaseApisTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** The permission result dialog: the caller's title heads it and its Cancel button reaches the caller. */
    @Test
    fun twoButtonDialogShowsTheTitleAndCancelReachesTheCaller() {
        var cancelled = false
        val dialog = showTwoButtonDialog(activity, "Photos", "Allow access in settings", false, null,
            R.drawable.permission_dialog_background, false, {}, { cancelled = true })!!
        dialog.show()

        assertEquals("Photos", dialog.findViewById<TextView>(R.id.dialog_title).text.toString())
        SignIn.clickText(dialog.window!!.decorView, activity.getString(R.string.cancel))
        assertTrue(cancelled)
    }
}
