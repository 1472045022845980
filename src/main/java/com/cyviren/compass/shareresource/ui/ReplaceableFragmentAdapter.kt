/*
 * Feeds a ViewPager2 from a swappable fragment list whose page ids come from resType(). updateData
 * replaces the list contents and triggers a full rebind. containsItem and getItemId match pages by
 * type rather than by position. createFragment asks the callback for a fresh copy when the stored
 * fragment is already added.
 */
package com.cyviren.compass.shareresource.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class ReplaceableFragmentAdapter(
    activity: FragmentActivity,
    fragmentList: MutableList<BaseRichFragment>,
    private val newInstanceCallback: (BaseRichFragment) -> BaseRichFragment?
) : FragmentStateAdapter(activity){

    private val replaceData = fragmentList

    fun updateData(newData: List<BaseRichFragment>){
        "before:${replaceData.size} and after:${newData.size}"
        replaceData.clear()
        replaceData.addAll(newData)
        notifyDataSetChanged()
    }

    override fun containsItem(itemId: Long): Boolean{
        if (replaceData.isNotEmpty()){
            replaceData.forEach {
                if (it.resType() == itemId.toInt()){
                    return true
                }
            }
        }
        return false
    }

    override fun createFragment(position: Int): Fragment {
        // When the stored fragment is already added, the callback's copy replaces it in the list.
        // A null result keeps the old instance.
        if (replaceData[position].isAdded){
            val newFragment = newInstanceCallback(replaceData[position])
            if (newFragment != null){
                replaceData[position] = newFragment
            }
        }
        return replaceData[position]
    }

    override fun getItemCount(): Int = replaceData.size

    override fun getItemId(position: Int): Long {
        val id = replaceData[position].resType()
        return id.toLong()
    }

}
