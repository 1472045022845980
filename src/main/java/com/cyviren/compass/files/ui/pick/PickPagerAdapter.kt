package com.cyviren.compass.files.ui.pick

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class PickPagerAdapter(activity: FragmentActivity, multiSelect: Boolean) :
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
     * Built once, so createFragment returns the same instance each time for a given position.
     */
    private val fragments: Array<PickFileFragment> = Array(categoryList.size) {
        PickFileFragment.createInstance(categoryList[it],multiSelect)
    }

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

    override fun getItemCount(): Int = categoryList.size
}
