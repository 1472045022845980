package com.cyviren.compass.resource.group

import com.valnetec.drive.host.tap
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cyviren.compass.account.Account
import com.cyviren.compass.resource.group.post.list.ResourceGroupPostListActivity
import com.cyviren.compass.ui.MainActivity
import androidx.recyclerview.widget.RecyclerView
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

/** A resource group's page: the group from the server, joining it. */
@RunWith(RobolectricTestRunner::class)
class ResourceGroupTest {

    private fun texts(v: View, out: MutableList<String> = mutableListOf()): List<String> {
        if (v is TextView && v.isShown && v.text.isNotBlank()) out += v.text.toString()
        if (v is ViewGroup) (0 until v.childCount).forEach { texts(v.getChildAt(it), out) }
        return out
    }

    /** What the server answers the signed-in user for a group call. */
    private fun group(call: String): JSONObject {
        val request = Request.Builder().url(AppServer.url() + "/group/" + call)
            .header("Cookie", "ndus=" + Account.getSecretKey()).build()
        return OkHttpClient().newCall(request).execute().use { JSONObject(it.body!!.string()) }
    }

    /** The group's page as the user reaches it: the home page's space card, the groups page, the group's row. */
    private fun openGroup(main: MainActivity, name: String): Activity {
        SignIn.waitFor("the groups entry on the space card") { main.window.decorView.findViewById<View>(R.id.layout_hive)?.isShown == true }
        main.findViewById<View>(R.id.layout_hive).tap()
        SignIn.waitFor("the group's row on the groups page") { SignIn.findText(SignIn.top().window.decorView, name) != null }
        SignIn.clickText(SignIn.top().window.decorView, name)
        SignIn.waitFor("the group's page") { SignIn.top() is ResourceGroupPostListActivity }
        return SignIn.top()
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun aGroupsPageShowsTheGroupAndJoinsIt() {
        val main = SignIn.signIn()
        val members = group("info?group_id=101").getJSONObject("data").getInt("memberCount")
        val page = openGroup(main, "Classic Movies")
        try {
            SignIn.waitFor("the group's name from the server") { SignIn.findText(page.window.decorView, "Classic Movies") != null }
        } catch (e: AssertionError) {
            throw AssertionError("shown: " + texts(page.window.decorView), e)
        }
        page.findViewById<View>(R.id.btn_join_group).tap()
        SignIn.waitFor("joined on the server") { group("info?group_id=101").getJSONObject("data").getInt("joinStatus") == 1 }
        assertEquals(members + 1, group("info?group_id=101").getJSONObject("data").getInt("memberCount"))
        SignIn.waitFor("the join button hides") { page.findViewById<View>(R.id.btn_join_group).visibility == View.GONE }

        // back on the groups page, its Joined tab lists the group
        page.finish()
        SignIn.waitFor("back on the groups page") { SignIn.top() !== page }
        val groups = SignIn.top()
        groups.findViewById<View>(R.id.tab_joined).tap()
        try {
            SignIn.waitFor("the joined group listed") {
                val list = shownList(groups.window.decorView) ?: return@waitFor false
                SignIn.findText(list, "Classic Movies")?.let { SignIn.unreachable(it) == null } == true
            }
        } catch (e: AssertionError) {
            throw AssertionError("shown: " + texts(groups.window.decorView), e)
        }
        SignIn.draw(groups, "target/groups-joined.png")
    }

    /** The list (rv_list) that the page shows. */
    private fun shownList(v: View): View? = when {
        v.id == R.id.rv_list && v.isShown -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { shownList(v.getChildAt(it)) }
        else -> null
    }

    @Test
    fun aGroupsPageListsItsPosts() {
        val main = SignIn.signIn()
        val newest = group("post/list?group_id=101&page_size=10").getJSONObject("data").getJSONArray("list").getJSONObject(0)
        val link = newest.getJSONArray("externalUrls").getJSONObject(0)
        val page = openGroup(main, "Classic Movies")
        val shown = page.getString(R.string.resource_group_link_multi_files, link.getString("fileName"))
        try {
            SignIn.waitFor("the newest post's link under the group's name") {
                page.findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(2)
                SignIn.idle()
                SignIn.findText(page.window.decorView, shown) != null
            }
        } catch (e: AssertionError) {
            throw AssertionError("shown: " + texts(page.window.decorView), e)
        }
    }

    /** In the first row of that kind (its view holder's class) of the post list, from the top, the view of that id. */
    private fun firstRowView(page: android.app.Activity, row: String, id: Int): View? {
        val list = page.findViewById<RecyclerView>(R.id.recycler_view)
        for (position in 0 until (list.adapter?.itemCount ?: 0)) {
            list.scrollToPosition(position)
            SignIn.idle()
            val holder = list.findViewHolderForAdapterPosition(position)?.takeIf { it.javaClass.simpleName == row } ?: continue
            return holder.itemView.findViewById(id)
        }
        return null
    }

    @Test
    fun aPostIsLikedAndItsLinkOpensAndCountsAView() {
        val main = SignIn.signIn()
        fun newest() = group("post/list?group_id=101&page_size=10").getJSONObject("data").getJSONArray("list").getJSONObject(0)
        val before = newest()
        val page = openGroup(main, "Classic Movies")
        SignIn.waitFor("the newest post's like row") { firstRowView(page, LIKES, R.id.view_like) != null }
        firstRowView(page, LIKES, R.id.view_like)!!.tap()
        SignIn.waitFor("the like on the server") { newest().getBoolean("isLiked") }
        assertEquals(before.getLong("likes") + 1, newest().getLong("likes"))
        SignIn.waitFor("the like count on screen") { (firstRowView(page, LIKES, R.id.tv_likes) as TextView).text.toString() == newest().getLong("likes").toString() }

        firstRowView(page, "PostViewHolder", R.id.rl_link_group)!!.tap()
        SignIn.waitFor("the view counted on the server") { newest().getLong("views") == before.getLong("views") + 1 }
        SignIn.waitFor("the link's share page") { SignIn.top() !== page }
        val link = before.getJSONArray("externalUrls").getJSONObject(0).getString("url")
        assertEquals("ChainVerifyActivity", SignIn.top().javaClass.simpleName)
        assertEquals(link.substringAfterLast("/s/1"), SignIn.top().intent.getStringExtra("chain_short_url"))
    }

    private companion object {
        const val LIKES = "LikeAndViewViewHolder"
    }
}
