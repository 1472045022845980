package com.cyviren.compass.vip.ui.buy

import android.content.ContextWrapper
import androidx.fragment.app.FragmentActivity
import com.cyviren.compass.extension.activityViewModel
import com.cyviren.compass.vip.model.VipSeller
import com.jaldevel.drive.network.base.CommonParameters
import com.valnetec.drive.host.SignIn
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class VipBuyViewModelTest {

    private fun buy(activity: FragmentActivity) {
        val seller = VipSeller(WeakReference(activity), "p1", "premium_1_month", true, "15", CommonParameters("", ""))
        activity.activityViewModel(VipBuyViewModel::class.java).buy(seller)
    }

    @Test
    fun buyAfterTheScreenIsRecreatedShowsItsDialogOnTheNewScreen() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        buy(controller.get())
        SignIn.idle()

        // A configuration change (night mode, language) recreates the screen; its view model stays.
        controller.recreate()
        buy(controller.get())

        val shown = ShadowDialog.getLatestDialog()
        assertSame(controller.get(), (shown.context as ContextWrapper).baseContext)
    }
}
