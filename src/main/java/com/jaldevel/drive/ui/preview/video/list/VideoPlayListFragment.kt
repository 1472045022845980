/*
 * Shows a vertical list of cloud video files whose rows come from VideoPlayListAdapter, which
 * reports picks to the select listener. The host learns through viewListener when the view exists.
 * setVideoList does nothing before that point, so the host should fill the list after that
 * callback. Selection calls update the adapter and scroll the list to the chosen file.
 */
package com.jaldevel.drive.ui.preview.video.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaldevel.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.ui.preview.video.OnFragmentViewListener
import com.jaldevel.drive.ui.preview.video.OnVideoSelectChangeListener
import com.jaldevel.drive.ui.widget.BaseFragment

/**
 * 视频列表FRAGMENT
 */
class VideoPlayListFragment(
    private val viewListener: OnFragmentViewListener? = null,
    private val videoSelectListener: OnVideoSelectChangeListener? = null
) : BaseFragment() {

    private val videoListAdapter: VideoPlayListAdapter by lazy {
        VideoPlayListAdapter(videoSelectListener)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With no parent passed, the layout's root layout params are not applied; the fragment
        // manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_video_play_list, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        with(requireView().findViewById<RecyclerView>(R.id.video_items)) {
            layoutManager = LinearLayoutManager(this@VideoPlayListFragment.context)
            adapter = videoListAdapter
        }
        super.onViewCreated(view, savedInstanceState)
        // The host is told last, after the RecyclerView has its layout manager and adapter, so a
        // setVideoList call made from the callback can reach them.
        viewListener?.onViewCreated()
    }

    /**
     * Before the view exists the list is not kept, so a call made then is lost. defaultPosition is
     * the row to scroll to, 0 being the top.
     */
    fun setVideoList(videoList: List<CloudFile>?, selectItem: CloudFile?, defaultPosition: Int = 0) {
        if (!isViewCreated) {
            return
        }
        videoListAdapter.updateList(videoList, selectItem)

        with(requireView().findViewById<RecyclerView>(R.id.video_items)) {
            scrollToPosition(defaultPosition)
        }
    }

    fun setVideoListSelectItem(cloudFile: CloudFile?) {
        // The adapter's selection is set even without a view. Only the scroll below depends on the
        // view.
        videoListAdapter.setSelectedItem(cloudFile)
        videoListAdapter.getPositionOf(cloudFile).let { position ->
            if (position == -1 || !isViewCreated) {
                return
            }
            with(requireView().findViewById<RecyclerView>(R.id.video_items)) {
                scrollToPosition(position)
            }
        }
    }

    fun getVideoListSelectItem(): CloudFile? {
        return videoListAdapter.getSelectedItem()
    }
}
