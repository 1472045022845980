package com.cyviren.compass.shareresource.ui

import com.valnetec.drive.host.tap
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import com.cyviren.compass.shareresource.ui.search.state.SearchPageState
import com.cyviren.compass.shareresource.viewmodel.SearchViewModel
import com.cyviren.compass.ui.widget.SearchBox
import com.cyviren.compass.widget.TabItem
import com.valnetec.drive.R
import com.valnetec.drive.host.SignIn
import org.junit.Assert.assertEquals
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

    /** Shown texts (not the search box's) that equal the text. */
    private fun shown(v: View, text: String): Boolean = when (v) {
        is EditText -> false
        is TextView -> v.isShown && v.text.toString() == text
        is ViewGroup -> (0 until v.childCount).any { shown(v.getChildAt(it), text) }
        else -> false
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
        SignIn.waitFor("the video in the results") { shown(search.window.decorView, name) }
        assertEquals(name, searchBox(search.window.decorView)!!.text.toString())
    }
}
