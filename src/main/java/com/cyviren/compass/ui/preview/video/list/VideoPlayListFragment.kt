/*
 * Shows a vertical list of cloud video files and passes the user's choice out through the
 * selection listener given to its adapter. The adapter is created lazily and attached once the
 * view exists. setVideoList works only when a view exists. Selection changes always update the
 * adapter but scroll only when a view is present. After setup the view listener hears that the
 * fragment is visible, so callers can wait for that before filling the list.
 */
package com.cyviren.compass.ui.preview.video.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.cyviren.compass.ui.preview.video.OnFragmentViewListener
import com.cyviren.compass.ui.preview.video.OnVideoSelectChangeListener
import com.cyviren.compass.ui.widget.BaseFragment
import kotlinx.android.synthetic.main.video_player_list_fragment.*

/**
 * describe:视频播放列表
 */

class VideoPlayListFragment(
    private val viewListener: OnFragmentViewListener? = null,
    private val videoSelectListener: OnVideoSelectChangeListener? = null
) : BaseFragment() {

    private val videoListAdapter by lazy {
        VideoSelectAdapter(videoSelectListener)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With a null parent, layout params on the root of the XML are not applied.
        return inflater.inflate(R.layout.video_player_list_fragment, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        rv.layoutManager = LinearLayoutManager(this.context)
        rv.adapter = videoListAdapter
        super.onViewCreated(view, savedInstanceState)
        // Runs after the recycler is wired, so a caller that reacts with setVideoList finds the
        // view and adapter ready.
        viewListener?.onFragmentVisible()
    }

    fun setVideoList(videoList: List<CloudFile>?, selectItem: CloudFile?, defaultPosition: Int = 0) {
        // Without a view the call does nothing, and the list passed in is not stored for later.
        if (view != null) {
            videoListAdapter.setVideoList(videoList, selectItem)
            // defaultPosition is a row index and defaults to the first row.
            rv.scrollToPosition(defaultPosition)
        }
    }

    fun setVideoListSelectItem(cloudFile: CloudFile?) {
        videoListAdapter.setSelectedFile(cloudFile)
        val selectIndex = videoListAdapter.indexOf(cloudFile)
        // -1 means the file is null or not in the list. Then, or without a view, no scroll happens.
        if (selectIndex != -1 && view != null) {
            rv.scrollToPosition(selectIndex)
        }
    }

    fun getVideoListSelectItem(): CloudFile? {
        return videoListAdapter.getSelectedItem()
    }
}
