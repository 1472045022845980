/*
 * Shows resource-group categories as a tab strip over a pager, fed by the categories LiveData of a
 * view model shared with the parent fragment. After the view is created, initView wires the page
 * adapter, the tab listener, the skeleton placeholders and the refresh button. initData then
 * registers the categories observer and asks the view model to load. Each emission hides the
 * skeletons and either shows the empty view, positioned by layoutEmptyView, or builds the tabs and
 * hands the list to the adapter. The refresh button leaves the empty state and reloads, so its
 * result arrives through the same observer.
 */
package com.jaldevel.drive.resource.group.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.jaldevel.drive.resource.group.ui.adapter.CategoryPageAdapter
import com.jaldevel.drive.resource.group.viewmodel.ResourceGroupViewModel
import com.jaldevel.drive.sns.ui.util.screen.DensityConverter
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.widget.BaseFragment
import com.jaldevel.drive.util.DisplayUtils
import com.jaldevel.drive.util.PixelUtils
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import com.torsavio.united.widget.skeleton.SkeletonScreen

class ResourceGroupDiscoverFragment : BaseFragment() {

    /**
     * Lazy, so the adapter is created for this fragment on first use in initView and the same
     * instance serves every later emission.
     */
    private val categoryPageAdapter: CategoryPageAdapter by lazy {
        CategoryPageAdapter(this)
    }

    /**
     * Scoped to the parent fragment, so fragments under that parent share one view model. It is
     * null when there is no parent fragment, and every use below is null-safe, so nothing loads in
     * that case. It throws when the application is not a BaseApplication, which includes a null
     * activity.
     */
    private val viewModel: ResourceGroupViewModel? by lazy {
        parentFragment?.let { rootFragment ->
            val application = rootFragment.activity?.application
            if (application !is BaseApplication) {
                throw IllegalStateException("curApplication($application) is not BaseApplication")
            }
            ViewModelProvider(
                rootFragment, ViewModelFactories.viewModelFactoryProvider.getFactory(application)
            )[ResourceGroupViewModel::class.java]
        }
    }

    /**
     * Placeholders over the tab strip and the pager; created in initView, shown on refresh and
     * hidden on every categories emission.
     */
    private var categorySkeletonScreen: SkeletonScreen? = null

    private var viewpagerSkeletonScreen: SkeletonScreen? = null

    companion object {
        const val TAG = "ResourceGroupDiscoverFragment"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mLayoutView = inflater.inflate(R.layout.fragment_resource_group_discover, container, false)
        return mLayoutView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        StatisticsLogger.logEvent("resource_group_discover_group_show")
    }

    private fun initView() {
        // Returns before wiring anything when the fragment is not attached to a context.
        val context = context ?: return
        requireView().findViewById<ViewPager2>(R.id.vp_container).adapter = categoryPageAdapter
        requireView().findViewById<ViewPager2>(R.id.vp_container).offscreenPageLimit =
            ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT

        requireView().findViewById<TabLayout>(R.id.category_tabLayout)
            .addOnTabSelectedListener(TabSelectionListener(context, this))
        categorySkeletonScreen = SkeletonScreen.Builder(requireView().findViewById(R.id.category_tabLayout))
            .setLayoutId(R.layout.rg_list_tab_skeleton_layout)
            .build()
        viewpagerSkeletonScreen = SkeletonScreen.Builder(requireView().findViewById(R.id.vp_container))
            .setLayoutId(R.layout.rg_list_viewpager_skeleton_layout)
            .build()

        // Shows the skeletons before loading; the next categories emission hides them again.
        requireView().findViewById<TextView>(R.id.tv_refresh).setOnClickListener {
            requireView().findViewById<ConstraintLayout>(R.id.empty_group).hide()
            categorySkeletonScreen?.show()
            viewpagerSkeletonScreen?.show()
            viewModel?.loadData(context)
        }
    }

    private fun initData() {
        initGroupCategoryData()
    }

    private fun initGroupCategoryData() {
        val context = context ?: return
        // Tied to the view lifecycle, so the observer is removed when the view is destroyed. A
        // null or empty list shows empty_group in place of the tabs and pager.
        viewModel?.categories?.observe(viewLifecycleOwner) { categories ->
            categorySkeletonScreen?.hide()
            viewpagerSkeletonScreen?.hide()
            if (categories.isNullOrEmpty()) {
                requireView().findViewById<TabLayout>(R.id.category_tabLayout).hide()
                requireView().findViewById<ViewPager2>(R.id.vp_container).hide()
                requireView().findViewById<ConstraintLayout>(R.id.empty_group).show()
                layoutEmptyView()
                return@observe
            }
            requireView().findViewById<ConstraintLayout>(R.id.empty_group).hide()
            requireView().findViewById<TabLayout>(R.id.category_tabLayout).show()
            requireView().findViewById<ViewPager2>(R.id.vp_container).show()
            // A new mediator is created and attached on each emission. Each tab gets a custom
            // title view and its classId as tag, which TabSelectionListener logs. getOrNull leaves
            // a tab without a custom view when the position has no category.
            TabLayoutMediator(
                requireView().findViewById(R.id.category_tabLayout),
                requireView().findViewById(R.id.vp_container)
            ) { tab, position ->
                categories.getOrNull(position)?.let { item ->
                    val tabView = LayoutInflater.from(context).inflate(R.layout.rg_tab_item, null)
                    tabView.findViewById<TextView>(R.id.tv_title).text = item.className
                    tab.customView = tabView
                    tab.tag = categories[position].classId
                }
            }.attach()
            categoryPageAdapter.setCategories(categories)

            StatisticsLogger.logEvent("group_class_tab_show")
        }
        // Called after the observer is registered so the loaded list reaches it.
        viewModel?.loadData(context)
    }

    /**
     * Logs the show event each time the fragment becomes visible again; onViewCreated logs it the
     * first time.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            StatisticsLogger.logEvent("resource_group_discover_group_show")
        }
    }

    /**
     * Sets the top margin of this fragment's empty view when it is shown. Otherwise it passes the
     * call to the fragment for the pager's current page, if the adapter returns one.
     */
    fun layoutEmptyView() {
        if (requireView().findViewById<ConstraintLayout>(R.id.empty_group).isShown) {
            // Centers the empty view vertically in the screen area below the pager's top edge
            (requireView().findViewById<ConstraintLayout>(R.id.empty_group)?.layoutParams
                    as? ConstraintLayout.LayoutParams)?.let { layoutParam ->
                val viewPager2ScreenYx = IntArray(2)
                requireView().findViewById<ViewPager2>(R.id.vp_container).getLocationOnScreen(viewPager2ScreenYx)
                val maxHeight =
                    DensityConverter.getScreenHeight(context) + DisplayUtils.getStatusBarHeight(context)
                val emptyViewHeight = PixelUtils.dp2px(240f)
                val bottomMargin = PixelUtils.dp2px(60f)
                // Splits the space below the pager's top edge around the empty view. For example,
                // maxHeight 2000, pager top 400, bottomMargin 180 and emptyViewHeight 720 give
                // (2000 - 400 - 180 - 720) / 2 = 350. Integer division drops any remainder.
                val topMargin = (maxHeight - viewPager2ScreenYx[1] - bottomMargin - emptyViewHeight) / 2
                layoutParam.topMargin = topMargin
                requireView().findViewById<ConstraintLayout>(R.id.empty_group)?.layoutParams = layoutParam
            }
        } else {
            categoryPageAdapter.getFragment(
                requireView().findViewById<ViewPager2>(R.id.vp_container).currentItem
            )?.layoutEmptyView()
        }
    }
}
