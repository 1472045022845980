package com.cyviren.compass.wap.ui

import android.content.Intent
import android.net.Uri
import com.cyviren.compass.module.sharelink.ChainInfoActivity
import com.cyviren.compass.ui.MainActivity
import com.cyviren.compass.ui.Navigate
import com.cyviren.compass.wap.launch.IntentDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WapLauncherActivityTest {

    /**
     * An old-scheme share link goes to the start screen as a moder link; the dispatcher that the start
     * screen hands it to opens the share's page through the main screen.
     */
    @Test
    fun aShareLinkReachesTheSharePageThroughTheStartScreen() {
        val link = Uri.parse("synetor://share_detail?shareid=123&uk=456")
        val controller = Robolectric.buildActivity(
            WapLauncherActivity::class.java, Intent(Intent.ACTION_VIEW, link)
        ).create()
        val launcher = controller.get()
        assertTrue(launcher.isFinishing)

        val toStart = shadowOf(launcher).nextStartedActivity
        assertEquals(Navigate::class.java.name, toStart.component?.className)
        assertEquals("moder://share_detail?shareid=123&uk=456", toStart.dataString)

        IntentDispatcher().dispatch(launcher, toStart)
        val toMain = shadowOf(launcher).nextStartedActivity
        assertEquals(MainActivity::class.java.name, toMain.component?.className)
        val target = toMain.getStringExtra("com.jaldevel.drive.ui.MainActivity.extra_forward_activity_name")
        assertEquals(ChainInfoActivity::class.java.name, target)
        assertEquals("123", toMain.getStringExtra("ChainInfoActivity_EXTRA_SHARE_ID"))
        assertEquals("456", toMain.getStringExtra("ChainInfoActivity_EXTRA_UK_ID"))
        assertNotNull(launcher.packageManager.resolveActivity(Intent().setClassName(launcher, target!!), 0))
        controller.destroy()
    }
}
