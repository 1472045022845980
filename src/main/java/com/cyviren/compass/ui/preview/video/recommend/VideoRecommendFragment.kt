/*
 * Shows recommended videos for the previewed cloud file and passes the user's choice on to the
 * host. The host calls getRecommendVideoList with a file. The fragment stores that file, clears
 * the list, shows a loading animation and asks VideoRecommendViewModel to load. Observers on
 * pagedVideosLiveData and requestFailedLiveData then switch between the list, an empty message and
 * a retry message. Item selections pass through ItemChangeListenerWrapper, which has the view
 * model fetch a serial's episodes when they are missing, and which reports each forwarded
 * selection.
 */
package com.cyviren.compass.ui.preview.video.recommend

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.account.Account
import com.cyviren.compass.extension.findViewModel
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.lottie.DynamicHostLottieView
import com.cyviren.compass.ui.preview.video.OnFragmentViewListener
import com.cyviren.compass.ui.preview.video.OnVideoSelectChangeListener
import com.cyviren.compass.ui.preview.video.recommend.adapter.RecommendVideoAdapter
import com.cyviren.compass.ui.preview.video.recommend.response.RecommendVideoItem
import com.cyviren.compass.ui.preview.video.recommend.response.isSerialVideo
import com.cyviren.compass.ui.preview.video.recommend.viewmodel.VideoRecommendViewModel
import com.cyviren.compass.ui.widget.BaseFragment

class VideoRecommendFragment() : BaseFragment() {

    /**
     * Every use goes through a safe call, so a null result silently skips loading, retry and
     * serial lookups.
     */
    private val viewModel by lazy {
        findViewModel<VideoRecommendViewModel>(VideoRecommendViewModel::class.java)
    }
    /**
     * The adapter is built lazily, after the wrapper below exists, and it reports selections into
     * that wrapper instead of to the host listener.
     */
    private val adapter by lazy {
        RecommendVideoAdapter(context = context, onItemChangeListenerWrapper)
    }
    private val onItemChangeListenerWrapper = ItemChangeListenerWrapper()

    /**
     * Set and cleared with attach and detach so that refreshRecommendVideoList can ignore calls
     * while detached.
     */
    private var isAttached = false
    /**
     * Holds the last file that getRecommendVideoList accepted. It is used to skip repeat requests,
     * to retry, and to choose the empty-state text.
     */
    private var cloudFile: CloudFile? = null
    private var viewListener: OnFragmentViewListener? = null
    private var onItemChangeListener: OnVideoSelectChangeListener? = null

    /**
     * Host callbacks are set only through this constructor, so an instance made with the
     * no-argument constructor drops visibility and selection notifications.
     */
    constructor(
        viewListener: OnFragmentViewListener,
        onItemChangeListener: OnVideoSelectChangeListener
    ) : this() {
        this.viewListener = viewListener
        this.onItemChangeListener = onItemChangeListener
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        isAttached = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.video_recomment_fragment, null, false)
    }

    override fun onDetach() {
        super.onDetach()
        isAttached = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.rvRecommend).apply {
            layoutManager = LinearLayoutManager(this@VideoRecommendFragment.context)
            adapter = this@VideoRecommendFragment.adapter
        }
        // A null or empty list shows the empty state. Otherwise the list replaces the adapter
        // contents, scrolls back to the top and hides the loading animation.
        viewModel?.pagedVideosLiveData?.observe(viewLifecycleOwner) { items ->
            if (items.isNullOrEmpty()) {
                showEmpty()
            } else {
                adapter.setItems(items)
                requireView().findViewById<RecyclerView>(R.id.rvRecommend).scrollToPosition(0)
                ViewUtils.hide(requireView().findViewById<DynamicHostLottieView>(R.id.ivLoading))
            }
        }
        requireView().findViewById<TextView>(R.id.tvLoadError).setOnClickListener {
            // Retry only after a failed request
            if (viewModel?.requestFailedLiveData?.value == true) {
                // Retry keeps the same cloudFile, so isForceRefresh is needed to get past the
                // same-file check.
                getRecommendVideoList(cloudFile, cloudFile?.fileName, true)
            }
        }
        // Only a true value shows the error state; false leaves the screen as it is.
        viewModel?.requestFailedLiveData?.observe(viewLifecycleOwner) { failed -> if (failed) showError() }
        viewListener?.onFragmentVisible()
    }

    fun getRecommendVideoList(
        cloudFile: CloudFile?,
        videoName: String? = null,
        isForceRefresh: Boolean = false,
    ) {
        if (this.cloudFile == cloudFile && !isForceRefresh) return
        // Without a view nothing is stored or shown; the host asks again once the view exists.
        if (view == null) return
        this.cloudFile = cloudFile
        // showEmpty reads this.cloudFile to pick its message, so the file must be stored before
        // this check. A null or non-transfer file therefore gets the offline-list hint.
        if (cloudFile == null || !cloudFile.isTransferFile()) {
            showEmpty()
            return
        }
        adapter.clearItems()
        showLoading()
        // The query is videoName if given, otherwise the file's name, otherwise an empty string.
        viewModel?.loadRecommendVideoList(videoName ?: cloudFile.fileName ?: "")
    }

    /**
     * Repeats the view model's last request behind the loading animation, without clearing the
     * current list first.
     */
    fun refreshRecommendVideoList() {
        if (!isAttached) return
        showLoading()
        viewModel?.refreshVideoList()
    }

    fun selectNextRecommendItem(): Boolean {
        return adapter.selectNext()
    }

    private fun showEmpty() {
        adapter.clearItems()
        requireView().findViewById<DynamicHostLottieView>(R.id.ivLoading)?.let {
            ViewUtils.hide(it)
        }
        requireView().findViewById<TextView>(R.id.tvLoadError)?.let {
            // With no file or a non-transfer file the offline-list text is shown. A transfer file
            // that got no results shows the no-recommendation tip.
            if (cloudFile == null || !cloudFile!!.isTransferFile()) {
                it.setText(R.string.video_recommend_fragment_see_offline_list)
            } else {
                it.setText(R.string.video_no_recom_tip)
            }
            ViewUtils.show(it)
        }
    }

    private fun showError() {
        adapter.clearItems()
        requireView().findViewById<DynamicHostLottieView>(R.id.ivLoading)?.let {
            ViewUtils.hide(it)
        }
        requireView().findViewById<TextView>(R.id.tvLoadError)?.let {
            it.setText(R.string.video_offical_list_tip)
            ViewUtils.show(it)
        }
    }

    private fun showLoading() {
        requireView().findViewById<TextView>(R.id.tvLoadError)?.let {
            ViewUtils.hide(it)
        }
        requireView().findViewById<DynamicHostLottieView>(R.id.ivLoading)?.let {
            ViewUtils.show(it)
        }
    }

    inner class ItemChangeListenerWrapper : OnVideoSelectChangeListener {

        override fun onVideoSelectChanged(
            index: Int,
            videoItem: RecommendVideoItem,
            autoPlay: Boolean,
        ) {
            // Without a host listener nothing is forwarded and no statistics are reported.
            val listener = onItemChangeListener ?: return
            if (videoItem.isSerialVideo()) {
                val serialVideoList = videoItem.serialList
                if (serialVideoList.isNullOrEmpty()) {
                    // For a serial with no episodes, the view model loads them and receives the
                    // host listener, so the notification for this path comes from there.
                    viewModel?.loadSerialList(index, videoItem, autoPlay, listener)
                } else {
                    listener.onVideoSelectChanged(index, videoItem, autoPlay)
                }
            } else {
                listener.onVideoSelectChanged(index, videoItem, autoPlay)
            }
            // Reported for every selection reaching this point, including serials whose episodes
            // are still loading.
            StatisticsReporter.report(
                "player_recommand_resource_selected_portrait_style",
                Account.instance.displayName,
                videoItem.resourceInfo.id.toString()
            )
        }

        override fun onFileSelectChanged(index: Int, file: CloudFile) {
        }

    }

}
