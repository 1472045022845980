/*
 * Shows resource-group categories as tabs over a ViewPager2, with skeleton placeholders while
 * loading and an empty view with a refresh button when no categories arrive. initView must run
 * before initData: it gives the pager its adapter, tab listener and skeletons, and only then does
 * the category observer attach a TabLayoutMediator and fill the adapter. The ViewModel comes from
 * the parent fragment's store, so it is the instance the parent gets for the same class. While the
 * empty view is visible, its top margin is worked out from the pager's screen position; otherwise
 * that layout request goes to the current page fragment.
 */
package com.cyviren.compass.resource.group.ui.home

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.valnetec.drive.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener
import com.google.android.material.tabs.TabLayout.Tab
import com.google.android.material.tabs.TabLayoutMediator
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.visible
import com.torsavio.united.widget.skeleton.ViewSkeletonScreen
import com.cyviren.compass.BaseApplication
import com.torsavio.united.core.os.ScreenUtils
import com.cyviren.compass.resource.group.ui.adapter.CategoryPagerAdapter
import com.cyviren.compass.resource.group.viewmodel.ResourceGroupHomeViewModel
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.widget.BaseFragment
import com.cyviren.compass.util.DensityUtils
import com.cyviren.compass.util.StatusBarUtils
import com.cyviren.compass.viewmodel.AppViewModelFactory

class ResourceGroupDiscoverFragment : BaseFragment() {

    /**
     * The ViewModel is scoped to the parent fragment as ViewModelStoreOwner, so a parent that asks
     * for this class gets the same instance. It stays null when there is no parent fragment, and
     * every use below is a safe call, so loading and observing then do nothing. Throws
     * IllegalStateException if the parent's application is not a BaseApplication.
     */
    private val viewModel: ResourceGroupHomeViewModel? by lazy {
        var viewModel: ResourceGroupHomeViewModel? = null
        parentFragment?.let {
            val curApplication = it.activity?.application
            if (curApplication !is BaseApplication) {
                throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
            }
            viewModel = ViewModelProvider(
                it, AppViewModelFactory.getInstance(curApplication)
            )[ResourceGroupHomeViewModel::class.java]
        }
        viewModel
    }

    /**
     * Built in initView; the category observer hides both, and the empty-view refresh button shows
     * them again before it reloads.
     */
    private var categorySkeletonScreen: ViewSkeletonScreen? = null
    private var viewpagerSkeletonScreen: ViewSkeletonScreen? = null

    private val categoryPageAdapter: CategoryPagerAdapter by lazy {
        CategoryPagerAdapter(this)
    }

    /**
     * Restyles the custom tab views that the mediator inflates. A selected tab gets the highlight
     * text colour, bold type and a tinted background; an unselected one goes back to black, normal
     * type and a transparent background. Reselecting only sets the colour and bold again. Every
     * call is null-safe, so a tab with no custom view is left alone.
     */
    class TabSelectionListener(
        private val context: Context, private val fragment: ResourceGroupDiscoverFragment
    ) : OnTabSelectedListener {
        override fun onTabSelected(tab: Tab?) {
            val customText = tab?.customView?.findViewById<TextView>(R.id.tabText)
            customText?.setTextColor(context.resources.getColor(R.color.color_0797C4))
            customText?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            tab?.customView?.setBackgroundResource(R.color.color_1a0797c4)
            // The tab tag holds the category classId set by the mediator; a missing tag is
            // reported as an empty string.
            StatisticsReporter.reportEvent("group_class_click", tab?.tag?.toString() ?: "")
        }

        override fun onTabUnselected(tab: Tab?) {
            tab?.customView?.findViewById<TextView>(R.id.tabText)
                ?.setTextColor(fragment.resources.getColor(R.color.black))
            tab?.customView?.setBackgroundResource(R.color.transparent)
            tab?.customView?.findViewById<TextView>(R.id.tabText)?.typeface =
                Typeface.defaultFromStyle(Typeface.NORMAL)
        }

        override fun onTabReselected(tab: Tab?) {
            tab?.customView?.findViewById<TextView>(R.id.tabText)
                ?.setTextColor(context.resources.getColor(R.color.color_0797C4))
            tab?.customView?.findViewById<TextView>(R.id.tabText)?.typeface =
                Typeface.defaultFromStyle(Typeface.BOLD)
        }
    }

    private fun initData() {
        initGroupCategoryData()
    }

    private fun initGroupCategoryData() {
        // The observer is registered before loadCategories, so it is in place when the load posts
        // its result; viewLifecycleOwner means this must run after the view exists.
        val ctx = context ?: return
        viewModel?.categoriesLiveData?.observe(viewLifecycleOwner) { categories ->
            categorySkeletonScreen?.hide()
            viewpagerSkeletonScreen?.hide()
            // A null or empty list hides the tabs and the pager and shows the empty group, which
            // layoutEmptyView then positions because it is now shown.
            if (categories.isNullOrEmpty()) {
                requireView().findViewById<TabLayout>(R.id.category_tabLayout).gone()
                requireView().findViewById<ViewPager2>(R.id.vp_container).gone()
                requireView().findViewById<ConstraintLayout>(R.id.empty_group).visible()
                layoutEmptyView()
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.empty_group).gone()
                requireView().findViewById<TabLayout>(R.id.category_tabLayout).visible()
                requireView().findViewById<ViewPager2>(R.id.vp_container).visible()
                // TabLayoutMediator needs the pager's adapter to be set before attach, and
                // initView does that. For each position it inflates a custom tab showing the
                // category's className and tagged with its classId; a position past the end of the
                // list keeps a default tab.
                TabLayoutMediator(
                    requireView().findViewById(R.id.category_tabLayout),
                    requireView().findViewById(R.id.vp_container)
                ) { tab, position ->
                    categories.getOrNull(position)?.let {
                        val tabLy = LayoutInflater.from(ctx)
                            .inflate(R.layout.resource_group_category_tab_item, null)
                        tabLy.findViewById<TextView>(R.id.tabText).text = it.className
                        tab.customView = tabLy
                        tab.tag = categories[position].classId
                    }
                }.attach()
                categoryPageAdapter.setCategories(categories)
                StatisticsReporter.reportShowEvent("group_class_tab_show")
            }
        }
        viewModel?.loadCategories(ctx)
    }

    private fun initView() {
        val ctx = context ?: return
        // The adapter must be set here, before initData attaches the TabLayoutMediator.
        requireView().findViewById<ViewPager2>(R.id.vp_container).adapter = categoryPageAdapter
        requireView().findViewById<ViewPager2>(R.id.vp_container).offscreenPageLimit = -1
        requireView().findViewById<TabLayout>(R.id.category_tabLayout).addOnTabSelectedListener(
            TabSelectionListener(ctx, this)
        )

        categorySkeletonScreen = ViewSkeletonScreen.Builder(
            requireView().findViewById<TabLayout>(
                R.id.category_tabLayout
            )
        ).load(R.layout.resource_group_category_skeleton).build()
        viewpagerSkeletonScreen = ViewSkeletonScreen.Builder(
            requireView().findViewById<ViewPager2>(
                R.id.vp_container
            )
        ).load(R.layout.resource_group_discover_viewpager_skeleton).build()
        // Refresh hides the empty group and shows the skeletons; when the reload answers, the same
        // categories observer hides them again and picks the empty view or the tabs.
        requireView().findViewById<TextView>(R.id.empty_refresh).setOnClickListener {
            requireView().findViewById<ConstraintLayout>(R.id.empty_group).gone()
            categorySkeletonScreen?.show()
            viewpagerSkeletonScreen?.show()
            viewModel?.loadCategories(ctx)
        }
    }

    // 设置emptyView的位置
    fun layoutEmptyView() {
        // Centres the empty view below the pager top: margin = (screenHeight + statusBarHeight -
        // pagerTop - 60dp - 240dp) / 2. With a screen height of 2000 px, a status bar of 80 px, a
        // pager top of 600 px and 3 px per dp, that is (2000 + 80 - 600 - 180 - 720) / 2 = 290 px.
        // When the empty group is not shown, the call goes to the adapter's fragment for the
        // current page, if there is one.
        val emptyContainer = requireView().findViewById<ConstraintLayout>(R.id.empty_group)
        if (emptyContainer.isShown) {
            val layoutParams = requireView().findViewById<ViewGroup>(R.id.empty_group)
                .layoutParams as? ConstraintLayout.LayoutParams
            if (layoutParams != null) {
                val location = IntArray(2)
                requireView().findViewById<ViewPager2>(R.id.vp_container)
                    .getLocationOnScreen(location)
                layoutParams.topMargin = ((ScreenUtils.getScreenHeight(context)
                        + StatusBarUtils.getStatusBarHeight(context) - location[1]
                        - DensityUtils.dpToPx(60f)
                        - DensityUtils.dpToPx(240f)) / 2)
                requireView().findViewById<ViewGroup>(R.id.empty_group)?.layoutParams =
                    layoutParams
            }
        } else {
            categoryPageAdapter.getFragment(requireView().findViewById<ViewPager2>(R.id.vp_container).currentItem)
                ?.layoutEmptyView()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        mLayoutView = inflater.inflate(
            R.layout.fragment_resource_group_home_discover, container, false
        )
        return mLayoutView
    }

    /**
     * Hide and show do not run onViewCreated again, so the show event is reported here each time
     * the fragment is revealed.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            StatisticsReporter.reportShowEvent("resource_group_discover_group_show")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        StatisticsReporter.reportShowEvent("resource_group_discover_group_show")
    }

    companion object {
        const val TAG = "ResourceGroupDiscoverFragment"
    }
}
