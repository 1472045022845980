/*
 * Supplies exactly two pages to a ViewPager, taking them from the host fragment's lazy properties
 * instead of creating them, so repeated getItem calls return the same instances.
 */
package com.jaldevel.drive.offlinedownload.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.jaldevel.drive.ui.widget.BaseFragment

class OfflineUploadPagerAdapter(manager: FragmentManager, private val fragment: OfflineUploadFragment) :
    FragmentPagerAdapter(manager) {

    override fun getItem(position: Int): Fragment {
        return getPageFragment(position)
    }

    override fun getCount(): Int {
        return 2
    }

    /**
     * Any position other than 0 gives the BT page.
     */
    fun getPageFragment(position: Int): BaseFragment {
        return when(position) {
            0 -> fragment.linkFragment
            else -> fragment.btFragment
        }
    }

}
