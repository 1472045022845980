package com.cyviren.compass.shareresource.ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cyviren.compass.account.Account
import com.cyviren.compass.widget.TabItem
import com.valnetec.drive.R
import com.valnetec.drive.host.SignIn
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.AppServer
import server.PublicShares

/** The Videos tab: the explore feed made of the public shares of videos on the server. */
@RunWith(RobolectricTestRunner::class)
class ShareResourceFeedTest {

    private fun texts(v: View, out: MutableList<String> = mutableListOf()): List<String> {
        if (v is TextView && v.isShown && v.text.isNotBlank()) out += v.text.toString()
        if (v is ViewGroup) (0 until v.childCount).forEach { texts(v.getChildAt(it), out) }
        return out
    }

    /** What the server answers the signed-in user for a resconsume call. */
    private fun resconsume(call: String): JSONObject {
        val request = Request.Builder().url(AppServer.url() + "/api/resconsume/" + call)
            .header("Cookie", "ndus=" + Account.getSecretKey()).build()
        return OkHttpClient().newCall(request).execute().use { JSONObject(it.body!!.string()) }
    }

    @Test
    fun theVideosTabListsASharedVideo() {
        AppServer.start()
        val owner = AppServer.store.signIn(SignIn.newName(), "pw")!!
        val video = owner.files.put("/movies/Sunset Harbor ${System.nanoTime()}.mp4", ByteArray(4096) { it.toByte() })
        PublicShares.publish(AppServer.store.nextId(), "surl" + video.fsId, owner, listOf(video))
        val name = video.name.substringBeforeLast('.')

        val main = SignIn.signIn()
        val tabs = main.findViewById<ViewGroup>(R.id.mainTabView)
        val videos = (0 until tabs.childCount).map { tabs.getChildAt(it) }.first { (it.tag as TabItem) == TabItem.Video }
        videos.performClick()
        try {
            SignIn.waitFor("the shared video in the feed") { SignIn.findText(main.window.decorView, name) != null }
        } catch (e: AssertionError) {
            throw AssertionError("shown: " + texts(main.window.decorView), e)
        }

        val listed = resconsume("hotresource?res_type=0&count=50&page=1").getJSONObject("data").getJSONArray("detail")
        assertEquals(1, (0 until listed.length()).count { listed.getJSONObject(it).getJSONObject("share_info").getLong("fs_id") == video.fsId })
    }
}
