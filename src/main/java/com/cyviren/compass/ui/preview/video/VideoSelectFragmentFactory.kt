/*
 * Builds a VideoSelectFragment with the recommendation page as tab 0 and the play list as tab 1.
 * It also gives the fragment typed references to both pages so its forwarding calls reach them.
 */
@file:JvmName("VideoSelectFragmentFactory")

package com.cyviren.compass.ui.preview.video

import com.valnetec.drive.R
import com.cyviren.compass.ui.preview.video.list.VideoPlayListFragment
import com.cyviren.compass.ui.preview.video.recommend.VideoRecommendFragment

fun createVideoSelectFragment(recommendFragment: VideoRecommendFragment,
                              videoListFragment: VideoPlayListFragment) : VideoSelectFragment {
    val selectFragment = VideoSelectFragment()
    selectFragment.addTabFragment(recommendFragment, R.string.player_select_tab_recommend)
    selectFragment.addTabFragment(videoListFragment, R.string.player_select_tab_list)
    // These indices must match the order of the addTabFragment calls above; otherwise tab events
    // and the refresh icon would follow the wrong page.
    selectFragment.recommendPosition = 0
    selectFragment.videoListTabPosition = 1
    selectFragment.setVideoRecommendFragment(recommendFragment)
    selectFragment.setVideoListFragment(videoListFragment)
    return selectFragment
}
