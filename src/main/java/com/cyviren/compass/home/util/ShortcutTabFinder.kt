/*
 * Finds a shortcut tab's view by its tag, first in the tab layout under the header container when
 * that layout and its parent are visible, otherwise in the one inside rv_home, with a JvmStatic
 * holder for Java callers.
 */
package com.cyviren.compass.home.util

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.valnetec.drive.R
import com.google.android.material.tabs.TabLayout

/**
 * 查找快捷入口 tab 的 view。
 * 优先在 home_fragment_shortcut_tabs 中查找，
 * 未命中或不可见则回退到 rv_home > home_card_shortcut_tab。
 */
fun findShortcutTab(activity: FragmentActivity, tag: Int): View? {
    val headerContainer = activity.findViewById<View>(R.id.home_fragment_shortcut_tabs)
    val headerTab =
        headerContainer?.findViewById<TabLayout?>(R.id.home_card_shortcut_tab)?.takeIf {
                tab -> tab.visibility == View.VISIBLE && (tab.parent as? View)?.visibility == View.VISIBLE
        }
            ?: activity.findViewById<View>(R.id.rv_home)?.findViewById<TabLayout?>(R.id.home_card_shortcut_tab)
    // Returns null unless the chosen layout and its direct parent are both visible, so a hidden
    // fallback layout also yields null.
    if (headerTab == null ||
        headerTab.visibility != View.VISIBLE || (headerTab.parent as? View)?.visibility != View.VISIBLE
    ) return null

    for (i in 0 until headerTab.tabCount) {
        val tab = headerTab.getTabAt(i) ?: continue
        // The tag is compared with equals, so only a tag that is an Int equal to the argument
        // matches.
        if (tab.tag == tag) return tab.view
    }
    return null
}

/** Holder through which MainActivity and the home tab router reach [findShortcutTab]. */
object ShortcutTabFinder {
    @JvmStatic
    fun findShortcutTab(activity: FragmentActivity, tag: Int): View? =
        com.cyviren.compass.home.util.findShortcutTab(activity, tag)
}
