/*
 * A ViewPager2 adapter over a fixed, caller-supplied list of fragment instances: each position
 * indexes the list directly, and the page count is the list size.
 */
package com.cyviren.compass.ui.pager

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.ui.widget.BaseFragment

class BaseFragmentPagerAdapter(activity: BaseActivity, private val fragments: List<BaseFragment>) : FragmentStateAdapter(activity) {

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

    override fun getItemCount(): Int = fragments.size
}
