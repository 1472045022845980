/*
 * Maps an ordered list of integer tab types to pager pages: type 6 gets a SearchWebResultFragment,
 * and every other type gets a SearchInnerTabFragment carrying the type under "type". Fragments are
 * created on first request and cached by type. updateTabTypes swaps the list, and because
 * getItemPosition always answers POSITION_NONE, every page is rebuilt from that cache.
 */
package com.cyviren.compass.shareresource.ui.adapter

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.BaseShellApplication
import com.cyviren.compass.shareresource.ui.SearchInnerTabFragment
import com.cyviren.compass.shareresource.ui.SearchWebResultFragment

class SearchResultPagerAdapter(fm: FragmentManager, tabTypes: List<Int>) : FragmentStatePagerAdapter(fm) {

    /**
     * Created fragments, keyed by tab type.
     */
    val fragments by lazy { mutableMapOf<Int, Fragment>() }

    /**
     * Copied so the caller's list cannot change the page count behind the adapter's back.
     */
    private val tabTypes: MutableList<Int> = ArrayList(tabTypes)

    /**
     * Clears and refills the same list under the adapter's lock, then notifies.
     */
    fun updateTabTypes(tabTypes: List<Int>) {
        synchronized(this) {
            this.tabTypes.clear()
            this.tabTypes.addAll(tabTypes)
            notifyDataSetChanged()
        }
    }

    override fun getCount() = tabTypes.size

    override fun getItem(position: Int): Fragment {
        val tabType = tabTypes[position]
        // getOrPut makes duplicate types share one fragment instance, e.g. types [1, 1] give both
        // pages the same fragment.
        return fragments.getOrPut(tabType) {
            if (tabType == 6) {
                SearchWebResultFragment()
            } else {
                SearchInnerTabFragment().apply {
                    arguments = Bundle().apply {
                        putInt("type", tabType)
                    }
                }
            }
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        val app = BaseShellApplication.getInstance()
        // getOrNull turns an out-of-range position into an empty title instead of an exception.
        return when (tabTypes.getOrNull(position)) {
            1 -> app.getString(R.string.compass_cocoshare)
            2 -> app.getString(R.string.compass_youtube)
            3 -> app.getString(R.string.compass_reelshort)
            4 -> app.getString(R.string.recommended_course)
            5 -> app.getString(R.string.share_resource_football_tournament)
            6 -> app.getString(R.string.network_video_search_title)
            else -> ""
        }
    }

    /**
     * Forces the pager to drop and re-request every page on notifyDataSetChanged, so tab order
     * changes take effect.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }
}
