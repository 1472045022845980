package com.cyviren.compass.shareresource.ui

import com.valnetec.drive.host.tap
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import com.cyviren.compass.shareresource.ui.search.state.SearchPageState
import com.cyviren.compass.shareresource.viewmodel.SearchViewModel
import com.cyviren.compass.ui.widget.SearchBox
import com.cyviren.compass.widget.TabItem
import com.valnetec.drive.R
import com.valnetec.drive.host.SignIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import android.widget.EditText
import android.widget.TextView
import com.valnetec.drive.share.Http
import org.json.JSONArray
import server.AppServer
import server.ConfigArea
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.cyviren.compass.shareresource.ui.adapter.SearchResultResourcesAdapter

/** The resource search screen's rules. */
@RunWith(RobolectricTestRunner::class)
class NewSearchTest {

    private fun searchBox(v: View): SearchBox? = when (v) {
        is SearchBox -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { searchBox(v.getChildAt(it)) }
        else -> null
    }

    /** The screen's search view model (its private lazy "vm"). */
    private fun searchViewModel(search: NewSearchActivity): SearchViewModel {
        val field = NewSearchActivity::class.java.getDeclaredField("vm\$delegate")
        field.isAccessible = true
        return (field.get(search) as Lazy<*>).value as SearchViewModel
    }

    /**
     * Signs in with the new resource search on (the test's config input; the app fetches it at start), opens the
     * Videos tab and taps its search bar; returns the resource search screen.
     */
    private fun openSearch(): NewSearchActivity {
        val config = AppServer.area(ConfigArea::class.java).values
        config["new_resource_search_enabled"] = "true"
        try {
            val main = SignIn.signIn() as FragmentActivity
            val tabs = main.findViewById<ViewGroup>(R.id.mainTabView)
            (0 until tabs.childCount).map { tabs.getChildAt(it) }.first { (it.tag as TabItem) == TabItem.Video }.tap()
            SignIn.waitFor("the Videos tab's search bar") {
                main.supportFragmentManager.findFragmentByTag(TabItem.Video.tabTag)?.view?.findViewById<View>(R.id.layout_search)?.isShown == true
            }
            main.supportFragmentManager.findFragmentByTag(TabItem.Video.tabTag)!!.requireView().findViewById<View>(R.id.layout_search).tap()
            SignIn.waitFor("the resource search") { SignIn.top() is NewSearchActivity }
            return SignIn.top() as NewSearchActivity
        } finally {
            config.remove("new_resource_search_enabled")
        }
    }

    @Test
    fun anEmptySearchWithNoHintDoesNotSearch() {
        val search = openSearch()
        SignIn.waitFor("the search box") { searchBox(search.window.decorView) != null }
        val box = searchBox(search.window.decorView)!!
        box.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        SignIn.idle()
        assertEquals(search.getString(R.string.network_disconnected), ShadowToast.getTextOfLatestToast())
        assertEquals(SearchPageState.Recommendation, searchViewModel(search).pageState.value)
    }

    @Test
    fun theKeyboardsSearchButtonSearches() {
        val search = openSearch()
        SignIn.waitFor("the search box") { searchBox(search.window.decorView)?.isShown == true }
        val box = searchBox(search.window.decorView)!!
        box.setText("canyon")
        // the keyboard's search button sends its action with no key event
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        SignIn.waitFor("the search's results") { searchViewModel(search).pageState.value == SearchPageState.SearchResult }
    }

    /** Shown texts (not the search box's) that equal the text. */
    private fun shown(v: View, text: String): Boolean = when (v) {
        is EditText -> false
        is TextView -> v.isShown && v.text.toString() == text
        is ViewGroup -> (0 until v.childCount).any { shown(v.getChildAt(it), text) }
        else -> false
    }

    /** A row of the shared resources' results that shows the text and that the user can see and tap, or null. */
    private fun resultRow(search: NewSearchActivity, text: String): View? {
        fun lists(v: View): List<RecyclerView> = when {
            v is RecyclerView && v.adapter is SearchResultResourcesAdapter -> listOf(v)
            v is ViewGroup -> (0 until v.childCount).flatMap { lists(v.getChildAt(it)) }
            else -> emptyList()
        }
        return lists(search.window.decorView).flatMap { list -> (0 until list.childCount).map { list.getChildAt(it) } }
            .firstOrNull { shown(it, text) && SignIn.unreachable(it) == null }
    }

    @Test
    fun aHotWordSearchesTheSharedResources() {
        AppServer.start()
        val owner = AppServer.store.signIn(SignIn.newName(), "pw")!!
        val video = owner.files.put("/movies/Velvet Canyon ${System.nanoTime()}.mp4", ByteArray(4096) { it.toByte() })
        Http.post(owner, "/share/pset", "path_list" to JSONArray().put(video.path).toString(), "schannel" to "0", "period" to "0")
        val name = video.name.substringBeforeLast('.')
        val search = openSearch()
        SignIn.waitFor("the video's name among the hot words") { shown(search.window.decorView, name) }
        SignIn.clickText(search.window.decorView, name)
        SignIn.waitFor("the search's results") { searchViewModel(search).pageState.value == SearchPageState.SearchResult }
        SignIn.waitFor("the video's row in the results") { resultRow(search, name) != null }
        assertEquals(name, searchBox(search.window.decorView)!!.text.toString())
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun aWordOfAPublicVideosNameSearchedFromTheVideosTabListsIt() {
        AppServer.start()
        val owner = AppServer.store.signIn(SignIn.newName(), "pw")!!
        val word = "Canyon${System.nanoTime() % 1_000_000}"
        val video = owner.files.put("/movies/Velvet $word.mp4", ByteArray(4096) { it.toByte() })
        Http.post(owner, "/share/pset", "path_list" to JSONArray().put(video.path).toString(), "schannel" to "0", "period" to "0")
        val search = openSearch()
        SignIn.waitFor("the search box") { searchBox(search.window.decorView)?.isShown == true }
        val box = searchBox(search.window.decorView)!!
        // the user types the word and searches
        box.setText(word)
        box.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        SignIn.waitFor("the video's row in the results") { resultRow(search, video.name.substringBeforeLast('.')) != null }
        assertNull("the results hide the empty view", SignIn.findText(search.window.decorView, search.getString(R.string.share_search_empty_result)))
        val tab = SignIn.findText(search.window.decorView, search.getString(R.string.share_resource_tab_reply))
        assertNull("the results' tab title", if (tab == null) "no tab title" else SignIn.unreachable(tab))
        SignIn.draw(search, "target/resource-search-results.png")
    }
}
