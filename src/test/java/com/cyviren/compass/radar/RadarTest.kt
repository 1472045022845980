package com.cyviren.compass.radar

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cyviren.compass.account.Account
import com.valnetec.drive.R
import com.valnetec.drive.host.SignIn
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.AppServer
import server.PublicShares

/** The radar: the cards of other users' shared videos; opening a card is counted. */
@RunWith(RobolectricTestRunner::class)
class RadarTest {

    private fun texts(v: View, out: MutableList<String> = mutableListOf()): List<String> {
        if (v is TextView && v.isShown && v.text.isNotBlank()) out += v.text.toString()
        if (v is ViewGroup) (0 until v.childCount).forEach { texts(v.getChildAt(it), out) }
        return out
    }

    /** The views of every resource the server lists. */
    private fun views(): Int {
        val request = Request.Builder().url(AppServer.url() + "/api/resconsume/hotresource?res_type=0&count=100&page=1")
            .header("Cookie", "ndus=" + Account.getSecretKey()).build()
        val list = OkHttpClient().newCall(request).execute().use { JSONObject(it.body!!.string()) }.getJSONObject("data").getJSONArray("detail")
        return (0 until list.length()).sumOf { list.getJSONObject(it).getJSONObject("resource_info").getInt("views_cnt") }
    }

    @Test
    fun theRadarShowsACardOfASharedVideoAndCountsItsOpening() {
        AppServer.start()
        val owner = AppServer.store.signIn(SignIn.newName(), "pw")!!
        val video = owner.files.put("/radar/Night Train ${System.nanoTime()}.mp4", ByteArray(2048) { 7 })
        PublicShares.publish(AppServer.store.nextId(), "radar" + video.fsId, owner, listOf(video))

        val main = SignIn.signIn()
        val radar = SignIn.start(Intent(main, RadarActivity::class.java))
        val root = radar.window.decorView
        SignIn.waitFor("the start button") { SignIn.findText(root, radar.getString(R.string.radar_start_now)) != null }
        SignIn.clickText(root, radar.getString(R.string.radar_start_now))
        val back = radar.getString(R.string.radar_card_back_desc)
        try {
            SignIn.waitFor("the cards") { SignIn.findText(root, back) != null }
        } catch (e: AssertionError) {
            throw AssertionError("shown: " + texts(root), e)
        }
        val before = views()
        SignIn.clickText(root, back)
        SignIn.waitFor("the card's opening counted") { views() == before + 1 }
    }
}
