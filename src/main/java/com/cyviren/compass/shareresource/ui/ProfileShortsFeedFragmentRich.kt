package com.cyviren.compass.shareresource.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.valnetec.drive.R
import com.torsavio.united.widget.beGone
import com.torsavio.united.widget.show
import com.torsavio.united.widget.smartrefresh.SmartRefreshLayout
import com.torsavio.united.widget.smartrefresh.impl.RefreshFooterWrapper
import com.torsavio.united.widget.smartrefresh.impl.RefreshHeaderWrapper
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.AppVisibilityListener
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.ui.adapter.ShareResourceFeedPagerAdapter
import com.cyviren.compass.shareresource.ui.view.VerticalViewPager
import com.cyviren.compass.shareresource.viewmodel.ProfileShortsFeedViewModel
import com.cyviren.compass.shareresource.viewmodel.SelectionState
import com.cyviren.compass.shareresource.viewmodel.ShareResourceListCache
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.lottie.DynamicHostLottieView
import com.cyviren.compass.ui.widget.EmptyView
import com.cyviren.compass.viewmodel.AppViewModelFactory

/**
 * The shorts of one user's profile, a page each in a vertical pager (ProfileShortsDetailActivity).
 * It opens on the tapped short (argument "", played from "KEY_PROGRESS"), over the list that the
 * profile grid left in ShareResourceListCache, or over the user's first page of shorts when nothing
 * is cached. Pulling up on the last page loads the next page of the user's shorts.
 */
class ProfileShortsFeedFragmentRich : BaseRichFragment() {

    private val videoResourcesViewModel: ProfileShortsFeedViewModel by lazy {
        val curApplication = activity?.application
        val baseApplication = (curApplication as? BaseApplication)
            ?: throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        ViewModelProvider(this, AppViewModelFactory.getInstance(baseApplication))[ProfileShortsFeedViewModel::class.java]
    }

    private var _sortVideoAdapter: ShareResourceFeedPagerAdapter? = null

    /** Whether the tapped short has been placed in the pager yet; done once, on the first list. */
    private var isResourceShown = false

    private val resourceItem: ShareResourceDataItem? by lazy {
        runCatching { arguments?.getParcelable<ShareResourceDataItem>("") }.getOrNull()
    }

    private val progress: Long
        get() = arguments?.getLong("KEY_PROGRESS", 0L) ?: 0L

    /** Built once the view pager exists; pages play as soon as they are selected. */
    private fun getSortVideoAdapter(): ShareResourceFeedPagerAdapter? {
        _sortVideoAdapter?.let { return it }
        val pager = view?.findViewById<VerticalViewPager>(R.id.view_pager) ?: return null
        return ShareResourceFeedPagerAdapter(childFragmentManager, pager, activity = activity).also {
            it.setAutoPlayEnabled(true)
            _sortVideoAdapter = it
        }
    }

    /** Reports the play record when the app goes to the background. */
    private val appVisibilityListener = AppVisibilityListener {
        if (!it) {
            getSortVideoAdapter()?.reportCurrentPlayRecord()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mLayoutView = inflater.inflate(R.layout.share_resource_feed_sort_fragment_rich, container, false)
        return mLayoutView
    }

    override fun getPageName(): String = "shorts_detail"

    override fun onLoad() {
        super.onLoad()
        initView()
        initLayoutManager()
        initData()
        initLoadData()
        ActivityLifecycleManager.addAppVisibilityListener(appVisibilityListener)
    }

    override fun onResume() {
        super.onResume()
        getSortVideoAdapter()?.resumeCurrentFragment()
    }

    override fun onPause() {
        super.onPause()
        getSortVideoAdapter()?.pauseCurrentFragment()
        getSortVideoAdapter()?.reportCurrentPlayRecord()
    }

    override fun onDestroy() {
        super.onDestroy()
        getSortVideoAdapter()?.release()
        ActivityLifecycleManager.removeAppVisibilityListener(appVisibilityListener)
    }

    private fun initView() {
        ViewCompat.setNestedScrollingEnabled(requireView().findViewById<VerticalViewPager>(R.id.view_pager), false)
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh)?.apply {
            // Only load-more: the list always starts from the short that was tapped.
            setEnableRefresh(false)
            setRefreshHeader(RefreshHeaderWrapper(getRefreshView()))
            setRefreshFooter(RefreshFooterWrapper(getRefreshView()))
            setOnLoadMoreListener {
                videoResourcesViewModel.requestPage(false)
                StatisticsReporter.reportEvent("share_resource_feed_refresh")
            }
        }
    }

    private fun getRefreshView(): View {
        return LayoutInflater.from(requireContext()).inflate(R.layout.loading_lottie, null).apply {
            findViewById<DynamicHostLottieView>(R.id.loading_lottie)?.playAnimation()
        }
    }

    private fun initLayoutManager() {
        val pager = requireView().findViewById<VerticalViewPager>(R.id.view_pager)
        pager.adapter = getSortVideoAdapter()
        // Keeps two pages on each side of the current one alive.
        pager.offscreenPageLimit = 2
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                getSortVideoAdapter()?.onPageChanged(position)
                pageChanger(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    private fun initData() {
        videoResourcesViewModel.getStateLiveData().observe(viewLifecycleOwner) { state ->
            if (state == SelectionState.Unselected) {
                requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh)?.finishLoadMore()
            }
        }
        // first is where the new shorts start in the list (0 when the list was replaced).
        videoResourcesViewModel.getListLiveData().observe(viewLifecycleOwner) {
            val adapter = getSortVideoAdapter() ?: return@observe
            val pager = requireView().findViewById<VerticalViewPager>(R.id.view_pager)
            requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh)?.finishLoadMore()
            if (it.first > 0 && adapter.count == it.first) {
                adapter.appendData(it.second.subList(it.first, it.second.size))
            } else if (it.second.isNotEmpty() || !isResourceShown) {
                adapter.updateData(it.second)
            }
            if (!isResourceShown) {
                isResourceShown = true
                showResource(adapter, pager)
            }
            if (adapter.count > 0) {
                requireView().findViewById<EmptyView>(R.id.empty_view).beGone()
                pager.show()
            }
            pager.setCanSwipe(adapter.count > 1)
            pageChanger(pager.currentItem)
        }
    }

    /**
     * Scrolls to the tapped short when the list holds it; otherwise puts it on the current page and
     * plays it from the given progress.
     */
    private fun showResource(adapter: ShareResourceFeedPagerAdapter, pager: VerticalViewPager) {
        val item = resourceItem ?: return
        val index = adapter.indexOfOriginResId(item)
        if (index >= 0 && item.youtubeInfo != null) {
            pager.setCurrentItem(index, false)
            adapter.onPageChanged(index)
        } else if (adapter.count > 0) {
            adapter.insertData(item, pager.currentItem, progress)
        } else {
            // An empty list: the short alone, put first by the next update.
            adapter.insertData(item, 0, progress)
            adapter.updateData(emptyList())
        }
    }

    private fun initLoadData() {
        videoResourcesViewModel.setCurrentItem(resourceItem)
        videoResourcesViewModel.loadUserData(resourceItem?.shareInfo?.uk?.toString())
        val cached = ShareResourceListCache.getCachedItems()
        if (!cached.isNullOrEmpty()) {
            videoResourcesViewModel.submitList(ArrayList(cached))
        } else {
            requireView().findViewById<EmptyView>(R.id.empty_view).setLoading(R.string.public_loading)
            videoResourcesViewModel.requestPage(true)
        }
    }

    /** Load-more only on the last page. */
    private fun pageChanger(position: Int) {
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh)
            ?.setEnableLoadMore(position == (getSortVideoAdapter()?.count ?: 0) - 1)
    }

    override fun scrollToTop() {
    }

    companion object {
        fun newInstance(bundle: Bundle?) = ProfileShortsFeedFragmentRich().apply {
            this.arguments = bundle
        }
    }
}
