package com.cyviren.compass.files.ui.pick

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class PickPagerAdapter(activity: FragmentActivity, private val multiSelect: Boolean) :
        FragmentStateAdapter(activity) {

    /**
     * Tab order: position i shows category categoryList[i].
     */
    private val categoryList = arrayListOf(
            3,
            1,
            4,
            2,
            6
    )

    /**
     * Holds the latest fragment created for each position; createFragment builds a new instance each time.
     */
    private val fragments: Array<PickFileFragment> = Array(categoryList.size) {
        PickFileFragment.createInstance(categoryList[it],multiSelect)
    }

    override fun createFragment(position: Int): Fragment {
        fragments[position] = PickFileFragment.createInstance(categoryList[position], multiSelect)
        return fragments[position]
    }

    override fun getItemCount(): Int = categoryList.size
}
