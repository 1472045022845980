/*
 * Pages one category fragment per GroupCategory in a ViewPager2. Each setCategories call bumps a
 * generation counter that is packed into every item id, so fragments built before the call no
 * longer match and get recreated.
 */
package com.cyviren.compass.resource.group.ui.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.jaldevel.drive.resource.group.base.domain.job.server.response.GroupCategory
import com.cyviren.compass.resource.group.ui.home.ResourceGroupDiscoverCategoryFragment
import com.cyviren.compass.resource.group.ui.home.newInstance

class CategoryPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    private var categories: List<GroupCategory> = emptyList()
    private var generation = 0L
    private val fragmentsByPosition: MutableMap<Int, ResourceGroupDiscoverCategoryFragment> = mutableMapOf()

    fun getFragment(position: Int): ResourceGroupDiscoverCategoryFragment? = fragmentsByPosition[position]

    fun setCategories(value: List<GroupCategory>) {
        categories = value
        generation++
        notifyDataSetChanged()
    }

    override fun createFragment(position: Int): Fragment {
        return newInstance(categories.getOrNull(position)).also {
            fragmentsByPosition[position] = it
        }
    }

    override fun getItemCount(): Int = categories.size

    /**
     * Generation fills the high 32 bits and position the low 32: generation 1, position 3 gives
     * 4294967299.
     */
    override fun getItemId(position: Int): Long = (generation shl 32) or position.toLong()

    /**
     * An id from an earlier generation fails the first check even when its position still exists.
     */
    override fun containsItem(itemId: Long): Boolean =
        (itemId ushr 32) == generation && (itemId and 0xFFFFFFFFL) < categories.size
}
