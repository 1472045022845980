/*
 * Drives the search result area, where a pager of result pages is kept in step with two tab
 * strips: an inline one and a sticky one. The shared view model's selected-tab value is the single
 * source of truth. Tab clicks and page swipes write a tab type into it, and its observer moves
 * both strips and the pager to the matching index. Each emission of the tab-type list rebuilds the
 * adapter contents, both strips, the scroll recorder and the tips close button. Because init
 * observes with the fragment's viewLifecycleOwner, the fragment's view must already exist when
 * this holder is built.
 */
package com.cyviren.compass.shareresource.ui.search.viewholder

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2
import com.google.android.material.tabs.TabLayout
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.show
import com.cyviren.compass.extension.VMStore
import com.cyviren.compass.extension.vmStores
import com.cyviren.compass.lib_business_share_resource.bindings.PagerTabsBinding
import com.cyviren.compass.shareresource.ui.SearchRecommendFragment
import com.cyviren.compass.shareresource.ui.adapter.SearchResultPagerAdapter
import com.cyviren.compass.shareresource.ui.search.view.SearchRefreshLayout
import com.cyviren.compass.shareresource.ui.search.view.SearchTabSelectedListener
import com.cyviren.compass.shareresource.ui.search.view.SearchWebView
import com.cyviren.compass.shareresource.ui.search.view.sticky.ObservableScrollView
import com.cyviren.compass.shareresource.viewmodel.SearchViewModel

/**
 * 结果区Holder：显示分类搜索结果，并同步结果区与吸顶 tabLayout 的选中状态。
 */
@SuppressLint("ClickableViewAccessibility")
class SearchResultResourcesViewHolder(
    private val fragment: SearchRecommendFragment,
    private val binding: PagerTabsBinding,
    private val stickyTabLayout: TabLayout
) {

    // 按公共 key 共享 VMStore，使多个页面共用同一个 SearchViewModel
    @get:JvmName("getViewModelValue") private val viewModel: SearchViewModel by run {
        // The store for this key is created once and then reused, so every holder built with it
        // resolves the same SearchViewModel. The fragment is registered with the store before the
        // lazy is created.
        val key = SearchViewModel.commonTag
        val store: VMStore
        if (vmStores.keys.contains(key)) {
            store = vmStores[key]!!
        } else {
            store = VMStore()
            vmStores[key] = store
        }
        store.register(fragment)
        // The model is created on first access through NewInstanceFactory, which requires
        // SearchViewModel to have a no-argument constructor.
        ViewModelLazy(
            SearchViewModel::class,
            { store.viewModelStore },
            { ViewModelProvider.NewInstanceFactory() }
        )
    }
    /**
     * Kept in a field so the same instance can be removed and then re-added on searchStartedLive.
     */
    private val visibilityObserver = Observer<Boolean> { onTipsVisibilityChanged(it) }

    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        // Example: with tab types [1, 2, 6], swiping to page 2 writes 6. The selected-tab observer
        // then finds index 2, which already equals the pager's current item, so it does not move
        // the pager again.
        override fun onPageSelected(position: Int) {
            // A position beyond the tab-type list leaves the selected tab unchanged.
            val selectTab = getTabTypes().getOrNull(position) ?: return
            getViewModel().getSelectedTab().value = selectTab
            restoreScrollPosition()
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    }

    /**
     * Maps each pager index to the last scrollY recorded for it. It is cleared on every rebuild,
     * because after the tab types change an index can refer to a different type.
     */
    private val tabScrollPosLog by lazy {
        HashMap<Int, Int>()
    }

    init {
        observeViewModel()
    }


    /**
     * 设置 Tips 可见性
     */
    private fun setTipsVisible(visible: Boolean) {
        binding.tipsLayout.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun restoreScrollPosition() {
        // A page that has never been scrolled has no entry, so switching to it scrolls to the top.
        val scrollY = tabScrollPosLog[binding.pager.currentItem] ?: 0

        getScrollView ()?.scrollTo(0, scrollY)
    }


    private fun getViewModel(): SearchViewModel = viewModel

    private fun getScrollPositions(): HashMap<Int, Int> = tabScrollPosLog

    // 当前展示的 tab 类型集合
    private fun getTabTypes(): List<Int> {
        return getViewModel().tabTypesLive.value ?: emptyList()
    }

    /**
     * All pages share one scroll view, so each scroll event is stored under the page showing at
     * that moment.
     */
    private fun bindScrollListener() {
        getScrollPositions().clear()

        getScrollView()?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            getScrollPositions()[binding.pager.currentItem] = scrollY
        })
    }

    /**
     * 绑定Tips关闭按钮
     */
    private fun bindTipsClose(view: View) {
        // If the layout has no ivTipsClose view, no listener is bound.
        view.findViewById<View>(R.id.ivTipsClose)?.setOnClickListener {
            // 关闭时写入持久化标志
            ConfigManager2.getInstance()
                .putBoolean("key_search_disclaimer", true)

            // Setting loading to false triggers the isLoading observer, which hides the tips.
            getViewModel().setLoading(false)
        }


    }

    private fun observeViewModel() {
        getViewModel().tabTypesLive.observe(fragment.viewLifecycleOwner) {
            setupPager()
        }

        // A type missing from the current list, such as a selection left over from an earlier
        // list, gives index -1 and is ignored.
        getViewModel().getSelectedTab().observe(fragment.viewLifecycleOwner) { type ->
            val index = getTabTypes().indexOf(type)
            if (index < 0) {
                return@observe
            }

            // 仅在索引变化时更新 UI
            if (binding.tabLayout.selectedTabPosition != index) {
                binding.tabLayout.selectTab(binding.tabLayout.getTabAt(index))
            }

            if (stickyTabLayout.selectedTabPosition != index) {
                stickyTabLayout.selectTab(stickyTabLayout.getTabAt(index))
            }

            // Setting the same value again still notifies LiveData observers. Without these
            // checks, selecting a tab would write its type back and select the tab again, over and
            // over.
            if (binding.pager.currentItem != index) {
                binding.pager.currentItem = index
            }

            // Tips show only for type 5 while loading. The isLoading observer below applies the
            // same rule, so either update order gives the same result.
            setTipsVisible(type == 5 && getViewModel().getIsLoading().value==true)
            if (isSixthTabSelected()){
               stickyTabLayout.show()
            }
            updatePagerHeight()
        }

        // LiveData rejects the same observer on a different lifecycle owner. Removing it first
        // lets it be attached to the current view owner.
        getViewModel().searchStartedLive.removeObserver(visibilityObserver)

        getViewModel().searchStartedLive.observe(fragment.viewLifecycleOwner, visibilityObserver)

        getViewModel().getIsLoading().observe(fragment.viewLifecycleOwner) { isLoading ->
            val show = isLoading && getViewModel().getSelectedTab().value == 5
            setTipsVisible(show)
        }
    }

    /**
     * Type codes map to title strings, and unknown codes get an empty title. Only the first tab
     * gets the selected colour here, since setupPager resets the pager to item 0.
     */
    private fun setupTabs(tabLayout: TabLayout) {
        tabLayout.removeAllTabs()
        getTabTypes().map { type ->
            when (type) {
                1 ->  tabLayout.context.getString (R.string.share_resource_tab_reply)
                2 -> tabLayout.context.getString (R.string.share_resource_tab_website)
                3 ->   tabLayout.context.getString (R.string.share_resource_tab_resource)
                4 ->  tabLayout.context.getString (R.string.share_resource_tab_community)
                5 ->  tabLayout.context.getString (R.string.ss_advanced_search_result_cs_no_isn_query)
                6 ->
                    tabLayout.context.getString(R.string.share_resource_tab_web_search)

                else -> ""
            }
        }.forEachIndexed { index, title ->
            val tab = tabLayout.newTab()
            val customView =
                LayoutInflater.from(tabLayout.context)
                    .inflate(R.layout.search_result_tab_item, null, false)
            val textView = customView.findViewById<TextView>(R.id.tabText)

            textView.text = title

            if (index == 0) {
                textView.setTextColor(SearchTabSelectedListener.selectedTextColor)
            }

            tab.customView = customView

            tabLayout.addTab(tab)
        }

        // Listeners are cleared first so that repeated rebuilds do not stack them. Both strips get
        // the same listener.
        tabLayout.clearOnTabSelectedListeners()
        tabLayout.addOnTabSelectedListener(object : SearchTabSelectedListener() {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                super.onTabSelected(tab)

                tab ?: return
                // A tab position beyond the tab-type list leaves the selected tab unchanged.
                getViewModel().getSelectedTab().value = getTabTypes().getOrNull(tab.position)?: return
            }
        })
    }

    private fun onTipsVisibilityChanged(visible: Boolean) {
        if (!visible) {
        } else {
        }
    }

    /**
     * For type 6, the pager gets a fixed height. Example: a refresh layout 1800 px tall and an
     * inline strip bottom of 200 give a pager height of 1600. If the refresh layout is missing,
     * wrap-content is still turned off but the pager keeps its old layout params.
     */
    private fun updatePagerHeight() {
        if (isSixthTabSelected()){
            binding.pager.enableWrapContent = false
            val lp: LinearLayout.LayoutParams
            val height = getRefreshLayout()?.height?:return
            val stickyTabHeight = binding.tabLayout.bottom

            lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height - stickyTabHeight)
            binding.pager.layoutParams = lp
        }else {
            binding.pager.enableWrapContent = true
            binding.pager.resetHeight()
        }
    }

    private fun setupPager() {
        val pager = binding.pager

        // The first emission keeps every page offscreen, with the limit set to the tab count.
        // Later emissions only pass the new types to the adapter and leave the limit as it was.
        if (pager.adapter == null) {
            pager.offscreenPageLimit = getTabTypes().size
            pager.adapter =
                SearchResultPagerAdapter(
                    fragment. childFragmentManager,
                    getTabTypes()
                )
        } else {
            (pager.adapter as? SearchResultPagerAdapter)?.updateTabTypes(getTabTypes())
        }

        // Removing the listener before adding it keeps exactly one copy registered across
        // rebuilds.
        pager.removeOnPageChangeListener(pageChangeListener)
        pager.addOnPageChangeListener(pageChangeListener)


    // 默认选中首项
        pager.setCurrentItem(0)

        // The height is recalculated after the reset to item 0, so the mode matches the new page.
        updatePagerHeight()

        bindScrollListener()
        setupTabs( binding.tabLayout)
        setupTabs(stickyTabLayout)
        bindTipsClose(binding.tipsLayout)


        // The inline strip shows only in special keyword mode, which is also when
        // updateTabsVisibility leaves the sticky strip alone.
        stickyTabLayout.show()
        if (getViewModel().getSpecialKeywordMode().value == true) {
            binding.tabLayout.show()

        } else {
            binding.tabLayout.gone()
        }
    }

    /**
     * 隐藏结果区
     */
    fun hideContent() {
        binding.root.gone()
    }

    /**
     * 隐藏分区标题
     */
    fun hideSectionTitle() {
        binding.sectionTitle.gone()
    }

    /**
     * 更新吸顶 Tab 可见性：结果区 Tab 滚出容器顶部时显示吸顶 Tab
     */
    fun updateTabsVisibility(scrollContainer: ViewGroup) {
        if (getViewModel().getSpecialKeywordMode().value == true) return

        val scrollLocation = IntArray(2)

        scrollContainer.getLocationOnScreen(scrollLocation)

        val tabLayoutLocation = IntArray(2)

        binding.tabLayout.getLocationOnScreen(tabLayoutLocation)

        // Both values are screen Y coordinates. Example: a container top of 300 and a tab top of
        // 250 mean the inline strip has scrolled above the container, so the sticky strip is
        // shown. Type 6 always hides it here.
        val scrollY = scrollLocation[1]

        val tabY = tabLayoutLocation[1]

        stickyTabLayout.visibility = if (isSixthTabSelected() || tabY >= scrollY) View.GONE else View.VISIBLE
    }



    /**
     * 获取当前选中 tab 对应的 Fragment 实例
     */
    fun getCurrentFragment(): Fragment? {
        val adapter = binding.pager.adapter as? SearchResultPagerAdapter

        // The adapter's fragments are keyed by tab type, not by page index, so the current index
        // is first turned into a type.
        return adapter?.fragments?.get(getTabTypes()[binding.pager.currentItem])
    }

    fun getRefreshLayout(): SearchRefreshLayout? {
        return fragment.view?.findViewById(R.id.refreshLayout)
    }

    /**
     * 获取刷新布局内的滚动视图
     */
    fun getScrollView(): ObservableScrollView? {
        // Expects the refresh layout's first child to be a ViewGroup whose first child is the
        // ObservableScrollView. Any other structure gives null.
        return getRefreshLayout()?.getChildAt(0)?.let { it as? ViewGroup }?.getChildAt(0) as? ObservableScrollView
    }

    /**
     * 获取 WebView
     */
    fun getWebView(): SearchWebView? {
        // Searches the pager's attached page views, so it returns null when the page that holds
        // the webView is not attached.
        return binding.pager.findViewById(R.id.webView)
    }

    /**
     * 显示结果区
     */
    fun showContent() {
        binding.root.show()
    }

    fun showSectionTitle() {
        binding.sectionTitle.show()
    }

    /**
     * Type 6 is the mode that uses a fixed pager height and its own sticky-strip rules.
     */
    fun isSixthTabSelected() = getViewModel().getSelectedTab().value ==  6

}
