package com.cyviren.compass.ui

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.HorizontalScrollView
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.cyviren.compass.widget.TabItem
import com.valnetec.drive.R
import com.valnetec.drive.host.SignIn
import com.valnetec.drive.host.tap
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * A person's first touches on a phone of 360 by 740 dp, from the launcher: the sign-in, each bottom tab, the
 * Files tab's upload menu and its search page, the transfers page, the drawer and the settings page that it
 * opens. Each tap reaches only what a person can (SignIn.tap), and every control and text shown on each screen
 * has a size and lies inside the window, or inside a list, pager or scroll view that brings it in. A picture of
 * each screen goes to target/phone/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
class PhoneScreensTest {

    private val faults = mutableListOf<String>()

    @Test
    fun eachScreenWithinThreeTouchesOfTheStartShowsItsControlsWhole() {
        val main = SignIn.signIn()
        check("main", main.window)
        val tabs = main.findViewById<ViewGroup>(R.id.mainTabView)
        for (i in (1 until tabs.childCount) + 0) {
            tabs.getChildAt(i).tap()
            repeat(10) { SignIn.idle() }
            check("tab-${(tabs.getChildAt(i).tag as TabItem).tabTag}", main.window)
            if (tabs.getChildAt(i).tag == TabItem.File) {
                main.findViewById<View>(R.id.fab_upload).tap()
                val menu = ShadowDialog.getLatestDialog()
                check("files-upload-menu", menu.window!!)
                menu.cancel()
                SignIn.idle()
                opens("files-search", main, R.id.layout_search)
            }
        }
        opens("transfers", main, R.id.rb_trans_btn)
        main.findViewById<View>(R.id.civ_photo).tap()
        SignIn.waitFor("the user's name in the drawer") { main.findViewById<TextView>(R.id.nickname)?.text?.isNotEmpty() == true }
        check("drawer", main.window)
        SignIn.clickText(main.findViewById(R.id.drawer_layout), main.getString(R.string.drawer_settings))
        SignIn.waitFor("the settings page") { SignIn.top() is SettingActivity }
        check("settings", SignIn.top().window)
        assertEquals("controls that a person can't see whole", emptyList<String>(), faults)
    }

    /** Taps the shown view with the id on the main screen, checks the page it opens and goes back. */
    private fun opens(step: String, main: MainActivity, id: Int) {
        (shown(main.window.decorView, id) ?: throw AssertionError("no shown view ${main.resources.getResourceEntryName(id)}")).tap()
        SignIn.waitFor("the page that $step opens") { SignIn.top() !== main }
        check(step, SignIn.top().window)
        SignIn.top().onBackPressed()
        SignIn.waitFor("back on the main screen") { SignIn.top() === main }
    }

    private fun shown(view: View, id: Int): View? =
        if (view.id == id && view.isShown) view
        else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { shown(group.getChildAt(it), id) } }

    /** Draws the window and notes each control or text on it that has no size or lies outside it. */
    private fun check(step: String, window: android.view.Window) {
        repeat(5) { SignIn.idle() }
        val root = window.decorView
        // A drawing steps what slides in (a drawer), as the device's frames do; then every view is measured again
        // with the texts that came meanwhile. The second drawing is the screen as a person sees it.
        fun remeasure(view: View) {
            view.forceLayout()
            if (view is ViewGroup) for (i in 0 until view.childCount) remeasure(view.getChildAt(i))
        }
        repeat(2) {
            SignIn.draw(window, "target/phone/$step.png")
            remeasure(root)
            root.requestLayout()
            SignIn.idle()
        }
        val inside = Rect(0, 0, root.width, root.height)
        fun walk(view: View, scrolled: Boolean) {
            if (view.visibility != View.VISIBLE) return
            if (view.isClickable || (view is TextView && view.text.isNotBlank())) {
                val at = IntArray(2).also { view.getLocationInWindow(it) }
                val place = Rect(at[0], at[1], at[0] + view.width, at[1] + view.height)
                if (view.width <= 0 || view.height <= 0) faults += "$step: ${name(view)} has no size (${view.width}x${view.height})"
                else if (!scrolled && !inside.contains(place)) faults += "$step: ${name(view)} at $place is not inside the window"
            }
            if (view is ViewGroup) {
                val scrolls = scrolled || view is ScrollView || view is NestedScrollView || view is HorizontalScrollView ||
                    view is AdapterView<*> || view is RecyclerView || view is ViewPager
                for (i in 0 until view.childCount) walk(view.getChildAt(i), scrolls)
            }
        }
        walk(root, false)
    }

    private fun name(view: View): String {
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.takeIf { it.isNotBlank() }?.let { " \"$it\"" }.orEmpty()
        return "${view.javaClass.simpleName}${id?.let { " @id/$it" }.orEmpty()}$text"
    }
}
