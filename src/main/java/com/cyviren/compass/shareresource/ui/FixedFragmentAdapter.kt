/*
 * Feeds a ViewPager2 from a fixed fragment list, returning the stored instance for each position.
 */
package com.cyviren.compass.shareresource.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class FixedFragmentAdapter(
    activity: FragmentActivity,
    fragmentList: List<Fragment>
) : FragmentStateAdapter(activity){

    private val fragments = fragmentList

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

    override fun getItemCount(): Int = fragments.size

    /**
     * Ids equal positions, which stay stable because the list is never changed here.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

}
