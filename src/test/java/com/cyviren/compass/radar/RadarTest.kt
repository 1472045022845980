package com.cyviren.compass.radar

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cyviren.compass.account.Account
import com.valnetec.drive.R
import com.valnetec.drive.host.SignIn
import com.valnetec.drive.host.tap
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

    /** The view has a size, and it and its parents have ended their animations and transitions (drawn as it reads). */
    private fun readable(v: View?) = v != null && v.width > 0 && v.height > 0 && generateSequence(v) { it.parent as? View }
        .all { it.alpha == 1f && it.transitionAlpha == 1f && it.scaleX == 1f && it.scaleY == 1f && it.rotationY == 0f }

    /** The views of every resource the server lists. */
    private fun views(): Int {
        val request = Request.Builder().url(AppServer.url() + "/api/resconsume/hotresource?res_type=0&count=100&page=1")
            .header("Cookie", "ndus=" + Account.getSecretKey()).build()
        val list = OkHttpClient().newCall(request).execute().use { JSONObject(it.body!!.string()) }.getJSONObject("data").getJSONArray("detail")
        return (0 until list.length()).sumOf { list.getJSONObject(it).getJSONObject("resource_info").getInt("views_cnt") }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun theRadarShowsACardOfASharedVideoAndCountsItsOpening() {
        AppServer.start()
        val owner = AppServer.store.signIn(SignIn.newName(), "pw")!!
        val video = owner.files.put("/radar/Night Train ${System.nanoTime()}.mp4", ByteArray(2048) { 7 })
        PublicShares.publish(AppServer.store.nextId(), "radar" + video.fsId, owner, listOf(video))

        val main = SignIn.signIn()
        val radar = SignIn.start(Intent(main, RadarActivity::class.java))
        val root = radar.window.decorView
        SignIn.waitFor("the start button") { SignIn.findText(root, radar.getString(R.string.radar_start_now)) != null }
        // the radar's notice opens over the screen at the first visit; its start button closes it
        val notice = org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!
        SignIn.waitFor("the notice's explanation and start button") {
            readable(notice.decorView.findViewById(R.id.radar_official_program)) &&
                readable(SignIn.findText(notice.decorView, radar.getString(R.string.radar_start_now)))
        }
        SignIn.draw(notice, "target/radar-notice.png")
        notice.decorView.findViewById<View>(R.id.radar_intro_start).tap()
        SignIn.clickText(root, radar.getString(R.string.radar_start_now))
        val back = radar.getString(R.string.radar_card_back_desc)
        try {
            SignIn.waitFor("the cards") { readable(SignIn.findText(root, back)) }
        } catch (e: AssertionError) {
            throw AssertionError("shown: " + texts(root), e)
        }
        SignIn.draw(radar, "target/radar-cards.png")
        val before = views()
        SignIn.clickText(root, back)
        SignIn.waitFor("the card's opening counted") { views() == before + 1 }
        // the opened card's detail: who shared it and the button that shows its file
        val user = radar.getString(R.string.radar_share_user, owner.displayName)
        val check = radar.getString(R.string.bt_check_file)
        val detail = org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!
        SignIn.waitFor("the card's detail") { readable(SignIn.findText(detail.decorView, user)) && readable(SignIn.findText(detail.decorView, check)) }
        SignIn.draw(detail, "target/radar-detail.png")
    }
}
