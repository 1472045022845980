package com.cyviren.compass.login.action

import androidx.fragment.app.FragmentActivity
import com.cyviren.compass.business.core.webcache.WebCacheContract
import com.cyviren.compass.ui.webview.bridge.model.BridgeMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A web page's key-value cache, set and removed through the bridge and kept in the web-cache provider. */
@RunWith(RobolectricTestRunner::class)
class CacheActionTest {
    @Test
    fun pagesSetReplaceAndRemoveCachedValues() {
        Robolectric.buildActivity(FragmentActivity::class.java).create().use { screen ->
            val activity = screen.get()
            val action = CacheAction(activity)
            fun call(name: String, params: String) =
                action.execute(BridgeMessage().apply { secondPathSegment = name; this.params = params })
            call("setCache", """{"key":"theme","val":"dark"}""")
            call("setCache", """{"key":"theme","val":"light"}""")
            call("setCache", """{"key":"lang","val":"en"}""")
            call("removeCache", """{"key":"lang"}""")

            val stored = activity.contentResolver.query(WebCacheContract.uri, arrayOf("key", "value"), null, null, null)!!.use { c ->
                generateSequence { if (c.moveToNext()) c.getString(0) to c.getString(1) else null }.toMap()
            }
            assertEquals(mapOf("theme" to "light"), stored)
        }
    }
}
