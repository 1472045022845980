package com.cyviren.compass.shareresource.ui

import androidx.fragment.app.FragmentActivity
import com.valnetec.drive.host.SignIn
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BanAdultChoiceDialogTest {

    @Test
    fun theDialogFromSettingsIsRestoredWhenTheScreenIsRecreated() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        BanAdultChoiceDialog.show(controller.get(), true, null)
        SignIn.idle()

        // A rotation recreates the screen, and the framework recreates the shown dialog.
        controller.recreate()
        SignIn.idle()

        val restored = controller.get().supportFragmentManager.findFragmentByTag(BanAdultChoiceDialog.TAG)
        assertTrue((restored as BanAdultChoiceDialog).fromSetting)
    }
}
