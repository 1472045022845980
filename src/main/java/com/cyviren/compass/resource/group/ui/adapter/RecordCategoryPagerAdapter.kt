/*
 * Pages one request-record fragment per RequestResourceRecordStatus, all sharing the group id.
 * Item ids are the category ids, so a page's fragment stays as long as its category remains in the
 * list.
 */
package com.cyviren.compass.resource.group.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.cyviren.compass.resource.group.ui.request.newInstance

class RecordCategoryPagerAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val groupId: String
) : FragmentStateAdapter(fragmentManager, lifecycle) {
    private var categories: List<RequestResourceRecordStatus> = emptyList()

    fun setCategories(value: List<RequestResourceRecordStatus>) {
        categories = value
        notifyDataSetChanged()
    }

    override fun createFragment(position: Int): Fragment {
        // A position with no category falls back to category 0.
        return newInstance(groupId, categories.getOrNull(position)?.categoryId ?: 0)
    }

    override fun getItemCount(): Int = categories.size

    override fun getItemId(position: Int): Long =
        (categories.getOrNull(position)?.categoryId ?: 0).toLong()

    /**
     * Linear scan: an id stays valid while any category carries it.
     */
    override fun containsItem(itemId: Long): Boolean =
        categories.any { it.categoryId.toLong() == itemId }
}
