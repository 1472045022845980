/*
 * Hosts a vertically paged feed of share-resource items for one profile, with pull-to-refresh on
 * the first page and load-more on the last. The view model delivers pages through two LiveData
 * streams. A state stream shows or hides a loading dialog. A list stream, paired with the index
 * where new items begin, either replaces or extends the pager adapter. The flags set in
 * fetchRemoteShareResources tell the list observer which of those to do. Tab selection, visibility
 * and app-foreground callbacks pause, resume and report playback through the adapter, and an item
 * passed in the arguments is scrolled to or inserted once.
 */
package com.cyviren.compass.shareresource.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.AppVisibilityListener
import com.cyviren.compass.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.ui.adapter.ShareResourceFeedPagerAdapter
import com.cyviren.compass.shareresource.ui.view.VerticalViewPager
import com.cyviren.compass.shareresource.viewmodel.ProfileShortsFeedViewModel
import com.cyviren.compass.shareresource.viewmodel.SelectionState
import com.cyviren.compass.shareresource.viewmodel.ShareResourceListCache
import com.jaldevel.drive.statistics.StatisticsLogger
import com.cyviren.compass.ui.lottie.DynamicHostLottieView
import com.cyviren.compass.ui.widget.LoadingDialog
import com.torsavio.united.core.os.livedata.observeNonNull
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import com.torsavio.united.widget.smartrefresh.impl.RefreshFooterWrapper
import com.torsavio.united.widget.smartrefresh.impl.RefreshHeaderWrapper
import kotlinx.android.synthetic.main.fragment_profile_shorts_layout.*
import kotlin.math.roundToInt

class ProfileShortsFeedFragmentRich : BaseRichFragment() {

    /**
     * Built on first access. It needs an attached activity whose application is a BaseApplication;
     * otherwise curApplication is null or of another type and an IllegalStateException is thrown.
     */
    private val videoResourcesViewModel: ProfileShortsFeedViewModel by lazy {
        val curApplication = activity?.application
        val baseApplication =
            (curApplication as? BaseApplication)
                ?: throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        ViewModelProvider(
            this,
            ViewModelFactories.createFactory(baseApplication)
        )[ProfileShortsFeedViewModel::class.java]
    }

    /**
     * Gates resume and pause in onResume, onPause and onHiddenChanged, so playback only moves
     * while this tab is the selected one.
     */
    var isSelectedState = false
    /**
     * Set before every request and read by the list observer. Either flag being true makes the
     * next result replace the adapter data; both false makes it append.
     */
    private var currIsRefesh = false
    private var currIsInitRefesh = false
    /**
     * Ensures the argument item is scrolled to or inserted only once, even though the list
     * LiveData emits again on later pages.
     */
    private var passedItemShown = false
    private var _sortVideoAdapter: ShareResourceFeedPagerAdapter? = null
    /**
     * Falls back to 0 when no arguments were supplied, and is then passed to the view model as a
     * decimal string.
     */
    private val paramShareInfoUk by lazy {
        arguments?.getLong("share_info_uk") ?: 0
    }

    private val loadingDialog by lazy {
        LoadingDialog.build(
            context,
            getString(R.string.uploading_progress)
        )
    }

    private val progress: Long
        get() = arguments?.getLong("KEY_PROGRESS", 0L) ?: 0L

    // Created on first use, once the view pager is available
    private fun getSortVideoAdapter(): ShareResourceFeedPagerAdapter? {
        _sortVideoAdapter?.let { return it }
        val activity = activity ?: return null
        val fm = activity.supportFragmentManager
        return (view?.findViewById<VerticalViewPager>(R.id.view_pager) ?: return null)
            .let { ShareResourceFeedPagerAdapter(fm, it, activity = activity) }
            .also {
                it.setAutoPlayEnabled(true)
                _sortVideoAdapter = it
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container:
        ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mLayoutView = inflater.inflate(R.layout.fragment_profile_shorts_layout, container, false)
        return mLayoutView
    }

    /**
     * Acts only on transitions: selecting an already selected tab does not resume again, and
     * deselecting an unselected one does not pause again.
     */
    override fun onTabPageSelect(select: Boolean) {
        if (select) {
            if (!isSelectedState) {
                getSortVideoAdapter()?.resumeCurrentFragment()
            }
        } else {
            if (isSelectedState) {
                getSortVideoAdapter()?.pauseCurrentFragment()
            }
        }
        isSelectedState = select
    }

    override fun onResume() {
        super.onResume()
        if (isSelectedState) {
            getSortVideoAdapter()?.resumeCurrentFragment()
        }
    }

    /**
     * The play record is reported on every pause, whether or not this tab is selected.
     */
    override fun onPause() {
        super.onPause()
        if (isSelectedState) {
            getSortVideoAdapter()?.pauseCurrentFragment()
        }
        getSortVideoAdapter()?.reportCurrentPlayRecord()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (isSelectedState) {
            if (hidden) {
                getSortVideoAdapter()?.pauseCurrentFragment()
            } else {
                getSortVideoAdapter()?.resumeCurrentFragment()
            }
        }
    }

    /**
     * Order matters. The view model is seeded before observers attach, and the adapter is set on
     * the pager before initData. This lets the first list emission reach a ready adapter, and the
     * visibility listener registered here is removed in onDestroy.
     */
    override fun onLoad() {
        super.onLoad()
        initVM()
        initView()
        initLayoutManager()
        initData()
        showLoading()
        initLoadData()
        ActivityLifecycleManager.addVisibilityListener(appVisibilityListener)
    }

    /**
     * Seeds the view model with the argument item and the user id, then submits any cached items
     * so the list observer can render without a network round trip.
     */
    private fun initVM() {
        videoResourcesViewModel.setCurrentItem(try {
            arguments?.getSerializable("") as? ShareResourceDataItem
        } catch (e: Throwable) {
            null
        })
        videoResourcesViewModel.loadUserData("" + paramShareInfoUk)
        videoResourcesViewModel.submitList(ShareResourceListCache.getCachedItems())
    }

    /**
     * Only fetches remotely when the cache is empty. The call (false, true, true) marks an initial
     * query, so its result replaces the adapter data instead of being appended.
     */
    private fun initLoadData() {
        if (ShareResourceListCache.getCachedItems().isNullOrEmpty()) {
            fetchRemoteShareResources(false, true, true)
        }
        go2ResourcePage()
    }

    override fun onDestroy() {
        super.onDestroy()
        getSortVideoAdapter()?.release()
        if (loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
        ActivityLifecycleManager.removeVisibilityListener(appVisibilityListener)
    }

    /**
     * Fires with false when the whole app leaves the foreground, so the current play record is
     * reported even if this fragment is not paused.
     */
    private val appVisibilityListener = AppVisibilityListener {
        if (!it) {
            getSortVideoAdapter()?.reportCurrentPlayRecord()
        }
    }

    /**
     * Pull-to-refresh (true, false, true) replaces the list and load-more (false, false, false)
     * appends to it. Neither shows the view-model loading indicator, because the refresh layout
     * shows its own header or footer.
     */
    private fun initView() {
        ViewCompat.setNestedScrollingEnabled(view_pager, false)
        refresh_layout?.let {
            it.setEnableRefresh(true)
            it.setRefreshHeader(RefreshHeaderWrapper(getRefreshView()))
            it.setRefreshFooter(RefreshFooterWrapper(getRefreshView()))
            it.setOnRefreshListener {
                fetchRemoteShareResources(true, false, true)
                StatisticsLogger.logEvent("share_resource_feed_refresh")
            }
            it.setOnLoadMoreListener {
                fetchRemoteShareResources(false, false, false)
                StatisticsLogger.logEvent("share_resource_feed_refresh")
            }
        }
    }

    /**
     * Each call inflates a fresh view, because the header and the footer cannot share one view
     * instance. Its lottie animation starts at once.
     */
    private fun getRefreshView(): View {
        return LayoutInflater.from(context).inflate(R.layout.refresh_view_layout, null).also { view ->
             view.findViewById<DynamicHostLottieView>(R.id.lottie_loading_view)?.playAnimation()
        }
    }

    private fun fetchRemoteShareResources(
        isPullRefresh: Boolean,
        showLoading: Boolean = true,
        isInitQuery: Boolean = false
    ) {
        // Silently skips the request if the fragment is detached or the activity is finishing or
        // destroyed, so the flags keep their previous values.
        if (!checkActivityValid()) {
            return
        }
        val activity = activity
        if (activity == null || activity.isDestroyed || activity.isFinishing) {
            return
        }
        currIsRefesh = isPullRefresh
        currIsInitRefesh = isInitQuery
        videoResourcesViewModel.requestPage(showLoading)
    }

    private fun initData() {
        // A Selected state shows the blocking dialog only while the fragment is still attached.
        // Unselected dismisses it, ends both refresh animations and re-evaluates the refresh and
        // load-more switches for the current page.
        videoResourcesViewModel.getStateLiveData().observe(viewLifecycleOwner) { state ->
            if (state != null) {
                if (state == SelectionState.Selected) {
                    if (activity != null && !isDestroying && !isDetached) {
                        loadingDialog.show()
                    }
                } else if (state == SelectionState.Unselected) {
                    if (loadingDialog.isShowing) {
                        loadingDialog.dismiss();
                    }
                    refresh_layout?.finishLoadMore()
                    refresh_layout?.finishRefresh()
                    pageChanger(view_pager.currentItem)
                }
            }
        }
        // it.first is the index where the new items begin in the full list it.second.
        videoResourcesViewModel.getListLiveData().observe(viewLifecycleOwner) {
            if (it != null) {
                val shareResourceDataItems = it.second
                // An empty result after a pull-refresh keeps the pager visible. In any other case
                // the pager is hidden and the empty view is configured with its retry action.
                if (shareResourceDataItems.isNullOrEmpty()) {
                    if (currIsRefesh) {
                        view_pager.show()
                    } else {
                        view_pager.hide()
                        initEmptyView()
                    }
                } else {
                    empty_view.hide()
                    view_pager.show()
                }
                refresh_layout?.finishLoadMore()
                refresh_layout?.finishRefresh()
                if (!currIsRefesh && !currIsInitRefesh) {
                    // Example: first = 10 and 15 items append items 10..14. The pager then
                    // animates to the old adapter size, which is the first new page. When nothing
                    // is new, an empty list is still appended.
                    if (it.second.size > it.first) {
                        val currentCount = getSortVideoAdapter()?.dataList?.size
                        getSortVideoAdapter()?.appendData(it.second.subList(it.first, it.second.size))
                        currentCount?.let { count ->
                            view_pager.setCurrentItem(count, true)
                        }
                    } else {
                        getSortVideoAdapter()?.appendData(ArrayList())
                    }
                } else {
                    // A refresh or initial query replaces everything and jumps back to page 0.
                    getSortVideoAdapter()?.updateData(it.second)
                    view_pager.setCurrentItem(0)
                }
                pageChanger(view_pager.currentItem)
            }
        }
    }

    // Load more only on the last page, pull-to-refresh only on the first
    private fun pageChanger(pos: Int) {
        // Example: with 5 pages, position 4 enables load-more and position 0 enables refresh. With
        // 1 page, both are enabled. With 0 pages the last index is -1, so only refresh is enabled.
        if (pos == (getSortVideoAdapter()?.count ?: 0) - 1) {
            refresh_layout?.setEnableLoadMore(true)
        } else {
            refresh_layout?.setEnableLoadMore(false)
        }
        if (pos == 0) {
            refresh_layout?.setEnableRefresh(true)
        } else {
            refresh_layout?.setEnableRefresh(false)
        }
    }

    private fun initEmptyView() {
        empty_view.setEmptyImage(R.drawable.no_feedback_content_icon)
        empty_view.setEmptyText(R.string.sharesource_no_resource_tips)
        empty_view.setEmptyTextSize(14F)
        empty_view.setEmptyTextColor(resources.getColor(R.color.regular_subtitle_text_color))
        context?.also { it ->
            empty_view.setEmptyTextMarginTop((20f * it.resources.displayMetrics.density).roundToInt())
        }
        val lottieAnimationView = empty_view.getmLottieAnimationView()
        lottieAnimationView?.also { lao ->
            context?.also {
               val layoutParams = lao.layoutParams
                if (layoutParams != null) {
                    // The animation is sized to 70 dp square. At density 2.75 that is 192.5, which
                    // rounds to 193 px. This only applies when the view already has layout params.
                    layoutParams.width = (70f * it.resources.displayMetrics.density).roundToInt()
                    layoutParams.height = (70f * it.resources.displayMetrics.density).roundToInt()
                    lao.layoutParams = layoutParams
                }
            }
        }
        val layoutParams = empty_view.layoutParams
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            layoutParams.topMargin = 0
        }
        empty_view.setRefreshVisibility(View.VISIBLE)
        // Retry acts like a pull-refresh with the loading indicator shown, so a non-empty result
        // replaces the list.
        empty_view.setRefreshListener {
            fetchRemoteShareResources(true, true, true)
        }
    }

    private fun initLayoutManager() {
        view_pager.adapter = getSortVideoAdapter()
        // Keeps two pages on each side of the current one alive, so neighbouring items stay
        // created while swiping.
        view_pager.offscreenPageLimit = 2
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // The adapter is told about the new page before the refresh and load-more switches are
            // updated for it.
            override fun onPageSelected(position: Int) {
                getSortVideoAdapter()?.onPageChanged(position)
                pageChanger(position)
            }

        })
    }

    override fun scrollToTop() {

    }

    private fun showLoading() {
        empty_view.setLoading(R.layout.emptyview_loading_holder)
    }

    /**
     * requireActivity throws when the fragment is not attached. That case is turned into false
     * here, as is a finishing activity.
     */
    private fun checkActivityValid(): Boolean {
        val activity = try {
            requireActivity()
        } catch (e: Throwable) {
            null
        } ?: return false
        return !activity.isFinishing
    }

    private fun go2ResourcePage() {
        view_pager.setCanSwipe(true)
        // Observes with the fragment itself as owner rather than the view lifecycle, alongside the
        // list observer in initData.
        videoResourcesViewModel.getListLiveData().observeNonNull(this@ProfileShortsFeedFragmentRich) {
            if (it != null) {
                val dataList = it.second
                val resourceData = try {
                    arguments?.getSerializable("") as? ShareResourceDataItem
                } catch (e: Throwable) {
                    null
                }
                if (resourceData != null && !passedItemShown) {
                    if (!dataList.isEmpty()) {
                        passedItemShown = true
                        // Posting runs the lookup after the current dispatch returns, 100 ms
                        // later. Then the item is either scrolled to if the adapter already holds
                        // it, or inserted at the current page with the saved progress.
                        view_pager.postDelayed({
                            val index = getSortVideoAdapter()?.indexOfOriginResId(resourceData) ?: -1
                            if (index >= 0) {
                                view_pager.setCurrentItem(index, true)
                            } else {
                                val currentPage = view_pager.currentItem
                                getSortVideoAdapter()?.insertData(resourceData, currentPage, progress)
                            }
                        }, 100)
                        // A single-item list disables swiping, because there is nowhere to page
                        // to.
                        if (it.second.size == 1) {
                            view_pager.setCanSwipe(false)
                        }
                    } else {
                        // With no list data, the passed item is inserted at position 0 and the
                        // adapter is updated with an empty list. The empty view is shown and
                        // swiping is disabled.
                        getSortVideoAdapter()?.insertData(resourceData, 0, progress)
                        getSortVideoAdapter()?.updateData(listOf(), false)
                        val curView = empty_view
                        curView.show()
                        view_pager.setCanSwipe(false)
                    }
                }
            }
        }
    }

    companion object {

        /**
         * A null bundle leaves the arguments null, so the item id falls back to 0, progress falls
         * back to 0L and no item is inserted.
         */
        fun newInstance(bundle: Bundle?) = ProfileShortsFeedFragmentRich().apply {
            this.arguments = bundle
        }
    }

}
