/*
 * Hosts a recommendation page and a play-list page in a ViewPager2 tied to a TabLayout, where each
 * tab shows its title and reports a click event. Pages and their positions must be registered
 * through addTabFragment and the position fields before the view is created, because the adapter
 * built in onViewCreated reads those lists. After the view exists, page changes toggle the refresh
 * icon and report events. The public methods forward to the two child fragments and do nothing
 * while those are unset. onViewCreateListener tells the owner when the view is ready for calls
 * that use requireView.
 */
package com.cyviren.compass.ui.preview.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.google.android.material.tabs.TabLayoutMediator
import com.torsavio.united.widget.setGone
import com.torsavio.united.widget.setVisible
import com.cyviren.compass.statistics.reportActionEvent
import com.cyviren.compass.statistics.reportEvent
import com.cyviren.compass.ui.preview.video.list.VideoPlayListFragment
import com.cyviren.compass.ui.preview.video.recommend.VideoRecommendFragment
import com.cyviren.compass.ui.widget.BaseFragment

class VideoSelectFragment : BaseFragment() {
    /**
     * Parallel to tabTitleList, so index i of both lists describes tab i.
     */
    private val tabFragmentList = ArrayList<Fragment>()
    private val tabTitleList = ArrayList<Int>()
    /**
     * Kept so that onDestroyView can detach it. A new mediator is built on each onViewCreated.
     */
    private var tabLayoutMediator: TabLayoutMediator? = null

    // 视频页ui分成两部分，推荐列表和播放列表，这两部分使用tab切换实现
    // 这里存储两个页面的index，便于tab切换的时候区分不同页面切换特殊逻辑
    internal var recommendPosition = -1
    /**
     * -1 means that tab was never registered, and showRecommendTab and showVideoListTab then do
     * nothing.
     */
    internal var videoListTabPosition = -1

    /**
     * Typed references to the same child pages held in tabFragmentList, so calls can be forwarded.
     * While unset, every forwarding method is a no-op.
     */
    private var videoListFragment: VideoPlayListFragment? = null
    private var recommendFragment: VideoRecommendFragment? = null

    /**
     * Reads null and drops writes until a play-list fragment is set.
     */
    var videoListSelectItem: CloudFile?
        get() = videoListFragment?.getVideoListSelectItem()
        set(value) {
            videoListFragment?.setVideoListSelectItem(value)
        }

    /**
     * The page-change callback reads this to decide whether the refresh icon may show when the
     * recommendation page is selected.
     */
    private var curCloudFile: CloudFile? = null
    /**
     * Invoked only as the last step of onViewCreated, after the pager, tabs and listeners are in
     * place.
     */
    var onViewCreateListener: OnFragmentViewListener? = null

    /**
     * requireView throws if called before the view exists, so callers should wait for
     * onViewCreateListener. The refresh icon shows only for a non-null file that is not a transfer
     * file.
     */
    fun getRecommendVideoList(cloudFile: CloudFile?, videoName: String? = null) {
        this.curCloudFile = cloudFile
        requireView().findViewById<ImageView>(R.id.ivRefresh)?.setVisible(cloudFile != null && !cloudFile.isTransferFile())
        recommendFragment?.getRecommendVideoList(cloudFile, videoName)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.video_player_select_view, null, false)
    }

    /**
     * Unlinks the TabLayout from the pager of the view being torn down.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        this.tabLayoutMediator?.detach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without an attached activity, no adapter or tabs are set up, but the listeners below are
        // still registered.
        activity?.let {
            val adapter = TabPagerAdapter()
            requireView().findViewById<ViewPager2>(R.id.viewPager).adapter = adapter
            // Swiping is off, so pages change only through tab clicks or showRecommendTab and
            // showVideoListTab.
            requireView().findViewById<ViewPager2>(R.id.viewPager).isUserInputEnabled = false
            // autoRefresh is true, so tabs are rebuilt if the adapter's data changes. smoothScroll
            // is false, so tab selection jumps without animation.
            tabLayoutMediator = TabLayoutMediator(
                requireView().findViewById(R.id.tabLayout),
                requireView().findViewById(R.id.viewPager),
                true,
                false
            ) { tab, position ->
                tab.text = getString(tabTitleList[position])
                // A position that matches neither stored index reports nothing.
                tab.view.setOnClickListener {
                    when (position) {
                        recommendPosition -> {
                            reportEvent("player_recommand_tab_click_portrait_style")
                        }
                        videoListTabPosition -> {
                            reportEvent("player_list_tab_click_portrait_style")
                        }
                    }
                }
            }
            tabLayoutMediator?.attach()
        }
        // Uses the same refresh-icon rule as getRecommendVideoList, based on curCloudFile. Every
        // page other than the recommendation page hides the icon.
        requireView().findViewById<ViewPager2>(R.id.viewPager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                when (position) {
                    recommendPosition -> {
                        requireView().findViewById<ImageView>(R.id.ivRefresh).setVisible(
                            curCloudFile != null && !curCloudFile!!.isTransferFile())
                        reportEvent("player_recommand_list_show_portrait_style")
                    }
                    else -> requireView().findViewById<ImageView>(R.id.ivRefresh).setGone()
                }
            }
        })

        requireView().findViewById<ImageView>(R.id.ivRefresh).setOnClickListener {
            refreshRecommendVideoList()
            reportActionEvent("player_recommand_list_refresh_click_portrait_style")
        }
        onViewCreateListener?.onFragmentVisible()
    }

    private fun refreshRecommendVideoList() {
        recommendFragment?.refreshRecommendVideoList()
    }

    /**
     * Must run before onViewCreated, because the adapter sizes itself from this list. The title is
     * a string resource id that the mediator resolves with getString.
     */
    fun addTabFragment(fragment: Fragment, tabTitleResId: Int) {
        tabFragmentList.add(fragment)
        tabTitleList.add(tabTitleResId)
    }

    /**
     * Returns false when no recommendation fragment is set.
     */
    fun selectNextRecommendItem(): Boolean {
        return recommendFragment?.selectNextRecommendItem() ?: false
    }

    fun setVideoListData(
        videoList: List<CloudFile>?,
        selectItem: CloudFile?,
        defaultPosition: Int = 0,
    ) {
        videoListFragment?.setVideoList(videoList, selectItem, defaultPosition)
    }

    fun setVideoListFragment(videoListFragment: VideoPlayListFragment) {
        this.videoListFragment = videoListFragment
    }

    fun setVideoRecommendFragment(recommendFragment: VideoRecommendFragment) {
        this.recommendFragment = recommendFragment
    }

    /**
     * Jumps without animation and needs a created view.
     */
    fun showRecommendTab() {
        if (this.recommendPosition != -1) {
            requireView().findViewById<ViewPager2>(R.id.viewPager)
                ?.setCurrentItem(this.recommendPosition, false)
        }
    }

    fun showVideoListTab() {
        if (this.videoListTabPosition != -1) {
            requireView().findViewById<ViewPager2>(R.id.viewPager)
                ?.setCurrentItem(this.videoListTabPosition, false)
        }
    }

    /**
     * Inner class so it reads the outer fragment's list. It can only be built once the view
     * exists, because it uses viewLifecycleOwner. createFragment hands out the stored instances
     * rather than creating new ones.
     */
    inner class TabPagerAdapter : FragmentStateAdapter(childFragmentManager, viewLifecycleOwner.lifecycle) {
        override fun getItemCount(): Int {
            return tabFragmentList.size
        }

        override fun createFragment(position: Int): Fragment {
            return tabFragmentList[position]
        }
    }
}
