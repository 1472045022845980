package com.cyviren.compass.business.widget.webview

import android.app.Activity
import android.app.Application
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BaseWebViewFragmentTest {

    @Test
    fun lifecycleHearsResumeThenPauseThenDestroy() {
        val seen = mutableListOf<String>()
        val fragment = WebViewBuilder().setLifecycle(object : WebViewLifecycle() {
            override fun onAttach(activity: Activity?) {}
            override fun onResume() { seen.add("resume") }
            override fun onPause() { seen.add("pause") }
            override fun onDestroy() { seen.add("destroy") }
        }).build()
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        controller.pause().stop().destroy()

        assertEquals(listOf("resume", "pause", "destroy"), seen)
    }
}
