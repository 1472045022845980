/*
 * Restyles the custom tab views that ResourceGroupDiscoverFragment inflates in its mediator. A
 * selected or reselected tab gets the theme colour and a bold title, and an unselected tab gets
 * the other colour and normal weight. Every call is null-safe, so a tab without a custom view or
 * title is skipped.
 */
package com.jaldevel.drive.resource.group.ui.home

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import com.jaldevel.drive.R
import com.jaldevel.drive.statistics.StatisticsLogger
import com.google.android.material.tabs.TabLayout
import com.cyviren.compass.resource.group.ui.home.ResourceGroupDiscoverFragment

class TabSelectionListener(private val context: Context,
                           private val fragment: ResourceGroupDiscoverFragment
) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab?) {
        (tab?.customView as? View)?.findViewById<TextView>(R.id.tv_title)?.setTextColor(
            context.resources.getColor(R.color.resource_group_theme_color)
        )
        (tab?.customView as? View)?.findViewById<TextView>(R.id.tv_title)?.typeface = Typeface.defaultFromStyle(
            Typeface.BOLD
        )
        // Only selection and unselection switch the background; reselection keeps it.
        tab?.customView?.setBackgroundResource(R.color.rg_category_tab_selected_bg)
        // Logs the tab's tag, which holds the category classId set by the fragment. An empty
        // string is logged when there is no tag.
        StatisticsLogger.logEventWithParams("group_class_click", arrayOf(tab?.tag?.toString() ?: ""))
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        (tab?.customView as? View)?.findViewById<TextView>(R.id.tv_title)?.setTextColor(
            fragment.resources.getColor(R.color.resource_group_unselected_tab_color)
        )
        tab?.customView?.setBackgroundResource(R.color.rg_category_tab_bg)
        (tab?.customView as? View)?.findViewById<TextView>(R.id.tv_title)?.typeface = Typeface.defaultFromStyle(
            Typeface.NORMAL
        )
    }

    /**
     * Reapplies the selected colour and bold weight but neither changes the background nor logs.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {
        (tab?.customView as? View)?.findViewById<TextView>(R.id.tv_title)?.setTextColor(
            context.resources.getColor(R.color.resource_group_theme_color)
        )
        (tab?.customView as? View)?.findViewById<TextView>(R.id.tv_title)?.typeface = Typeface.defaultFromStyle(
            Typeface.BOLD
        )
    }
}
