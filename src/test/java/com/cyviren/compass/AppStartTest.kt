package com.cyviren.compass

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The app's start as the system does it: the application that the manifest names is created and
 * started, and the launcher intent resolves to the main screen.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun theManifestsApplicationStartsAndTheLauncherIsTheMainScreen() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue("application: ${app.javaClass.name}", app is JaldevelApplication)
        assertTrue(JaldevelApplication.getJaldevelInstance() === app)

        val launcher = Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(app.packageName)
        val resolved = app.packageManager.queryIntentActivities(launcher, 0)
        assertEquals(1, resolved.size)
        assertEquals("com.cyviren.compass.ui.MainActivity", resolved[0].activityInfo.name)
    }
}
