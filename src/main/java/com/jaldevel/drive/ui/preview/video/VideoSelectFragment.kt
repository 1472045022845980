/*
 * Hosts a tab pager for the video player with swiping turned off. Callers must register each child
 * fragment and its title through addTabFragment, and set the recommend and list fragments, before
 * the view is created, because onViewCreated builds the adapter and tab titles from those lists.
 * Callers also set recommendPosition and videoListTabPosition so that tab clicks and page changes
 * can be matched to the right tab. Data calls are passed on to the stored recommend and list
 * fragments, and they do nothing when those fragments are unset.
 */
package com.jaldevel.drive.ui.preview.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.jaldevel.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.preview.video.list.VideoPlayListFragment
import com.jaldevel.drive.ui.preview.video.recommend.VideoRecommendFragment
import com.jaldevel.drive.ui.widget.BaseFragment
import com.google.android.material.tabs.TabLayoutMediator
import com.torsavio.united.widget.hideView
import com.torsavio.united.widget.setVisibleState

class VideoSelectFragment : BaseFragment() {

    /**
     * Index i here and in tabTitleList both describe tab i, so addTabFragment appends to the two
     * lists together.
     */
    private val tabFragmentList = ArrayList<Fragment>()

    private val tabTitleList = ArrayList<Int>()

    private var recommendFragment: VideoRecommendFragment? = null

    private var videoListFragment: VideoPlayListFragment? = null

    private var curCloudFile: CloudFile? = null

    var onViewCreateListener: OnFragmentViewListener? = null

    private var tabLayoutMediator: TabLayoutMediator? = null

    /**
     * Holds -1 until a caller sets the pager index of the recommend tab, and that index must match
     * the order in which tabs were added.
     */
    internal var recommendPosition: Int = -1

    internal var videoListTabPosition: Int = -1

    fun addTabFragment(fragment: Fragment, tabTitleResId: Int) {
        tabFragmentList.add(fragment)
        tabTitleList.add(tabTitleResId)
    }

    fun setVideoRecommendFragment(recommendFragment: VideoRecommendFragment) {
        this.recommendFragment = recommendFragment
    }

    fun setVideoListFragment(videoListFragment: VideoPlayListFragment) {
        this.videoListFragment = videoListFragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The null parent means layout params declared on the XML root are not applied.
        return inflater.inflate(R.layout.fragment_select_video_rotate, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity
        if (activity != null) {
            requireView().findViewById<ViewPager2>(R.id.view_pager).apply {
                adapter = TabPagerAdapter()
            }.setUserInputEnabled(false)
            // The arguments turn on auto refresh, so tabs are rebuilt when the adapter changes,
            // and turn off smooth scrolling, so a tab click jumps straight to its page.
            tabLayoutMediator = TabLayoutMediator(
                requireView().findViewById(R.id.tab_layout),
                requireView().findViewById(R.id.view_pager),
                true,
                false
            ) { tab, position ->
                tab.text = getString(tabTitleList[position])
                // Logs which tab was clicked by comparing its position with the stored indices,
                // and positions matching neither index log nothing.
                tab.view.setOnClickListener {
                    if (position == recommendPosition) {
                        StatisticsLogger.logEvent("player_recommand_tab_click_portrait_style")
                    } else if (position == videoListTabPosition) {
                        StatisticsLogger.logEvent("player_list_tab_click_portrait_style")
                    }
                }
            }.also { it.attach() }
        }
        // The refresh button shows only while the recommend tab is selected, and, as in
        // getRecommendVideoList, only for a non-null file that is not a transfer file.
        requireView().findViewById<ViewPager2>(R.id.view_pager).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {

            override fun onPageSelected(position: Int) {
                if (position == recommendPosition) {
                    // The refresh button is hidden for a null file and for transfer files
                    requireView().findViewById<ImageView>(R.id.refresh_recommend_fix_btn).setVisibleState(curCloudFile?.isTransferFile() == false)
                    StatisticsLogger.logEvent("player_recommand_list_show_portrait_style")
                } else {
                    requireView().findViewById<ImageView>(R.id.refresh_recommend_fix_btn).hideView()
                }
            }
        })
        requireView().findViewById<ImageView>(R.id.refresh_recommend_fix_btn).setOnClickListener {
            refreshRecommendVideoList()
            StatisticsLogger.logClick("player_recommand_list_refresh_click_portrait_style")
        }
        // Runs last so the listener finds the pager, the mediator and the refresh button already
        // set up.
        onViewCreateListener?.onViewCreated()
    }

    fun showRecommendTab() {
        if (recommendPosition != -1) {
            // requireView throws if this is called before the view exists or after it is
            // destroyed, and the switch happens without animation.
            requireView().findViewById<ViewPager2>(R.id.view_pager)?.setCurrentItem(recommendPosition, false)
        }
    }

    fun showVideoListTab() {
        if (videoListTabPosition != -1) {
            requireView().findViewById<ViewPager2>(R.id.view_pager)?.setCurrentItem(videoListTabPosition, false)
        }
    }

    fun getRecommendVideoList(cloudFile: CloudFile?, videoName: String? = null) {
        // Stores the file so a later onPageSelected on the recommend tab applies the same
        // visibility rule.
        curCloudFile = cloudFile
        requireView().findViewById<ImageView>(R.id.refresh_recommend_fix_btn)?.setVisibleState(cloudFile != null && !cloudFile.isTransferFile())
        recommendFragment?.getRecommendVideoList(cloudFile, videoName)
    }

    fun selectNextRecommendItem(): Boolean {
        // Returns false when no recommend fragment was set.
        return recommendFragment?.selectNextRecommendItem() ?: false
    }

    private fun refreshRecommendVideoList() {
        recommendFragment?.refreshRecommendVideoList()
    }

    fun setVideoListData(videoList: List<CloudFile>?, selectItem: CloudFile?, defaultPosition: Int = 0) {
        videoListFragment?.setVideoList(videoList, selectItem, defaultPosition)
    }

    fun setVideoListSelectItem(cloudFile: CloudFile?) {
        videoListFragment?.setVideoListSelectItem(cloudFile)
    }

    fun getVideoListSelectItem(): CloudFile? = videoListFragment?.getVideoListSelectItem()

    override fun onDestroyView() {
        super.onDestroyView()
        // Unhooks the mediator from the destroyed views, and onViewCreated creates a new one next
        // time.
        tabLayoutMediator?.detach()
    }

    /**
     * Reads viewLifecycleOwner when constructed, so it can only be built once the view exists, as
     * onViewCreated does.
     */
    inner class TabPagerAdapter : FragmentStateAdapter(childFragmentManager, viewLifecycleOwner.lifecycle) {

        override fun getItemCount(): Int {
            return tabFragmentList.size
        }

        override fun createFragment(position: Int): Fragment {
            // Returns the stored instance instead of a new one, so the pager receives the
            // fragments the caller registered.
            return tabFragmentList[position]
        }
    }
}
