package com.cyviren.compass.shareresource.ui

import com.valnetec.drive.host.tap
import android.os.Looper
import android.view.KeyEvent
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
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import server.AppServer
import server.PublicShares
import com.valnetec.drive.share.Http
import org.json.JSONArray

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
        videos.tap()
        try {
            SignIn.waitFor("the shared video in the feed") { SignIn.findText(main.window.decorView, name) != null }
        } catch (e: AssertionError) {
            throw AssertionError("shown: " + texts(main.window.decorView), e)
        }

        val listed = resconsume("hotresource?res_type=0&count=50&page=1").getJSONObject("data").getJSONArray("detail")
        assertEquals(1, (0 until listed.length()).count { listed.getJSONObject(it).getJSONObject("share_info").getLong("fs_id") == video.fsId })
    }

    /** Another user's video shared publicly (a share link without a passcode); its name as the feed shows it. */
    private fun sharedVideo(title: String): server.Entry {
        AppServer.start()
        val owner = AppServer.store.signIn(SignIn.newName(), "pw")!!
        val video = owner.files.put("/movies/$title ${System.nanoTime()}.mp4", ByteArray(4096) { it.toByte() })
        Http.post(owner, "/share/pset", "path_list" to JSONArray().put(video.path).toString(), "schannel" to "0", "period" to "0")
        return video
    }

    /** Opens the Videos tab, then the resource's page from the feed; returns the detail page. */
    private fun openDetail(main: android.app.Activity, name: String): android.app.Activity {
        val tabs = main.findViewById<ViewGroup>(R.id.mainTabView)
        (0 until tabs.childCount).map { tabs.getChildAt(it) }.first { (it.tag as TabItem) == TabItem.Video }.tap()
        SignIn.waitFor("the shared video in the feed") { SignIn.findText(main.window.decorView, name) != null }
        SignIn.clickText(main.window.decorView, name)
        try {
            SignIn.waitFor("the resource's page with its name") {
                SignIn.top().javaClass.simpleName == "ShareResourceDetailVideoActivity" &&
                    SignIn.top().findViewById<TextView>(R.id.file_name_tv)?.let { it.isShown && it.text.toString() == name } == true
            }
        } catch (e: AssertionError) {
            throw AssertionError("on ${SignIn.top().javaClass.simpleName}: " + texts(SignIn.top().window.decorView), e)
        }
        return SignIn.top()
    }

    private fun listed(video: server.Entry): JSONObject {
        val listed = resconsume("hotresource?res_type=0&count=50&page=1").getJSONObject("data").getJSONArray("detail")
        return (0 until listed.length()).map { listed.getJSONObject(it) }.first { it.getJSONObject("share_info").getLong("fs_id") == video.fsId }
    }

    @Test
    fun aResourcesPageOpensFromTheFeed() {
        val video = sharedVideo("Quiet Valley")
        val main = SignIn.signIn()
        val page = openDetail(main, video.name.substringBeforeLast('.'))
        assertEquals(listed(video).getJSONObject("resource_info").getInt("liked_count").toString(),
            page.findViewById<TextView>(R.id.tv_liked_count).text.toString())
    }

    @Test
    fun openingAResourceFromTheFeedCountsAView() {
        val video = sharedVideo("Misty Harbor")
        val main = SignIn.signIn()
        openDetail(main, video.name.substringBeforeLast('.'))
        SignIn.waitFor("the view counted on the server") { listed(video).getJSONObject("resource_info").getInt("views_cnt") > 0 }
        SignIn.idle()
        assertEquals(1, listed(video).getJSONObject("resource_info").getInt("views_cnt"))
    }

    @Test
    fun aLikeOnTheResourcesPageIsCounted() {
        val video = sharedVideo("Amber Coast")
        val main = SignIn.signIn()
        val page = openDetail(main, video.name.substringBeforeLast('.'))
        val count = page.findViewById<TextView>(R.id.tv_liked_count)
        assertEquals("0", count.text.toString())
        page.findViewById<View>(R.id.panel_right).tap()
        SignIn.waitFor("the like counted on the server") { listed(video).getJSONObject("resource_info").getInt("liked_count") == 1 }
        assertEquals("1", count.text.toString())
        assertEquals(1, listed(video).getJSONObject("resource_info").getInt("liked"))
    }

    /** Taps Save on the resource's page and gives back the save dialog once it shows. */
    private fun openSaveDialog(page: androidx.fragment.app.FragmentActivity): androidx.fragment.app.DialogFragment {
        page.findViewById<View>(R.id.panel_left).tap()
        SignIn.waitFor("the save dialog") { page.supportFragmentManager.fragments.any { it is com.cyviren.compass.ui.cloudfile.ShareResourceSaveDialog && it.view != null } }
        return page.supportFragmentManager.fragments.first { it is com.cyviren.compass.ui.cloudfile.ShareResourceSaveDialog } as androidx.fragment.app.DialogFragment
    }

    @Test
    fun leavingTheResourcesPageWhileTheShareGuideShowsKeepsTheAppRunning() {
        val video = sharedVideo("Coral Bay")
        val main = SignIn.signIn()
        val page = openDetail(main, video.name.substringBeforeLast('.')) as androidx.fragment.app.FragmentActivity
        // Save, then Back: the save guide is put away, so a like brings up the share guide.
        val save = openSaveDialog(page)
        save.requireDialog().onBackPressed()
        SignIn.waitFor("the save dialog closed") { !save.isAdded }
        page.findViewById<View>(R.id.panel_right).tap()
        // The guide is laid out shown, so the app's record of showing it tells that it came up for this like.
        val shareId = listed(video).getJSONObject("share_info").getLong("share_id")
        val guides = com.cyviren.compass.shareresource.domain.GuiderecordRepository(page, Account.instance.accessToken)
        SignIn.waitFor("the share guide") {
            guides.getGuiderecordByShareResId(shareId, com.cyviren.compass.dynamic.business.db.shareresource.model.GuideType.SHARE.ordinal) != null
        }
        SignIn.idle()
        assertTrue(page.findViewById<View>(R.id.save_video_guide_center_fl).isShown)
        page.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        SignIn.waitFor("the page closed") { page.isDestroyed }
        // The guide's fade-out was due 3 s after it showed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertSame(main, SignIn.top())
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun aResourceIsSavedToMyDrive() {
        val video = sharedVideo("Northern Lights")
        val name = SignIn.newName()
        val main = SignIn.signIn(name)
        val me = AppServer.store.userByName(name)!!
        val page = openDetail(main, video.name.substringBeforeLast('.')) as androidx.fragment.app.FragmentActivity
        page.findViewById<View>(R.id.panel_left).tap()
        SignIn.waitFor("the save dialog") { page.supportFragmentManager.fragments.any { it is com.cyviren.compass.ui.cloudfile.ShareResourceSaveDialog && it.view != null } }
        val save = page.supportFragmentManager.fragments.first { it is com.cyviren.compass.ui.cloudfile.ShareResourceSaveDialog }
        SignIn.draw((save as androidx.fragment.app.DialogFragment).requireDialog().window!!, "target/resource-save-dialog.png")
        val dialog = save.requireView()
        dialog.findViewById<View>(R.id.saveTv).tap()
        SignIn.waitFor("the video in my drive") { me.files.get("/" + video.name) != null }
        assertEquals(video.md5, me.files.get("/" + video.name)!!.md5)
    }

    @Test
    fun backRightAfterSaveClosesTheSaveDialog() {
        val video = sharedVideo("Glacier Bay")
        val page = openDetail(SignIn.signIn(), video.name.substringBeforeLast('.')) as androidx.fragment.app.FragmentActivity
        val save = openSaveDialog(page)
        save.requireView().findViewById<View>(R.id.saveTv).tap()
        save.requireDialog().onBackPressed()
        SignIn.waitFor("the save dialog closed") { !save.isAdded }
        // The dialog's own close was due 1 s after the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertSame(page, SignIn.top())
    }

    @Test
    fun theMoviesChannelListsASharedVideo() {
        val video = sharedVideo("Silver Marsh")
        val name = video.name.substringBeforeLast('.')
        val main = SignIn.signIn()
        val tabs = main.findViewById<ViewGroup>(R.id.mainTabView)
        (0 until tabs.childCount).map { tabs.getChildAt(it) }.first { (it.tag as TabItem) == TabItem.Video }.tap()
        val channels = resconsume("gettags").getJSONObject("data").getJSONArray("channels")
        val movies = (0 until channels.length()).map { channels.getJSONObject(it) }
            .first { it.getInt("channel_id") == server.ResourceArea.TYPE_MOVIE }.getString("name")
        SignIn.waitFor("the server's channels as tabs") { SignIn.findText(main.window.decorView, movies) != null }
        val pager = main.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.viewPager2)
        val first = pager.currentItem
        SignIn.clickText(main.window.decorView, movies)
        fun page() = (pager.getChildAt(0) as androidx.recyclerview.widget.RecyclerView).layoutManager?.findViewByPosition(pager.currentItem)
        try {
            SignIn.waitFor("the shared video on the movies channel's page") {
                pager.currentItem != first && page()?.let { SignIn.findText(it, name) } != null
            }
        } catch (e: AssertionError) {
            throw AssertionError("page ${pager.currentItem} of ${pager.adapter?.itemCount}: " + page()?.let { texts(it) }, e)
        }
    }
}
