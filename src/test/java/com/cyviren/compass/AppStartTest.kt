package com.cyviren.compass

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.valnetec.drive.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The app's start as the system does it: the application named by the manifest, then the activity
 * that the manifest marks MAIN/LAUNCHER; a PNG of its window goes to target/app-start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    @Test
    fun theManifestsApplicationStartsTheLauncherActivity() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue("application: ${app.javaClass.name}", app is JaldevelApplication)
        assertTrue(JaldevelApplication.getJaldevelInstance() === app)

        val launcher = Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(app.packageName)
        val resolved = app.packageManager.queryIntentActivities(launcher, 0)
        assertEquals(1, resolved.size)
        val activityClass = Class.forName(resolved[0].activityInfo.name).asSubclass(Activity::class.java)

        val controller = Robolectric.buildActivity(activityClass, launcher).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val activity = controller.get()
        assertFalse(activity.isFinishing)
        assertNotNull(activity.findViewById(R.id.mainTabView))

        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        File("target").mkdirs()
        FileOutputStream("target/app-start.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(File("target/app-start.png").length() > 0)
        controller.pause().stop().destroy()
    }
}
