/*
 * Shows a swipeable pager of resource-feed pages with a matching tab strip, both built from a
 * label aggregation that a view model loads. When the view is created, it shows a loading state,
 * requests the tags and observes the aggregation. Each non-null result is saved unfiltered in
 * rawInfo, has adult channels removed according to a stored preference, and is then posted to
 * setUpLabelsAndFragments. That method reuses fragments by resType, installs the adapter and the
 * tab listener, and attaches a TabLayoutMediator. fragmentList is the shared state: tab positions
 * and page-index tags index into it, and switchTab, currentFragment and the tab callbacks all read
 * it.
 */
package com.jaldevel.drive.shareresource.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.viewmodel.FileFragmentViewModel
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.jaldevel.drive.kernel.architecture.config.AppConfig
import com.jaldevel.drive.server.HotOrderType
import com.jaldevel.drive.shareresource.model.AdultChannelRegistry
import com.jaldevel.drive.shareresource.model.NewResTagsAggregation
import com.jaldevel.drive.shareresource.model.ResCycleLabel
import com.jaldevel.drive.shareresource.ui.view.ScrollTabLayout
import com.jaldevel.drive.shareresource.viewmodel.ShareResourcePagerViewModel
import com.jaldevel.drive.ui.widget.BaseFragment
import com.jaldevel.drive.ui.widget.EmptyView
import com.jaldevel.drive.util.DisplayUtils
import com.jaldevel.drive.util.PixelUtils
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.Gson
import com.torsavio.united.widget.ViewVisibilityUtils
import kotlin.math.roundToInt

/**
 * A missing or empty aggregation shows an EmptyView instead of pages, and its refresh button
 * reloads the tags.
 */
class ShareResourcePagerFragment : BaseFragment() {
    /**
     * Its order matches the pager positions and the page-index tags on the tabs. Only
     * setUpLabelsAndFragments replaces its contents.
     */
    private val fragmentList: ArrayList<BaseRichFragment> by lazy { arrayListOf() }

    /**
     * Scoped to this fragment. The factory needs a BaseApplication, so first use throws
     * IllegalStateException under any other Application class. Because it is lazy, the instance is
     * created on first access from fetchTags or initPager.
     */
    private val pagerFragmentViewModel: ShareResourcePagerViewModel by lazy {
        val curApp = activity?.application
        if (curApp is BaseApplication) {
            ViewModelProvider(
                this,
                (ViewModelFactories.provideFactory(curApp))
            ).get(ShareResourcePagerViewModel::class.java)
        } else {
            throw IllegalStateException("curApplication($curApp) is not BaseApplication")
        }
    }

    /**
     * Scoped to the activity, so selectTab calls reach the activity's other fragments that share
     * it.
     */
    private val fileFragmentViewModel: FileFragmentViewModel by activityViewModels()

    /**
     * Pager index of the label whose channelId is 0. The pager opens there. If no such label
     * exists, it keeps its previous value, which starts at 0.
     */
    private var forYouIndexOfPager = 0

    /**
     * Copy taken before adult channels are filtered out, so refreshLocalTags can reapply the
     * filter when the preference changes without reloading.
     */
    private var rawInfo: NewResTagsAggregation? = null

    private var isOpenOneFixedTab: Boolean = true

    private var fixedTab: TabLayout.Tab? = null

    /**
     * Kept so the previous listener can be removed before a new one is added. Without this, every
     * reload would stack another listener.
     */
    private var tabSelectedListener: TabLayout.OnTabSelectedListener? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_share_resource_pager, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showLoading()
        fetchTags()
        // The observer is registered after the request, which is fine because LiveData delivers
        // its latest value to a new observer.
        initPager()
        // 设置Tab位置
        if (requireView().findViewById<ScrollTabLayout>(R.id.share_resource_tab_layout) != null) {
            val params = (requireView().findViewById<ScrollTabLayout>(R.id.share_resource_tab_layout).layoutParams as? ConstraintLayout.LayoutParams)
            // Places the tabs below the status bar plus 54dp. Example: a 24px status bar at
            // density 3 gives 24 + 162 = 186px.
            params?.topMargin = DisplayUtils.getStatusBarHeight(context) + PixelUtils.dp2px(54f)
            requireView().findViewById<ScrollTabLayout>(R.id.share_resource_tab_layout).layoutParams = params
        }

    }

    /**
     * 把结果转发给当前页的Fragment
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The current page gets the result too. When there are no pages, or the pager index is
        // past the list, nothing more is forwarded.
        currentFragment()?.onActivityResult(requestCode, resultCode, data)
    }

    private fun showLoading() {
        requireView().findViewById<EmptyView>(R.id.emptyView)?.setLoading(R.string.recycle_bin_pull_refresh)
    }

    /**
     * Configures the failure state. Sizes are scaled by display density: at density 2.75, the 20dp
     * margin becomes 55px and the 70dp animation becomes 192.5, rounded to 193px.
     */
    private fun initEmptyView() {
        requireView().findViewById<EmptyView>(R.id.emptyView).setEmptyImage(R.drawable.share_resource_empty)
        requireView().findViewById<EmptyView>(R.id.emptyView).setEmptyText(R.string.network_invalid_open_again)
        requireView().findViewById<EmptyView>(R.id.emptyView).setEmptyTextSize(14f)
        requireView().findViewById<EmptyView>(R.id.emptyView).setEmptyTextColor(resources.getColor(R.color.color_999999))
        context?.let {
            requireView().findViewById<EmptyView>(R.id.emptyView).setEmptyTextMarginTop(it.resources.displayMetrics.density.times(20).roundToInt())
            requireView().findViewById<EmptyView>(R.id.emptyView).getmLottieAnimationView()?.let { lottieAnimationView ->
                lottieAnimationView.layoutParams?.apply {
                    width = it.resources.displayMetrics.density.times(70).roundToInt()
                    height = it.resources.displayMetrics.density.times(70).roundToInt()
                    lottieAnimationView.layoutParams = this
                }
            }
        }
        requireView().findViewById<EmptyView>(R.id.emptyView).setRefreshVisibility(View.VISIBLE)
        // Retrying only shows loading and refetches. The initPager observer handles whatever
        // arrives next.
        requireView().findViewById<EmptyView>(R.id.emptyView).setRefreshListener {
            showLoading()
            fetchTags()
        }
    }

    /**
     * 检查固定Tab如果滚动Tab和固定Tab状态一样才更新
     */
    private fun checkFixedTabSelect(tab: TabLayout.Tab?, select: Boolean) {
        // Does nothing while no fixed tab is set.
        val currentFixedTab = fixedTab ?: return
        val fixText = currentFixedTab.customView?.findViewById<TextView>(R.id.tab_text_view)?.text ?: ""
        val tabText = tab?.customView?.findViewById<TextView>(R.id.tab_text_view)?.text ?: ""

        // The fixed tab mirrors a scrolling tab only when their displayed texts are equal.
        if (tabText != fixText) return
        currentFixedTab.customView?.findViewById<TextView>(R.id.tab_text_view)?.setTextColor(resources.getColor(if (select) R.color.color_ff2741 else R.color.color_333333))
        currentFixedTab.customView?.findViewById<View>(R.id.tab_selected_line)?.let {
            ViewVisibilityUtils.setVisible(it, select)
        }
    }

    private fun onTabSelected(tab: TabLayout.Tab?, select: Boolean) {
        tab?.customView?.findViewById<TextView>(R.id.tab_text_view)?.setTextColor(resources.getColor(if (select) R.color.color_ff2741 else R.color.color_333333))
        tab?.customView?.findViewById<View>(R.id.tab_selected_line)?.let {
            ViewVisibilityUtils.setVisible(it, select)
        }
        checkFixedTabSelect(tab, select) // 检查固定Tab

        // The page index is the tag set in bindPager2TabLayout. A tab without it yields -1 and
        // skips the page logic.
        val index: Int = tab?.customView?.getTag(R.id.share_resource_tab_page_index) as Int? ?: -1
        if (index != -1 && index < fragmentList.size) {
            val shareTab: BaseRichFragment = fragmentList[index]
            val isFeedFragment = shareTab is AbsShareResourceFeedFragment
            if (isFeedFragment) {
                shareTab.onTabPageSelect(select)
            }
            // Runs for both select and unselect events. TabLayout reports the old tab's unselect
            // before the new tab's select, so the final value follows the newly selected page.
            if (shareTab is ShareResourceFeedSortFragmentRich) {
                fileFragmentViewModel.selectTab("TAB_SHORTS")
            } else {
                fileFragmentViewModel.selectTab("TAB_VIDEO")
            }
        }
    }
    private fun initPager() {
        // Tied to the view lifecycle, so handleSwitchAction's removeObservers(this), which uses a
        // different owner, leaves this observer in place.
        pagerFragmentViewModel.aggregationLiveData.observe(viewLifecycleOwner) {
            if (it == null) {
                return@observe
            }
            rawInfo = it.copy()
            // Replaces labels on the emitted object itself, so anything else reading this LiveData
            // value also sees the filtered list.
            it.labels = it.labels?.filterNot { label ->
                needFilterAdult(label.channelId)
            }
            // Handler() binds to the current looper, the main one during LiveData dispatch. Setup
            // is deferred until after the current message.
            Handler().post {
                setUpLabelsAndFragments(it)
            }
        }
    }

    /**
     * Filtering applies only when the stored int is above 1, and only to channel ids listed in
     * AdultChannelRegistry. Example: a stored value of 2 and a listed id give true; a stored 1
     * always gives false.
     */
    private fun needFilterAdult(selColumns: Int): Boolean {
        val sp = AppConfig.getPreferences()
        val result = sp.getInt("KEY_BAN_ADULT_SELECT_INDEX")
        return result > 1 && AdultChannelRegistry.getAdultChannelIdList().contains(selColumns)
    }

    /**
     * Rebuilds pages from rawInfo with the current filter instead of the network. When there are
     * no labels, it falls back to fetchTags.
     */
    fun refreshLocalTags() {
        if (rawInfo?.labels.isNullOrEmpty()) {
            fetchTags()
            return
        }
        val refreshedData = ArrayList<BaseRichFragment>()
        val sortedLabelList =
            rawInfo?.labels?.filterNot { label -> needFilterAdult(label.channelId) } ?: return
        sortedLabelList.forEachIndexed { index, resTagsInfo ->
            if (resTagsInfo.channelId == 0) {
                forYouIndexOfPager = index
            }
            // Existing pages with the same channel are reused, so their state survives. Only newly
            // visible channels get new fragments.
            findFragmentByResType(fragmentList, resTagsInfo.channelId)?.let {
                refreshedData.add(it)
            } ?: refreshedData.add(createFeedFragment(resTagsInfo, rawInfo))
        }
        val pager = requireView().findViewById<ViewPager2>(R.id.share_resource_view_pager)
        (pager?.adapter as? ShareResourcePagerAdapter)?.updateData(refreshedData)
        // Rebinds the tabs so their count and labels follow the newly filtered list.
        bindPager2TabLayout(sortedLabelList)
    }

    /**
     * Silently skipped while the fragment has no context.
     */
    fun fetchTags() {
        pagerFragmentViewModel.loadTags(
            context ?: return
        )
    }

    private var tabLayoutMediator: TabLayoutMediator? = null

    private fun bindPager2TabLayout(sortedLabelList: List<ResCycleLabel>) {
        // Only one mediator may link the pager and tabs, so the previous one is detached first.
        tabLayoutMediator?.detach()
        tabLayoutMediator = TabLayoutMediator(requireView().findViewById<ScrollTabLayout>(R.id.share_resource_tab_layout),
            requireView().findViewById<ViewPager2>(R.id.share_resource_view_pager)
        ) { tab, position ->
            val inflater = LayoutInflater.from(activity)
            val customTab = inflater.inflate(R.layout.item_share_resource_fixed_tab, null)
            // Positions outside the label list keep the default tab view and get no page-index
            // tag.
            if (position in sortedLabelList.indices) {
                // Channel 2001 gets an icon and no text. Any other channel shows its labelName.
                if (sortedLabelList[position].channelId == 2001) {
                    customTab?.findViewById<ImageView>(R.id.tab_icon_view)?.setImageResource(R.drawable.share_resource_collapsing_switch_short_selected)
                } else {
                    customTab?.findViewById<TextView>(R.id.tab_text_view)?.text = sortedLabelList[position].labelName
                }

                // Read back by onTabSelected to find the page's fragment.
                customTab?.setTag(R.id.share_resource_tab_page_index, position)
                tab.customView = customTab
            }
        }.also { it.attach() }
    }
    /**
     * Channel 2001 maps to the sort page, channel 7 to the following page, and every other channel
     * to a plain feed. Both feed kinds are ordered by PLAYS_PV.
     */
    private fun createFeedFragment(resCycleLabel: ResCycleLabel, data: NewResTagsAggregation?) =
        when (resCycleLabel.channelId) {
            2001 -> {
                // ?!-- 短视频的多Tab标签 --?>
                ShareResourceFeedSortFragmentRich.newInstance()
            }
            7 -> {
                // ?!-- 关注标签 --?>
                ShareResourceFeedFollowingFragment.newInstance(
                    resCycleLabel.channelId,
                    HotOrderType.PLAYS_PV.hotOrderType,
                    data
                )
            }
            else -> {
                ShareResourceFeedFragmentRich.newInstance(
                    resCycleLabel.channelId,
                    HotOrderType.PLAYS_PV.hotOrderType, data
                )
            }
        }

    /**
     * Returns the first match, so duplicate channel ids in the labels would all map to one
     * fragment instance.
     */
    private fun findFragmentByResType(
        fragments: List<BaseRichFragment>,
        resType: Int
    ): BaseRichFragment? {
        return fragments.find {
            it.resType() == resType
        }
    }

    private fun setUpLabelsAndFragments(aggregation: NewResTagsAggregation?) {
        // An empty label list becomes null, so empty and missing labels both lead to the failure
        // state.
        val sortedLabelList = aggregation?.labels?.ifEmpty { null }?.toMutableList()
        if (aggregation == null || sortedLabelList == null) { // 失败的空状态
            initEmptyView()
            requireView().findViewById<EmptyView>(R.id.emptyView)?.let { ViewVisibilityUtils.show(it) }
            return
        }
        requireView().findViewById<EmptyView>(R.id.emptyView)?.stopAnimation()
        requireView().findViewById<EmptyView>(R.id.emptyView)?.let { ViewVisibilityUtils.gone(it) }
        val refreshedData = ArrayList<BaseRichFragment>()
        sortedLabelList.forEachIndexed { index, resTagsInfo ->
            if (resTagsInfo.channelId == 0) {
                forYouIndexOfPager = index
            }
            findFragmentByResType(fragmentList, resTagsInfo.channelId)?.let {
                refreshedData.add(it)
            } ?: refreshedData.add(createFeedFragment(resTagsInfo, aggregation))
        }
        // Filled in place, so the adapter built below and later reads share this same list object.
        fragmentList.clear()
        fragmentList.addAll(refreshedData)
        // Stops here if the fragment is detached, after fragmentList has already been updated.
        val fragmentManager = activity ?: return
        val viewPager = requireView().findViewById<ViewPager2>(R.id.share_resource_view_pager)
        if (viewPager != null) {
            viewPager.adapter =
                ShareResourcePagerAdapter(fragmentManager, fragmentList) { fragment ->
                    reNewInstanceFragment(fragment)
                }
            // Keeps every page alive, so switching tabs never recreates a fragment.
            viewPager.offscreenPageLimit = fragmentList.size
            viewPager.currentItem = forYouIndexOfPager
            (viewPager.getChildAt(0) as RecyclerView).layoutManager?.let {
                it.isItemPrefetchEnabled = false
            }
        }
        tabSelectedListener?.let {
            requireView().findViewById<ScrollTabLayout>(R.id.share_resource_tab_layout)?.removeOnTabSelectedListener(it)
        }
        requireView().findViewById<ScrollTabLayout>(R.id.share_resource_tab_layout)?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Indexes fragmentList by the selected tab position, which relies on tabs and
                // pages having the same order.
                fragmentList[requireView().findViewById<ScrollTabLayout>(R.id.share_resource_tab_layout).selectedTabPosition].startLoad()
                this@ShareResourcePagerFragment.onTabSelected(tab, true)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                this@ShareResourcePagerFragment.onTabSelected(tab, false)
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                this@ShareResourcePagerFragment.onTabSelected(tab, true)
            }
        }.also { tabSelectedListener = it })
        // Attached last because TabLayoutMediator.attach throws when the ViewPager2 has no
        // adapter.
        bindPager2TabLayout(sortedLabelList)
    }

    /**
     * Passed to the adapter to build a fresh page of the same kind with the same arguments. Any
     * other fragment type yields null.
     */
    private fun reNewInstanceFragment(oldFragment: BaseRichFragment): BaseRichFragment? {
        return when (oldFragment) {
            is ShareResourceFeedSortFragmentRich -> {
                ShareResourceFeedSortFragmentRich.newInstance()
            }
            is ShareResourceFeedFollowingFragment -> {
                ShareResourceFeedFollowingFragment.newInstance(
                    oldFragment.resType,
                    oldFragment.hotOrderType,
                    oldFragment.labelsAggregation
                )
            }
            is ShareResourceFeedFragmentRich -> {
                ShareResourceFeedFragmentRich.newInstance(
                    oldFragment.resType,
                    oldFragment.hotOrderType,
                    oldFragment.labelsAggregation
                )
            }
            else -> null
        }
    }

    private fun currentFragment(): Fragment? {
        if (fragmentList.isEmpty()) {
            return null
        }
        return requireView().findViewById<ViewPager2>(R.id.share_resource_view_pager).let { pager ->
            if (pager.currentItem >= fragmentList.size) {
                return@let null
            }
            return@let fragmentList[pager.currentItem]
        }
    }

    /**
     * 用于处理指定的tab跳转和指定视频跳转
     */
    fun handleSwitchAction(actions: String) {
        // Removes only observers owned by the fragment itself, such as one from an earlier call.
        // The initPager observer stays.
        pagerFragmentViewModel.aggregationLiveData.removeObservers(this)
        // Runs the action on the current value and again on every later emission.
        pagerFragmentViewModel.aggregationLiveData.observe(this) {
            // ?"actions" : {op : switchTab , channel : 6, resInfo: xxxxx }
            val actionJson = Gson().fromJson(actions, HashMap::class.java)
            val op = actionJson["op"]?.toString()
            // A missing or non-numeric "channel" drops the action. Gson reads JSON numbers into a
            // plain map as Double, hence the Number cast and the later toInt().
            val channel = actionJson["channel"] as? Number ?: return@observe
            val resInfo = actionJson["resInfo"]?.toString()
            // Parsed through Double so "12.5" becomes 12. A missing or unparsable value becomes
            // null.
            val progress = runCatching { actionJson["shorts_progress"]?.toString()?.toDouble()?.toLong() }.getOrNull()
            // The 100ms delay gives the setup posted by the initPager observer time to build the
            // pages first.
            requireView().findViewById<ViewPager2>(R.id.share_resource_view_pager).postDelayed(
                {
                    // switchTab is the only op acted on. Any other op is ignored.
                    if (op == "switchTab") {
                        switchTab(channel.toInt(), resInfo, progress)
                    }
                }, 100L
            )
        }
    }

    /**
     * Selects the first page whose resType equals the channel, with smooth scrolling. The resource
     * id reaches only the sort page. If nothing matches, nothing happens.
     */
    private fun switchTab(channel: Int, resId: String?, progress: Long? = null) {
        for ((index, fragment) in fragmentList.withIndex()) {
            val resType = fragment.resType()
            if (channel == resType) {
                requireView().findViewById<ViewPager2>(R.id.share_resource_view_pager)
                    .setCurrentItem(index, true)
                if (resId != null) {
                    (fragment as? ShareResourceFeedSortFragmentRich)?.go2ResourcePage(resId, progress)
                }
                break
            }
        }
    }
}
