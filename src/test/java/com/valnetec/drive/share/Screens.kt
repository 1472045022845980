package com.valnetec.drive.share

import com.valnetec.drive.host.tap
import android.view.View
import android.view.ViewGroup
import android.widget.HeaderViewListAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.cyviren.compass.files.ui.cloudfile.NewBaseFileFragment
import com.cyviren.compass.ui.MainActivity
import com.jaldevel.drive.R

/** What the tests of this package look for on the app's screens. */
fun views(root: View): List<View> =
    listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

fun fragments(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

fun shown(root: View, id: Int): View? = views(root).firstOrNull { it.id == id && it.isShown }

/** Lays the screen out as a phone's would (lists then make their rows). */
fun layOut(root: View) {
    val spec = { px: Int -> View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY) }
    root.measure(spec(1080), spec(1920))
    root.layout(0, 0, 1080, 1920)
}

/** Opens the Files tab and waits until its list shows the names (in any order). */
fun filesTab(main: MainActivity, vararg expected: String): ListView {
    until("the main screen's tabs") { views(main.window.decorView).any { it.tag?.javaClass?.simpleName == "TabItem" } }
    views(main.window.decorView).first { it.tag?.javaClass?.simpleName == "TabItem" && it.tag.toString() == "File" }.tap()
    var list: ListView? = null
    until("the Files tab lists ${expected.toList()}") {
        list = fragments(main.supportFragmentManager).filterIsInstance<NewBaseFileFragment>()
            .lastOrNull { it.isResumed && it.view?.isShown == true }?.view?.findViewById(R.id.listview)
        (list?.adapter as? HeaderViewListAdapter) != null && rowNames(list).sorted() == expected.sorted()
    }
    return list!!
}

/** The names the Files tab's list shows. */
fun rowNames(list: ListView?): List<String> {
    val adapter = (list?.adapter as? HeaderViewListAdapter)?.wrappedAdapter ?: return emptyList()
    return (0 until adapter.count).map { adapter.getView(it, null, list).findViewById<TextView>(R.id.text1).text.toString() }
}
