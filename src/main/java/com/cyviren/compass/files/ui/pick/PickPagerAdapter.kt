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
     * Builds a new fragment each time, as the pager asks for one only when it has none for that position.
     */
    override fun createFragment(position: Int): Fragment {
        return PickFileFragment.createInstance(categoryList[position], multiSelect)
    }

    override fun getItemCount(): Int = categoryList.size
}
