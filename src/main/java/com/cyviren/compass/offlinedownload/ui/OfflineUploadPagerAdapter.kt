/*
 * Supplies the two pager pages, taking them from the owning OfflineUploadFragment.
 */
package com.cyviren.compass.offlinedownload.ui

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.cyviren.compass.ui.widget.BaseFragment

class OfflineUploadPagerAdapter(fm: FragmentManager, private val fragment: OfflineUploadFragment) :
    FragmentPagerAdapter(fm) {

    override fun getCount(): Int {
        return 2
    }

    /**
     * Position 0 returns the link fragment and any other position returns the BT fragment; both
     * are created lazily once.
     */
    override fun getItem(position: Int): BaseFragment {
        return (if (position == 0) fragment.linkFragment else fragment.btFragment) as BaseFragment
    }
}
