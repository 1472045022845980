package com.cyviren.compass.home

import com.valnetec.drive.host.tap
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.cyviren.compass.account.Account
import com.cyviren.compass.home.bookmark.BookMarkActivity
import com.cyviren.compass.radar.RadarActivity
import com.cyviren.compass.home.bookmark.dialog.BookmarkDialogFragment
import com.cyviren.compass.util.FileSizeFormatter
import com.valnetec.drive.R
import com.valnetec.drive.host.SignIn
import com.valnetec.drive.share.Http
import com.torsavio.united.widget.smartrefresh.constant.RefreshState
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.AppServer
import server.ConfigArea
import server.FilesArea

/** The home page of a signed-in user: its cards instead of the loading view. */
@RunWith(RobolectricTestRunner::class)
class HomePageTest {

    @Test
    fun theHomePageShowsTheSpaceCardAndTheFeedCard() {
        val main = SignIn.signIn()
        val root = main.window.decorView
        SignIn.waitFor("the space card") { SignIn.findText(root, main.getString(R.string.share_home)) != null }
        SignIn.waitFor("the feed card") { SignIn.findText(root, main.getString(R.string.home_card_see_all)) != null }
        assertNull(SignIn.findText(root, main.getString(R.string.empty_view_loading_text)))
    }

    @Test
    fun theSpaceCardShowsTheServersQuota() {
        AppServer.start()
        val name = SignIn.newName()
        val user = AppServer.store.signIn(name, "secret")!!
        user.files.put("/docs/report.bin", ByteArray(3 * 1024 * 1024) { it.toByte() })
        val main = SignIn.signIn(name, "secret")
        val expected = main.getString(R.string.space_card_storage,
            FileSizeFormatter.formatSize(3L * 1024 * 1024) + "/" + FileSizeFormatter.formatSize(FilesArea.TOTAL))
        SignIn.waitFor("the used space of the server's quota") {
            main.window.decorView.findViewById<TextView>(R.id.used)?.text?.toString() == expected
        }
        assertEquals(expected, main.findViewById<TextView>(R.id.used).text.toString())
    }

    @Test
    fun theSpaceCardOpensTheResourceGroupsAndTheRadar() {
        val main = SignIn.signIn()
        val list = OkHttpClient().newCall(Request.Builder().url(AppServer.url() + "/group/category/list")
            .header("Cookie", "ndus=" + Account.getSecretKey()).build()).execute()
            .use { JSONObject(it.body!!.string()) }.getJSONObject("data").getJSONArray("list")
        val categories = (0 until list.length()).map { list.getJSONObject(it).getString("className") }
        SignIn.waitFor("the groups entry on the space card") { main.window.decorView.findViewById<View>(R.id.layout_hive)?.isShown == true }
        main.findViewById<View>(R.id.layout_hive).tap()
        SignIn.waitFor("the server's group categories") { categories.all { SignIn.findText(SignIn.top().window.decorView, it) != null } }
        SignIn.top().findViewById<View>(R.id.fl_radar_card).tap()
        SignIn.waitFor("the radar") { SignIn.top() is RadarActivity }
    }

    @Test
    fun theBookmarksEntryAddsAWebPageToTheList() {
        // The speed-dial entries of a limited device come from the config: entry 1 opens the bookmarks.
        val config = AppServer.area(ConfigArea::class.java).values
        config["device_limited"] = "true"
        config["home_entry_index"] = JSONObject().put("default", JSONArray().put(1)).toString()
        config["home_entry_strings"] = JSONObject().put("1", JSONObject().put("en", "Bookmarks").put("scheme", "moder://home/bookmark")).toString()
        try {
            val main = SignIn.signIn()
            SignIn.waitFor("the bookmarks entry") { SignIn.findText(main.window.decorView, "Bookmarks") != null }
            SignIn.clickText(main.window.decorView, "Bookmarks")
            SignIn.waitFor("the bookmarks page") { SignIn.top() is BookMarkActivity }
            val page = SignIn.top() as FragmentActivity
            page.findViewById<View>(R.id.fl_add_book_mark).tap()
            SignIn.waitFor("the add dialog") { page.supportFragmentManager.fragments.any { it is BookmarkDialogFragment && it.view != null } }
            val dialog = page.supportFragmentManager.fragments.first { it is BookmarkDialogFragment }.requireView()
            val name = "Harbor guide ${System.nanoTime()}"
            dialog.findViewById<EditText>(R.id.etName).setText(name)
            dialog.findViewById<EditText>(R.id.etContent).setText("https://example.org/harbor")
            SignIn.idle()
            SignIn.clickText(dialog, page.getString(R.string.ok))
            SignIn.waitFor("the bookmark in the list") { SignIn.findText(page.window.decorView, name) != null }
        } finally {
            listOf("device_limited", "home_entry_index", "home_entry_strings").forEach { config.remove(it) }
        }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun theResourceCardListsAVideoSharedPublicly() {
        AppServer.start()
        val owner = AppServer.store.signIn(SignIn.newName(), "pw")!!
        fun share(name: String) = owner.files.put("/movies/$name ${System.nanoTime()}.mp4", ByteArray(4096) { it.toByte() }).also {
            Http.post(owner, "/share/pset", "path_list" to JSONArray().put(it.path).toString(), "schannel" to "0", "period" to "0")
        }.name.substringBeforeLast('.')
        val title = JSONObject(AppServer.area(ConfigArea::class.java).values["category_title_map"]!!).getString("1")
        val first = share("Coral Bay")
        val main = SignIn.signIn()
        fun listed(name: String) = main.window.decorView.findViewById<View>(R.id.rv_resource)?.let { SignIn.findText(it, name) }
        SignIn.waitFor("the resource card lists $first") { listed(first) != null }

        // Another video is shared; the user pulls the home page down, which fetches the card's videos again.
        val next = share("Reef Walk")
        val pull = main.findViewById<com.cyviren.compass.home.widget.CustomSmartRefreshLayout>(R.id.ptr_home)
        pull.autoRefresh()
        SignIn.waitFor("the resource card lists $next") { listed(next) != null && pull.state == RefreshState.None }
        assertNull(SignIn.unreachable(listed(next)!!))
        assertNotNull("the card's title from the server's config", SignIn.findText(main.findViewById(R.id.rv_resource), title))
        SignIn.draw(main, "target/home-resource-card.png")
    }
}
