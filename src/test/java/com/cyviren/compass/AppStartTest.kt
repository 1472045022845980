package com.cyviren.compass

import com.valnetec.drive.host.tap
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.ViewGroup
import com.cyviren.compass.widget.TabItem
import com.valnetec.drive.host.SignIn
import com.valnetec.drive.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The app's start as the system does it: the application named by the manifest, then the activity
 * that the manifest marks MAIN/LAUNCHER (the splash), the login screen against the servers' replacement
 * (stubs/server/) and the main screen of the signed-in user; a PNG of its window goes to target/app-start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    @Test
    fun theLauncherLeadsThroughTheLoginScreenToTheMainScreen() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue("application: ${app.javaClass.name}", app is JaldevelApplication)
        assertTrue(JaldevelApplication.getJaldevelInstance() === app)

        val activity = SignIn.signIn()
        assertFalse(activity.isFinishing)
        assertNotNull(activity.findViewById(R.id.mainTabView))

        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        File("target").mkdirs()
        FileOutputStream("target/app-start.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(File("target/app-start.png").length() > 0)
    }

    @Test
    fun eachBottomTabShowsItsFragmentAndHidesTheOthers() {
        val activity = SignIn.signIn()
        val tabs = activity.findViewById<ViewGroup>(R.id.mainTabView)
        val tags = (0 until tabs.childCount).map { (tabs.getChildAt(it).tag as TabItem).tabTag }
        assertTrue("tabs: $tags", tags.size > 1 && tags[0] == TabItem.Home.tabTag)
        for (i in (1 until tabs.childCount) + 0) {
            tabs.getChildAt(i).tap()
            SignIn.idle()
            val shown = tags.filter { activity.supportFragmentManager.findFragmentByTag(it)?.isVisible == true }
            assertEquals(listOf(tags[i]), shown)
        }
    }
}
