/*
 * Feeds a ViewPager with one fragment per data item: an ad-fill fragment for items
 * ShareResourceUtils marks as special, and a player fragment otherwise. Live fragments are tracked
 * in two synchronized maps keyed by page position; instantiateItem fills them and destroyItem
 * empties them. currentPosition marks the page whose fragment should be playing, and onPageChanged
 * moves playback from the old page to the new one. Because getItemPosition returns POSITION_NONE
 * for every object, each notifyDataSetChanged from updateData, insertData or appendData makes the
 * pager drop and recreate its pages.
 */
package com.cyviren.compass.shareresource.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import android.view.ViewGroup
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.model.ShareResourceUtils
import com.cyviren.compass.shareresource.ui.ShareResourceFeedSortViewPagerItemFragment
import com.cyviren.compass.shareresource.ui.ShortsFillAdItemFragment
import java.lang.ref.WeakReference
import java.util.Collections

class ShareResourceFeedPagerAdapter(
    fm: FragmentManager,
    view_page: ViewPager,
    cachedFragment: WeakReference<ShareResourceFeedSortViewPagerItemFragment>? = null,
    list: List<ShareResourceDataItem>? = null,
    activity: FragmentActivity? = null,
) : FragmentStatePagerAdapter(fm) {
    /**
     * The JvmName annotation renames the property getter so it does not clash on the JVM with the
     * explicit getDataList method, which has the same signature.
     */
    @get:JvmName("getDataListValue") val dataList = mutableListOf<ShareResourceDataItem>()
    /**
     * Maps each player fragment to the position it was instantiated at. instantiateItem replaces
     * any earlier entry, so a position holds at most one fragment.
     */
    private val effectFragments =
        Collections.synchronizedMap(mutableMapOf<Int, ShareResourceFeedSortViewPagerItemFragment>())

    private val adFragments =
        Collections.synchronizedMap(mutableMapOf<Int, ShortsFillAdItemFragment>())

    /**
     * Index of the page treated as selected. Only onPageChanged changes it, and only when the
     * target index lies inside dataList.
     */
    private var currentPosition = 0
    private var autoPlayEnabled = false
    private var viewPager: ViewPager? = null
    /**
     * A ready-made fragment that getItem hands out for page 0 instead of creating one. It is
     * cleared when any other page is requested or when updateData runs with notifying on.
     */
    private var cachedFragment: WeakReference<ShareResourceFeedSortViewPagerItemFragment>? = null
    private var activity: FragmentActivity? = null
    /**
     * Set by insertData. It is cleared there once inserted, or else placed at the head of the list
     * by the next updateData.
     */
    private var pendingInfo: ShareResourceDataItem? = null
    private var pendingData: MutableList<ShareResourceDataItem>? = null

    init {
        this.viewPager = view_page
        this.cachedFragment = cachedFragment
        if (list != null) {
            pendingData?.addAll(list)
            this.activity = activity
            // Passing isNotify false keeps the cachedFragment given to the constructor available
            // for page 0.
            updateData(list, false)
        }
    }

    override fun destroyItem(
        container: ViewGroup,
        position: Int,
        obj: Any,
    ) {
        // Both maps drop the position so that later lookups by currentPosition miss the destroyed
        // page. A player fragment is also paused as it leaves.
        super.destroyItem(container, position, obj)

        if (obj is ShareResourceFeedSortViewPagerItemFragment) {
            effectFragments.remove(position)?.also { fragment ->
                fragment.superOnPause()
            }
        } else if (obj is ShortsFillAdItemFragment) {
            adFragments.remove(position)
        }
    }

    /**
     * Appends to the end without touching pendingInfo or the cached fragment. A failure in
     * notifyDataSetChanged is printed and swallowed, and the appended items stay in the list.
     */
    fun appendData(newData: List<ShareResourceDataItem>) {
        dataList.addAll(newData)
        runCatching { notifyDataSetChanged() }.onFailure { e ->
            e.printStackTrace()
        }
    }

    /**
     * Scans linearly, comparing the nested origin_res_id, and returns the first match or -1. A
     * missing id compares as null, so it matches the first item whose id is also missing.
     */
    fun indexOfOriginResId(info: ShareResourceDataItem): Int {
        if (dataList.isNotEmpty()) {
            for (i in dataList.indices) {
                if (info.youtubeInfo?.origin_res_id == dataList[i].youtubeInfo?.origin_res_id) {
                    return i
                }
            }
        }
        return -1
    }

    override fun getCount() = dataList.size
    /**
     * For page 0, the cached fragment is reused while it is still reachable. It receives this item
     * under key_data_obj only when pendingData is null or empty. A request for any other page
     * clears the cache, so from then on page 0 is built normally.
     */
    override fun getItem(i: Int): Fragment {
        val item = dataList[i]
        var fragment: Fragment? = null

        cachedFragment?.get()?.let { cache ->
            fragment = when (i) {
                0 -> {
                    cache.also {
                        if (this.pendingData.isNullOrEmpty()) {
                            it.arguments?.putParcelable("key_data_obj", item)
                        }
                    }
                }

                else -> {
                    cachedFragment?.clear()
                    null
                }
            }
        }

        if (fragment == null) {
            fragment = if (ShareResourceUtils.isSpecialResource(item)) {
                ShortsFillAdItemFragment().also { f ->
                    f.attachedPos = i
                }
            } else {
                ShareResourceFeedSortViewPagerItemFragment.create(
                    item,
                    i,
                    autoPlayEnabled,
                    activity
                )
            }
        }
        // Every path has set fragment by this point, so the non-null assertion holds.
        return fragment!!
    }

    fun getDataList(): List<ShareResourceDataItem> {
        return dataList
    }

    /**
     * True only for the exact second-to-last index, for example 8 when there are 10 items. A jump
     * past that index never reports true. With a single item it checks against -1, so it is never
     * true.
     */
    fun isNearEnd(position: Int) = position == dataList.size - 2

    /**
     * Every object reports POSITION_NONE, so any data change rebuilds all pages and refills the
     * position maps from instantiateItem.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position)
        if (fragment is ShareResourceFeedSortViewPagerItemFragment) {
            // Replacing the entry keeps the map pointing at the newest fragment for this position.
            // A fragment created for the selected page is resumed at once instead of waiting for
            // onPageChanged.
            if (effectFragments.containsKey(position)) {
                effectFragments.remove(position)
            }
            effectFragments[position] = fragment
            if (position == currentPosition) {
                fragment.superOnResume()
            }
        } else if (fragment is ShortsFillAdItemFragment) {
            if (adFragments.containsKey(position)) {
                adFragments.remove(position)
            }
            adFragments[position] = fragment
        }
        return fragment
    }

    fun resumeCurrentFragment() {
        // Both the map key and the fragment's own getAttchPos() must equal currentPosition before
        // resuming.
        for ((position, fragment) in effectFragments) {
            if (fragment.getAttchPos() == currentPosition) {
                if (position == currentPosition) {
                    fragment.superOnResume()
                    break
                }
            }
        }
    }

    fun pauseCurrentFragment() {
        // Mirrors resumeCurrentFragment: the fragment is paused only when both its map key and its
        // own attach position equal currentPosition, and the loop stops after the first match.
        for ((position, fragment) in effectFragments) {
            if (position == currentPosition) {
                if (fragment.getAttchPos() == currentPosition) {
                    fragment.superOnPause()
                    break
                }
            }
        }
    }

    fun reportCurrentPlayRecord() {
        // Does nothing when no player fragment is stored at currentPosition, for example when the
        // current page is an ad item.
        effectFragments[currentPosition]?.reportPlayRecord()
    }

    fun setAutoPlayEnabled(enabled: Boolean) {
        // Read only when getItem creates a new player fragment, so pages that already exist keep
        // their earlier setting.
        this.autoPlayEnabled = enabled
    }

    fun updateData(list: List<ShareResourceDataItem>, isNotify: Boolean = true) {
        // A notifying call drops the cached fragment, so page 0 is built from the new list rather
        // than reused.
        if (isNotify) {
            this.cachedFragment?.clear();
        }
        dataList.clear()
        var targetIndex = 0
        pendingInfo?.let { item ->
            targetIndex = indexOfOriginResId(item)
            if (targetIndex == -1) {
                dataList.add(item)
                targetIndex = 0
            }
        }
        dataList.addAll(list)
        notifyDataSetChanged()

        if (effectFragments.isNotEmpty()) {
            // Resumes whichever fragment the map holds at targetIndex. If no fragment is stored
            // there, nothing resumes.
            effectFragments[targetIndex]?.superOnResume()
        }

        // Both pending values are consumed by this call, whichever branch ran above.
        pendingInfo = null
        pendingData?.also {
            it.clear()
            pendingData = null
        }
    }

    /**
     * With a non-empty list, the item is inserted at position and playback moves to it. The
     * fragment stored at position is paused, the list shifts, and after notifying, the fragment
     * stored at position is resumed from playCursor. With an empty list, the item is only kept for
     * the next updateData. A position outside 0 to the list size makes add throw.
     */
    fun insertData(
        info: ShareResourceDataItem,
        position: Int,
        playCursor: Long?,
    ) {
        pendingInfo = info
        if (dataList.isNotEmpty()) {
            pendingInfo?.also { item ->
                effectFragments[position]?.superOnPause()
                dataList.add(position, item)
                notifyDataSetChanged()
                effectFragments[position]?.superOnResume(playCursor)
                pendingInfo = null
            }
        }
    }

    // Pauses the page being left, then resumes the newly selected one.
    fun onPageChanged(position: Int) {
        // If currentPosition is out of range, nothing is paused. Nothing is
        // paused when position equals the current one.
        dataList.getOrNull(currentPosition)?.also { item ->
            val isSpecialResource = ShareResourceUtils.isSpecialResource(item)

            val adFragment = adFragments[currentPosition]
            val fragment = effectFragments[currentPosition]

            // The item type at currentPosition decides which map is used. An ad fragment is told
            // it lost selection, and a player fragment is paused with the flag true. Either call
            // happens only when the fragment's own attached position agrees with its key.
            if (currentPosition != position && isSpecialResource && adFragment != null) {
                if (adFragment.attachedPos == currentPosition) {
                    adFragment.onPageSelected(false)
                }
            } else if (currentPosition != position && !isSpecialResource
                && fragment != null
            ) {
                if (fragment.getAttchPos() == currentPosition) {
                    fragment.superOnPause(true)
                }
            }
        }

        // An out-of-range target returns early, leaving currentPosition unchanged.
        dataList.getOrNull(position)?.also { item ->
            val isSpecialResource = ShareResourceUtils.isSpecialResource(item)
            val adFragment = adFragments[position]
            val fragment = effectFragments[position]

            // The target gets the matching call: onPageSelected(true) for an ad item, or a resume
            // flagged as a slide for a player item. If no fragment is stored for the target, the
            // call is skipped but currentPosition still moves.
            if (isSpecialResource && adFragment != null) {
                if (adFragment.attachedPos == position) {
                    adFragment.onPageSelected(true)
                }
            } else if (!isSpecialResource && fragment != null) {
                if (fragment.getAttchPos() == position) {
                    fragment.superOnResume(isTriggerByShortSlide = true)
                }
            }
        } ?: return
        currentPosition = position
    }

    fun release() {

    }
}
