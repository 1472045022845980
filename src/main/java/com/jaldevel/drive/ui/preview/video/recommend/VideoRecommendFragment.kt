/*
 * Shows videos recommended for the cloud file the host passes to getRecommendVideoList. That call
 * stores the file, clears the list, shows a loading animation and asks RecommendViewModel to load.
 * The view model's recommendList and hasError LiveData then decide between the filled list, the
 * empty message and the error message. The refresh_cta text serves both as that message and as a
 * retry button. Row selections go through ItemChangeWrapper to onItemChangeListener.
 */
package com.jaldevel.drive.ui.preview.video.recommend

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaldevel.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.extension.viewModelOf
import com.jaldevel.drive.ui.lottie.DynamicHostLottieView
import com.jaldevel.drive.ui.preview.video.OnFragmentViewListener
import com.jaldevel.drive.ui.preview.video.OnVideoSelectChangeListener
import com.jaldevel.drive.ui.preview.video.recommend.RecommendVideoAdapter
import com.jaldevel.drive.ui.preview.video.recommend.viewmodel.RecommendViewModel
import com.jaldevel.drive.ui.widget.BaseFragment
import com.torsavio.united.widget.ViewVisibilityUtils

/**
 * 推荐 Fragment
 */
class VideoRecommendFragment : BaseFragment {
    /**
     * While detached, refreshRecommendVideoList does nothing.
     */
    private var isAttached: Boolean = false
    /**
     * Built on first use, which is in onViewCreated or in ItemChangeWrapper when a series needs
     * loading.
     */
    internal val viewModel by lazy { viewModelOf(this, RecommendViewModel::class.java) }

    private val adapter: RecommendVideoAdapter by lazy {
        // Because this is lazy, the wrapper declared below is already set when the adapter is
        // first built. An eager initializer here would read it before assignment.
        RecommendVideoAdapter(context, onItemChangeListenerWrapper)
    }
    internal val onItemChangeListenerWrapper = ItemChangeWrapper(this)
    private var cloudFile: CloudFile? = null
    private var viewListener: OnFragmentViewListener? = null

    /**
     * Stays null with the no-argument constructor, and in that case selections are neither
     * forwarded nor logged.
     */
    internal var onItemChangeListener: OnVideoSelectChangeListener? = null

    /**
     * The fragment manager uses this constructor when it recreates the fragment, so both listeners
     * are then null.
     */
    constructor() : super()

    constructor(viewListener: OnFragmentViewListener, onItemChangeListener: OnVideoSelectChangeListener) : super() {
        this.viewListener = viewListener
        this.onItemChangeListener = onItemChangeListener
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        isAttached = true
    }

    override fun onDetach() {
        super.onDetach()
        isAttached = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_video_recommend_list, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(requireView().findViewById<RecyclerView>(R.id.recommend_video_items)) {
            layoutManager = LinearLayoutManager(this@VideoRecommendFragment.context)
            adapter = this@VideoRecommendFragment.adapter
        }
        // A null or empty result shows the empty message. Otherwise the rows are replaced, the
        // list returns to the top and the loading animation is hidden.
        viewModel?.recommendList?.observe(viewLifecycleOwner) { list ->
            if (list.isNullOrEmpty()) {
                showEmpty()
            } else {
                adapter.setData(list)
                requireView().findViewById<RecyclerView>(R.id.recommend_video_items).scrollToPosition(0)

                val lottieView = requireView().findViewById<DynamicHostLottieView>(R.id.dynamic_lottie)
                ViewVisibilityUtils.hide(lottieView)
            }
        }
        requireView().findViewById<TextView>(R.id.refresh_cta).setOnClickListener {
            // A tap retries only while the last load failed. In the empty state the tap does
            // nothing.
            val hasError = viewModel?.hasError?.value == true
            if (hasError) {
                // isForceRefresh skips the same-file check, so the stored file is reloaded.
                getRecommendVideoList(cloudFile, cloudFile?.fileName, true)
            }
        }
        viewModel?.hasError?.observe(viewLifecycleOwner) { hasError ->
            if (hasError) {
                showError()
            }
        }
        viewListener?.onViewCreated()
    }

    fun selectNextRecommendItem(): Boolean {
        return adapter.selectNextItem()
    }

    /**
     * For example, passing the same file twice returns early the second time unless isForceRefresh
     * is true. The file is stored only once a view exists, so a call made earlier does not block a
     * later one with that file. A file that is not a transfer file gets the empty state instead of
     * a load. videoName falls back to the file's own name.
     */
    fun getRecommendVideoList(cloudFile: CloudFile?, videoName: String? = null, isForceRefresh: Boolean = false) {
        if (this.cloudFile == cloudFile && !isForceRefresh) {
            return
        }
        // Without a view nothing is stored or shown; the host asks again once the view exists.
        if (view == null) {
            return
        }
        this.cloudFile = cloudFile

        if (cloudFile == null || !cloudFile.isTransferFile) {
            showEmpty()
            return
        }

        adapter.clear()
        showLoading()
        viewModel?.loadRecommendVideos(videoName ?: cloudFile.fileName.orEmpty())
    }

    fun refreshRecommendVideoList() {
        if (!isAttached) {
            return
        }
        // Shows loading again and asks the view model to reload without changing the stored file.
        showLoading()
        viewModel?.refreshRecommendVideoList()
    }

    private fun showLoading() {
        requireView().findViewById<TextView>(R.id.refresh_cta)?.let {
            ViewVisibilityUtils.hide(it)
        }

        requireView().findViewById<DynamicHostLottieView>(R.id.dynamic_lottie)?.let {
            ViewVisibilityUtils.show(it)
        }
    }

    private fun showError() {
        // Old rows are cleared so they do not stay visible beside the failure text.
        adapter.clear()
        requireView().findViewById<DynamicHostLottieView>(R.id.dynamic_lottie)?.let {
            ViewVisibilityUtils.hide(it)
        }

        requireView().findViewById<TextView>(R.id.refresh_cta)?.let { textView ->
            textView.setText(R.string.data_failure_try_later)
            ViewVisibilityUtils.show(textView)
        }
    }

    private fun showEmpty() {
        adapter.clear()
        requireView().findViewById<DynamicHostLottieView>(R.id.dynamic_lottie)?.let {
            ViewVisibilityUtils.hide(it)
        }

        requireView().findViewById<TextView>(R.id.refresh_cta)?.let { textView ->
            if (cloudFile != null && cloudFile?.isTransferFile == true) {
                textView.setText(R.string.recommend_empty)
            } else {
                textView.setText(R.string.player_error_not_generate_m3u8)
            }
            ViewVisibilityUtils.show(textView)
        }
    }
}
