package com.cyviren.compass.ui

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.cyviren.compass.account.Account
import com.valnetec.drive.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.xmlpull.v1.XmlPullParser

@RunWith(RobolectricTestRunner::class)
class ShortcutsActivityTest {

    /**
     * The launcher's shortcuts (the launcher screen's meta-data) open the shortcut screen with their name;
     * without a signed-in user it hands on to the start screen.
     */
    @Test
    fun aLauncherShortcutOpensTheShortcutScreen() {
        val app = RuntimeEnvironment.getApplication()
        Account.logout(app)
        val info = app.packageManager.getActivityInfo(
            ComponentName(app, Navigate::class.java), PackageManager.GET_META_DATA
        )
        assertEquals(R.xml.shortcuts, info.metaData.getInt("android.app.shortcuts"))

        val ns = "http://schemas.android.com/apk/res/android"
        val parser = app.resources.getXml(R.xml.shortcuts)
        while (!(parser.eventType == XmlPullParser.START_TAG && parser.name == "intent")) parser.next()
        val shortcut = Intent(parser.getAttributeValue(ns, "action"), Uri.parse(parser.getAttributeValue(ns, "data")))
            .setClassName(parser.getAttributeValue(ns, "targetPackage"), parser.getAttributeValue(ns, "targetClass"))
        assertEquals("search", shortcut.dataString)

        val resolved = app.packageManager.resolveActivity(shortcut, 0)!!
        assertEquals(ShortcutsActivity::class.java.name, resolved.activityInfo.name)
        val controller = Robolectric.buildActivity(ShortcutsActivity::class.java, shortcut).create()
        val screen = controller.get()
        assertTrue(screen.isFinishing)
        assertEquals(Navigate::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
        controller.destroy()
    }
}
