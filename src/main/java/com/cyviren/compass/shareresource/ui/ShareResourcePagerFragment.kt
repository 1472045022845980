/*
 * Hosts a ViewPager2 of feed pages with a matching tab strip, built from the label list that the
 * pager view model publishes. onViewCreated shows a loading state, requests the labels and starts
 * observing them. Each non-null result drops restricted channels, reuses any existing page whose
 * resType matches a label's channelId, creates the rest, and then rebinds the adapter, the tab
 * listener and the TabLayoutMediator. fragmentList is the shared state: the adapter, the tab
 * callbacks, currentFragment and switchTab all index into it by pager position. An activity-scoped
 * ExplorePagerViewModel receives the selected page index and pushes refresh values to the visible
 * page, while MainTabViewModel delivers back events and records which kind of tab is showing.
 */
package com.cyviren.compass.shareresource.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.Gson
import com.torsavio.united.widget.hideView
import com.torsavio.united.widget.setIndicatorSelected
import com.torsavio.united.widget.showView
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.server.HotOrderType
import com.cyviren.compass.shareresource.model.NewResTagsAggregation
import com.cyviren.compass.shareresource.model.ResCycleLabel
import com.cyviren.compass.shareresource.model.VideoCategories
import com.cyviren.compass.shareresource.ui.view.ScrollTabLayout
import com.cyviren.compass.shareresource.viewmodel.ExplorePagerViewModel
import com.cyviren.compass.shareresource.viewmodel.ShareResourcesPagerViewModel
import com.cyviren.compass.shareresource.widget.IResourceFetcher
import com.cyviren.compass.ui.widget.BaseFragment
import com.cyviren.compass.ui.widget.EmptyView
import com.cyviren.compass.util.DensityUtils
import com.cyviren.compass.util.StatusBarUtils
import com.cyviren.compass.viewmodel.AppViewModelFactory
import com.cyviren.compass.viewmodel.MainTabViewModel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlin.math.roundToInt

class ShareResourcePagerFragment : BaseFragment() {

    /**
     * Pager position of the label whose channelId is 0, rewritten on every rebuild and used as the
     * initial page; if no label has that id, it keeps whatever value the previous build left.
     */
    private var forYouIndexOfPager = 0
    /**
     * Pages in pager order, passed to the adapter and indexed by position from the tab callbacks,
     * so it is cleared and refilled in place rather than reassigned.
     */
    private val fragmentList: ArrayList<BaseRichFragment> by lazy {
        arrayListOf()
    }

    /**
     * Returns without fetching when the fragment has no context; the result arrives later through
     * tagsLiveData, which is observed in initPager.
     */
    fun fetchTags() {
        pagerFragmentViewModel.richResCycleTagsNew(context ?: return)
    }

    /**
     * Scoped to this fragment and created lazily through the app factory; throws if the fragment
     * has no activity yet or if the application is not BaseApplication, because a null application
     * also fails the is-check.
     */
    private val pagerFragmentViewModel: ShareResourcesPagerViewModel by lazy {
        val application = this.activity?.application
        if (application !is BaseApplication) {
            throw IllegalStateException("curApplication($application) is not BaseApplication")
        }
        ViewModelProvider(this, AppViewModelFactory.getInstance(application))[ShareResourcesPagerViewModel::class.java]
    }

    /**
     * Holds the last aggregation as it was before restricted channels were removed, so
     * refreshLocalTags can filter it again against the current config value.
     */
    private var rawInfo: NewResTagsAggregation? = null

    private val mainTabViewModel: MainTabViewModel by activityViewModels()

    private var isOpenOneFixedTab: Boolean = true // 是否开启了一个固定的tab

    /**
     * Kept so the previous listener can be removed before a new one is added on each rebuild;
     * otherwise every label update would add one more listener, and each tab event would fire once
     * per listener.
     */
    private var tabSelectedListener: TabLayout.OnTabSelectedListener? = null


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.explore_home_tab_pager_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loading is shown before the fetch; setUpLabelsAndFragments later hides the empty view or
        // switches it to the empty state.
        showLoading()
        fetchTags()
        initPager()
        // Places the tab strip below the status bar by setting its top margin to the status bar
        // height plus 54dp converted to pixels.
        requireView().findViewById<ScrollTabLayout>(R.id.tabLayout)?.let {
            it.layoutParams = (requireView().findViewById<ScrollTabLayout>(R.id.tabLayout)?.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                topMargin = StatusBarUtils.getStatusBarHeight(context) + DensityUtils.dpToPx(54f)
            }
        }

        // Collected in the view lifecycle scope, so collection ends with the view; only BackEvent
        // is handled and other events are ignored.
        mainTabViewModel.sharedEventFlow.onEach {
            when (it) {
                is MainTabViewModel.TabEvent.BackEvent -> {
                    onFirstBack(it.fragment)
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun initPager() {
        // Registered on every view creation; onDestroy is the matching unregister.
        requireView().findViewById<ViewPager2>(R.id.viewPager2)?.registerOnPageChangeCallback(pageChangeCallback)
        pagerFragmentViewModel.tagsLiveData.observe(viewLifecycleOwner) {
            // A null value is skipped, which leaves the loading state as it is.
            if (it == null) {
                return@observe
            }
            // The snapshot is taken before labels is reassigned below, so it keeps the unfiltered
            // list.
            rawInfo = it.copy()
            val filteredStateList = it.labels?.filter { info ->
                !needFilterAdult(info.channelId)
            }
            // labels is replaced on the emitted object itself, so later readers of tagsLiveData's
            // value see the filtered list; null labels stay null and lead to the empty view.
            it.labels = filteredStateList?.let { list -> ArrayList(list) }
            // Defers the rebuild to a later main-thread message instead of running it inside the
            // LiveData dispatch.
            Handler().post {
                setUpLabelsAndFragments(it)
            }
        }
        // Skipped when the fragment has no activity, because pagerViewModel is then null; each
        // refresh value reaches only the visible page, and only if that page implements
        // IResourceFetcher.
        pagerViewModel?.refreshLiveData?.observe(viewLifecycleOwner) {
            (currentFragment() as? IResourceFetcher)?.onRefresh(it)
        }
    }

    private var fixedTab: TabLayout.Tab? = null

    /**
     * 更新固定tab的状态
     */
    private fun checkFixedTabSelect(tab: TabLayout.Tab?, checked: Boolean) {
        val fixedTab = this.fixedTab ?: return
        val fixedTabTitle = fixedTab.customView?.findViewById<TextView>(R.id.tabText)?.text ?: ""
        val tabTitle = tab?.customView?.findViewById<TextView>(R.id.tabText)?.text ?: ""
        if (tabTitle != fixedTabTitle) {
            return
        }

        this.fixedTab?.customView?.findViewById<TextView>(R.id.tabText)?.setTextColor(
            resources.getColor(if (checked) R.color.white else R.color.color_a8a8a8)
        )
        this.fixedTab?.customView?.findViewById<View>(R.id.tab_indicator)?.let {
            setIndicatorSelected(it, checked)
        }
    }


    /**
     * Returns the first page whose resType equals the channel id, or null, in which case the
     * caller creates a new page.
     */
    private fun findFragmentByResType(fragments: List<BaseRichFragment>, type: Int): BaseRichFragment? {
        return fragments.firstOrNull { it.resType() == type }
    }

    /**
     * A null aggregation or an empty label list shows the empty view with its retry button and
     * leaves the current pages and adapter untouched.
     */
    private fun setUpLabelsAndFragments(info: NewResTagsAggregation?) {
        if (info == null) {
            initEmptyView()
            requireView().findViewById<EmptyView>(R.id.empty_view)?.showView()
            return
        }

        // toMutableList copies the labels, so the mediator lambda later indexes a list that does
        // not follow changes to info.labels.
        val fixedLabelList = info.labels?.takeIf { it.isNotEmpty() }?.toMutableList()
        if (fixedLabelList == null) {
            initEmptyView()
            requireView().findViewById<EmptyView>(R.id.empty_view)?.showView()
            return
        }

        val newFragments = mutableListOf<BaseRichFragment>()
        requireView().findViewById<EmptyView>(R.id.empty_view)?.stopAnimation()
        requireView().findViewById<EmptyView>(R.id.empty_view)?.hideView()

        // Example: with old pages for channels [0, 5] and new labels [5, 9, 0], the result is [old
        // 5, a new 9 page created with index 1, old 0], and forYouIndexOfPager becomes 2.
        fixedLabelList.forEachIndexed { index, labelData ->
            if (labelData.channelId == 0) {
                forYouIndexOfPager = index
            }
            val handledFragment = findFragmentByResType(fragmentList, labelData.channelId)
            if (handledFragment != null) {
                newFragments.add(handledFragment)
            } else {
                newFragments.add(createFeedFragment(index, labelData, info))
            }
        }

        fragmentList.clear()
        fragmentList.addAll(newFragments)

        val activity = activity ?: return
        requireView().findViewById<ViewPager2>(R.id.viewPager2)?.apply {
            // The lambda lets the adapter ask for a fresh instance of a page;
            // reNewInstanceFragment returns null for page types it does not handle.
            adapter = ReplaceableFragmentAdapter(activity, fragmentList) {
                reNewInstanceFragment(it)
            }
            // Keeps every page alive offscreen, so with 4 labels the limit is 4; the size is at
            // least 1 here because empty label lists returned earlier, and ViewPager2 rejects a
            // limit below 1 other than its default constant.
            offscreenPageLimit = fragmentList.size
            setCurrentItem(forYouIndexOfPager)
            // ViewPager2's first child is its RecyclerView; item prefetch is turned off on that
            // view's layout manager.
            val recyclerView = getChildAt(0) as RecyclerView
            val layoutManager = recyclerView.layoutManager
            layoutManager?.setItemPrefetchEnabled(false)
        }
        tabSelectedListener?.let {
            requireView().findViewById<ScrollTabLayout>(R.id.tabLayout)?.removeOnTabSelectedListener(it)
        }
        requireView().findViewById<ScrollTabLayout>(R.id.tabLayout)?.addOnTabSelectedListener(
            object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // Only a real selection, not a reselection, calls startLoad, on the page at
                    // the tab layout's selected position read when the callback runs.
                    fragmentList[requireView().findViewById<ScrollTabLayout>(R.id.tabLayout).selectedTabPosition].startLoad()
                    onTabSelected(tab, true)
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                    onTabSelected(tab, true)
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    onTabSelected(tab, false)
                }
            }.also { tabSelectedListener = it }
        )

        bindPager2TabLayout(fixedLabelList)
    }

    private var tabLayoutMediator: TabLayoutMediator? = null

    /**
     * The previous mediator is detached first so that a single mediator drives the tab strip;
     * attach() recreates the tabs from the adapter's item count and calls the lambda once for each
     * tab.
     */
    private fun bindPager2TabLayout(fixedLabelList: MutableList<ResCycleLabel>) {
        tabLayoutMediator?.detach()
        tabLayoutMediator = TabLayoutMediator(
            requireView().findViewById(R.id.tabLayout),
            requireView().findViewById(R.id.viewPager2),
            { tab, i ->
                val inflater = LayoutInflater.from(activity)
                val customTab = inflater.inflate(R.layout.explore_tablayout_item, null)
                // Tabs beyond the label list get no custom view and therefore no position tag.
                if (i in 0 until fixedLabelList.size) {
                    // Channel 2001 shows an image instead of text, so its tabText stays empty.
                    if (fixedLabelList[i].channelId == 2001) {
                        customTab?.findViewById<ImageView>(R.id.tabImage)?.setImageResource(R.drawable.ic_shorts_tab)
                    } else {
                        customTab?.findViewById<TextView>(R.id.tabText)?.text =
                            fixedLabelList[i].labelName
                    }
                    // Stores the page index that onTabSelected reads back; tabs without this tag
                    // resolve to -1 and are ignored there.
                    customTab?.setTag(R.id.tag_shorts_tag, i)
                    tab.customView = customTab
                }
            }
        ).also { it.attach() }
    }

    /**
     * Sets up the empty state: a 20dp text margin and a 70 by 70 dp animation, both scaled by
     * screen density (70dp at density 3.0 gives 210px); retry shows loading and requests the
     * labels again.
     */
    private fun initEmptyView(){
        // 设置空视图
        requireView().findViewById<EmptyView>(R.id.empty_view)?.apply {
            setEmptyImage(R.drawable.img_empty_content)
            setEmptyText(R.string.share_resource_empty_view_content)
            setEmptyTextSize(14f)
            setEmptyTextColor(resources.getColor(R.color.color_818999))
            this@ShareResourcePagerFragment.context?.let { ctx ->
                val marginTop = (20f * ctx.resources.displayMetrics.density).roundToInt()
                setEmptyTextMarginTop(marginTop)
                val lottieAnimationView = this.getmLottieAnimationView()
                lottieAnimationView?.let { lottieView ->
                    (lottieView.layoutParams as? ViewGroup.LayoutParams)?.let {
                        val width = (70 * ctx.resources.displayMetrics.density).roundToInt()
                        val height = (70 * ctx.resources.displayMetrics.density).roundToInt()
                        it.width = width
                        it.height = height
                        lottieView.layoutParams = it
                    }
                }
            }
            setRefreshVisibility(View.VISIBLE)
            setRefreshListener(View.OnClickListener {
                showLoading()
                fetchTags()
            })
        }
    }

    /**
     * Shared by the selected, reselected and unselected callbacks: it restyles the tab, tells the
     * matching page whether it is shown, and records the current tab kind.
     */
    private fun onTabSelected(tab: TabLayout.Tab?, checked: Boolean) {
        tab?.customView?.findViewById<TextView>(R.id.tabText)?.setTextColor(
            resources.getColor(if (checked) R.color.white else R.color.color_a8a8a8)
        )
        tab?.customView?.findViewById<View>(R.id.tab_indicator)?.let {
            setIndicatorSelected(it, checked)
        }
        checkFixedTabSelect(tab, checked)
        // The tag is read as Any?, so the -1 default keeps a missing tag from reaching the Int
        // cast as null.
        val position = (tab?.customView?.getTag(R.id.tag_shorts_tag) ?: -1) as Int
        if (position == -1 || position >= fragmentList.size) {
            return
        }
        val targetFragment = fragmentList[position]
        if (targetFragment is AbsShareResourceFeedFragment) {
            targetFragment.onTabPageSelect(checked)
        }

        // This runs for unselection too, so the last callback decides the value; on a switch,
        // TabLayout sends the old tab's unselect before the new tab's select, so the new tab's
        // kind is what remains.
        if (targetFragment is ShareResourceFeedSortFragmentRich) {
            mainTabViewModel.setCurrentTab("TAB_SHORTS")
        } else {
            mainTabViewModel.setCurrentTab("TAB_VIDEO")
        }
    }

    /**
     * Lazy, so the same object is registered in initPager and unregistered in onDestroy.
     */
    private val pageChangeCallback: ViewPager2.OnPageChangeCallback by lazy {
        object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                pagerViewModel?.updateSelectedTabIndex(position)
            }
        }
    }

    /**
     * Activity-scoped, so other fragments of the same activity share it; null when the fragment is
     * not attached.
     */
    private val pagerViewModel: ExplorePagerViewModel? by lazy {
        activity?.let {
            ViewModelProviders.of(it).get(ExplorePagerViewModel::class.java)
        }
    }

    /**
     * Maps the pager's current item to fragmentList; returns null when the list is empty or the
     * item is past its end, for example before the first labels arrive.
     */
    private fun currentFragment(): BaseRichFragment? {
        val targetFragment =
            requireView().findViewById<ViewPager2>(R.id.viewPager2)
        return if (fragmentList.isNotEmpty() && targetFragment.currentItem < fragmentList.size) {
            fragmentList[targetFragment.currentItem]
        } else {
            null
        }
    }

    /**
     * True only when the config value is above 1 and the channel is one of the reserved category
     * ids; both initPager and refreshLocalTags drop labels for which this holds.
     */
    private fun needFilterAdult(channelId: Int): Boolean {
        return ConfigManager3.getInstance().getInt("KEY_BAN_ADULT_SELECT_INDEX") > 1 &&
                channelId in VideoCategories.getReservedCategoryIds()
    }

    /**
     * Chooses the page class by channel id: 7 gets the following feed, 2001 gets the sort feed
     * built from the index alone, and any other id gets the generic feed; index is the label's
     * position and becomes pageIndex.
     */
    private fun createFeedFragment(
        index: Int,
        resCycleLabel: ResCycleLabel,
        labelsAggregation: NewResTagsAggregation?
    ): BaseRichFragment {
        return when (resCycleLabel.channelId) {
            7 -> {
                ShareResourceFeedFollowingFragment.newInstance(
                    resCycleLabel.channelId,
                    HotOrderType.PLAYS_PV.hotOrderType,
                    labelsAggregation,
                    pageIndex = index
                )
            }
            2001 -> {
                ShareResourceFeedSortFragmentRich.newInstance(index)
            }
            else -> {
                ShareResourceFeedFragmentRich.newInstance(
                    resCycleLabel.channelId,
                    HotOrderType.PLAYS_PV.hotOrderType,
                    labelsAggregation,
                    pageIndex = index
                )
            }
        }
    }

    /**
     * Builds a new page with the arguments read back from the old one's properties; the sort feed
     * is matched first, and any unhandled type yields null.
     */
    private fun reNewInstanceFragment(viewFragment: BaseRichFragment): BaseRichFragment? {
        return when (viewFragment) {
            is ShareResourceFeedSortFragmentRich -> {
                ShareResourceFeedSortFragmentRich.newInstance(viewFragment.pageIndex)
            }
            is ShareResourceFeedFollowingFragment -> {
                ShareResourceFeedFollowingFragment.newInstance(
                    viewFragment.resType,
                    viewFragment.hotOrderType,
                    viewFragment.labelsAggregation,
                    pageIndex = viewFragment.pageIndex
                )
            }
            is ShareResourceFeedFragmentRich -> {
                ShareResourceFeedFragmentRich.newInstance(
                    viewFragment.resType,
                    viewFragment.hotOrderType,
                    viewFragment.labelsAggregation,
                    pageIndex = viewFragment.pageIndex
                )
            }
            else -> null
        }
    }

    private fun showLoading() {
        requireView().findViewById<EmptyView>(R.id.empty_view)
            ?.setLoading(R.string.move_file_version2_fetch_data_waiting)
    }

    override fun onDestroy() {
        super.onDestroy()
        view?.findViewById<ViewPager2>(R.id.viewPager2)?.unregisterOnPageChangeCallback(pageChangeCallback)
    }

    /**
     * Smooth-scrolls to the first page whose resType equals channelId; for the sort feed it also
     * opens resId at the given progress; if no page matches, nothing happens.
     */
    private fun switchTab(channelId: Int, resId: String?, progress: Long? = null) {
        fragmentList.forEachIndexed { index, share5TabFragment ->
            if (channelId != share5TabFragment.resType()) {
                return@forEachIndexed
            }
            requireView().findViewById<ViewPager2>(R.id.viewPager2)?.setCurrentItem(index, true)
            if (resId != null && share5TabFragment is ShareResourceFeedSortFragmentRich) {
                share5TabFragment.go2ResourcePage(resId, progress)
            }
            return
        }
    }


    /**
     * Replaces the observers owned by the fragment itself, not the one initPager registered with
     * viewLifecycleOwner, with one that runs the action whenever tags are emitted; LiveData also
     * delivers the current value at once if one is set.
     */
    fun handleSwitchAction(actions: String) {
        pagerFragmentViewModel.tagsLiveData.removeObservers(this)
        pagerFragmentViewModel.tagsLiveData.observe(this) {
            // Gson reads untyped JSON numbers as Double, so channel is read as a Number and
            // converted, for example 2001.0 to 2001; a missing or non-numeric channel drops the
            // action.
            val params = Gson().fromJson(actions, HashMap::class.java)
            val op = params["op"]?.toString()
            val channel = (params["channel"] as? Number)?.toInt() ?: return@observe
            val resInfo = params["resInfo"]?.toString()

            val progress = runCatching {
                val shortsProgressStr = params["shorts_progress"]?.toString()
                shortsProgressStr?.toDouble()?.toLong()
            }.getOrNull()
            // The switch runs 100ms later on the pager's handler; any op other than switchTab is
            // ignored.
            requireView().findViewById<ViewPager2>(R.id.viewPager2)?.postDelayed({
                if (op == "switchTab") {
                    switchTab(channel, resInfo, progress)
                }
            }, 100)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards results only to the visible page.
        currentFragment()?.onActivityResult(requestCode, resultCode, data)
    }
    private fun onFirstBack(fragment: BaseFragment?) {
        // Back events name the fragment they target, and only events for this fragment's parent
        // are handled; only pages that implement IExploreTab react.
        if (fragment != parentFragment) {
            return
        }
        (currentFragment() as? IExploreTab)?.onFirstBack()
    }

    /**
     * Filters the unfiltered snapshot again against the current config and hands the pages to the
     * existing adapter instead of building a new one; if no labels have been received yet, it
     * refetches instead.
     */
    fun refreshLocalTags() {
        if (rawInfo?.labels.isNullOrEmpty()) {
            // 如果目前是空的,那么应该重新拉一次,再切换
            fetchTags()
            return
        }
        val newFragmentsV2: MutableList<BaseRichFragment> = mutableListOf()
        val filteredStateList = rawInfo?.labels?.filter { info ->
            !needFilterAdult(info.channelId)
        }

        // Uses the same reuse rule as setUpLabelsAndFragments, but fragmentList is not reassigned
        // here; only the adapter receives the new list.
        filteredStateList?.forEachIndexed { index, labelData ->
            if (labelData.channelId == 0) {
                forYouIndexOfPager = index
            }
            val handledFragment = findFragmentByResType(fragmentList, labelData.channelId)
            if (handledFragment != null) {
                newFragmentsV2.add(handledFragment)
            } else {
                newFragmentsV2.add(createFeedFragment(index, labelData, rawInfo))
            }
        } ?: return

        requireView().findViewById<ViewPager2>(R.id.viewPager2)?.apply {
            val currentAdapter = adapter as? ReplaceableFragmentAdapter
            currentAdapter?.updateData(newFragmentsV2)
        }
        // Tabs are rebuilt from the newly filtered labels so that tab order matches the pages just
        // given to the adapter.
        bindPager2TabLayout(filteredStateList as MutableList<ResCycleLabel>)
    }
}
