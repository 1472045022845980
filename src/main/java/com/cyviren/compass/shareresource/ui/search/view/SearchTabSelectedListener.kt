/*
 * Colours each tab's custom TextView from its selection state: selected and reselected tabs turn
 * white, and unselected tabs take the color_0797C4 resource. Both colours are resolved once,
 * lazily, from the application context and are shared by every subclass through the companion
 * object. Tabs whose custom view is not a TextView are left unchanged, and subclasses inherit all
 * three callbacks.
 */
package com.cyviren.compass.shareresource.ui.search.view

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.jaldevel.drive.kernel.BaseShellApplication
import com.google.android.material.tabs.TabLayout

abstract class SearchTabSelectedListener : TabLayout.OnTabSelectedListener {

    companion object {
        /**
         * This is resolved on first read, so BaseShellApplication must already hold its instance
         * by the first tab callback.
         */
        private val selectedTextColorLazy = lazy {
            ContextCompat.getColor(BaseShellApplication.getInstance(), com.valnetec.drive.R.color.white)
        }

        private val unSelectedTextColorLazy = lazy {
            ContextCompat.getColor(BaseShellApplication.getInstance(), com.valnetec.drive.R.color.color_0797C4)
        }

        val selectedTextColor by selectedTextColorLazy

        val unSelectedTextColor by unSelectedTextColorLazy
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
        javaClass.name
        (tab?.customView as? TextView)?.setTextColor(selectedTextColor)
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        javaClass.name
        (tab?.customView as? TextView)?.setTextColor(selectedTextColor)
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        javaClass.name
        (tab?.customView as? TextView)?.setTextColor(unSelectedTextColor)
    }
}
