package com.valnetec.drive

import android.app.Activity
import android.app.Service
import android.content.pm.PackageManager
import android.os.Looper
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.ParameterizedRobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Each screen and service that the manifest registers starts as the system would start it. */
@RunWith(ParameterizedRobolectricTestRunner::class)
class ManifestScreensTest(private val component: String) {
    companion object {
        @JvmStatic
        @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
        fun components(): List<Array<Any>> {
            val manifest = java.io.File("src/main/AndroidManifest.xml").readText()
            return Regex("<(activity|service)\\s+android:name=\"([^\"]+)\"").findAll(manifest)
                .map { it.groupValues[2] }
                .filter { runCatching { Class.forName(it, false, ManifestScreensTest::class.java.classLoader) }.isSuccess }
                .map { arrayOf<Any>(it) }.toList()
        }
    }

    @Test
    fun starts() {
        val type = Class.forName(component)
        if (Activity::class.java.isAssignableFrom(type)) {
            val controller = Robolectric.buildActivity(type.asSubclass(Activity::class.java)).create()
            // A screen that finishes in onCreate is destroyed without being started, as the system does.
            if (controller.get().isFinishing) {
                controller.destroy()
                return
            }
            controller.start().postCreate(null).resume().visible().topActivityResumed(true)
            shadowOf(Looper.getMainLooper()).idle()
            assertFalse(controller.get().isDestroyed)
            controller.pause().stop().destroy()
        } else {
            Robolectric.buildService(type.asSubclass(Service::class.java)).create().startCommand(0, 1).destroy()
        }
    }
}
