package com.cyviren.compass.debug.sever.activity

import android.app.Activity
import android.widget.EditText
import com.jaldevel.drive.kernel.architecture.debug.sever.DebugServerHostPersistence
import com.jaldevel.drive.kernel.architecture.debug.sever.ServerConfigData
import com.valnetec.drive.R
import com.valnetec.drive.host.SignIn
import com.valnetec.drive.host.tap
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The debug host list's detail screen: an entry opened from the list is edited in place. */
@RunWith(RobolectricTestRunner::class)
class DebugSwitchServerHostDetailActivityTest {
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun savingAnEditedHostReplacesTheEntryAndKeepsItInUse() {
        // The sandbox keeps the app's singletons: start from an empty host list.
        DebugServerHostPersistence.deleteDatas(DebugServerHostPersistence.copyServerConfigs())
        DebugServerHostPersistence.saveData(ServerConfigData("https://mock.test/api/list", true))
        // The list's row opens the screen with its host, as ServerHostAdapter does.
        val list = Robolectric.buildActivity(Activity::class.java).setup().get()
        DebugSwitchServerHostDetailActivity.start(list, "https://mock.test/api/list")
        val screen = SignIn.start(shadowOf(list).nextStartedActivity)

        screen.findViewById<EditText>(R.id.et_path).setText("https://mock.test/api/list2")
        screen.findViewById<android.view.View>(R.id.tv_set_value).tap()

        assertEquals(listOf(ServerConfigData("https://mock.test/api/list2", true)),
            DebugServerHostPersistence.copyServerConfigs())
    }
}
