/*
 * Shows the recent-items cards in a RecyclerView fed by RecentlyViewModel's cardListLiveData,
 * switching between loading, list and empty views. A ViewPageMonitor starts timing when the layout
 * is inflated and records an end each time a list arrives. An adapter data observer reacts to card
 * removals by moving or dropping the recent card and then refreshing the empty view. The observer
 * is registered in onViewCreated and unregistered in onDestroyView, so the two calls stay paired.
 */
package com.jaldevel.drive.home.shortcut.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.jaldevel.drive.home.homecard.adapter.HomeCardAdapter
import com.jaldevel.drive.home.shortcut.viewmodel.RecentlyViewModel
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.widget.BaseFragment
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.clientmonitor.core.ViewPageMonitor
import com.torsavio.united.widget.ViewVisibilityUtils

@Tag("HomeShortcutRecentlyTabFragment")
class HomeShortcutRecentlyTabFragment : BaseFragment() {
    /**
     * Built on first use in onCreateView, with a 10000 ms timeout. requireContext throws if the
     * fragment is not attached.
     */
    private val viewPageMonitor: ViewPageMonitor by lazy {
        ViewPageMonitor(
            requireContext().applicationContext,
            "view_page_duration_monitor",
            javaClass.simpleName,
            timeoutMillis = 10000L
        )
    }

    private val homeCardAdapter: HomeCardAdapter by lazy {
        HomeCardAdapter(this)
    }

    /**
     * This is scoped to this fragment. It throws if the activity is missing or its application is
     * not a BaseApplication, because a null application also fails the type check.
     */
    private val recentlyViewModel: RecentlyViewModel by lazy {
        val curActivity = activity
        val curApplication = curActivity?.application
        if (curApplication is BaseApplication) {
            ViewModelProvider(
                this,
                ViewModelFactories.viewModelFactoryProvider.viewModelFactory(curApplication)
            ).get(RecentlyViewModel::class.java)
        } else {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        }
    }

    private val recyclerView: RecyclerView by lazy {
        findViewById(R.id.recycler_view) as RecyclerView
    }
    private val emptyView: View by lazy {
        findViewById(R.id.recent_tab_empty_view)
    }
    private val loadingView: View by lazy {
        findViewById(R.id.loading_view)
    }

    /**
     * Only removals are handled; the changes setData makes do not reach this code.
     */
    private val adapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            updateAdHomeRecentCard()
            showEmptyView(homeCardAdapter.itemCount == 0)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewPageMonitor.start(System.currentTimeMillis())
        mLayoutView = inflater.inflate(R.layout.recent_shortcuts_tab_fragment_layout, container, false)
        return mLayoutView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        context?.run {
            recyclerView.layoutManager = LinearLayoutManager(this)
        }
        // Registered before the adapter is attached so no removal is missed.
        homeCardAdapter.registerAdapterDataObserver(adapterDataObserver)
        recyclerView.adapter = homeCardAdapter
        recentlyViewModel.cardListLiveData.observe(viewLifecycleOwner, { list ->
            "recordCardListLiveData setData".d()
            ViewVisibilityUtils.hide(loadingView)
            homeCardAdapter.setData(list)
            showEmptyView(homeCardAdapter.itemCount <= 0)
            // The end is recorded on every list emission, not only the first.
            viewPageMonitor.recordEnd(System.currentTimeMillis())
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        homeCardAdapter.unregisterAdapterDataObserver(adapterDataObserver)
    }

    private fun updateAdHomeRecentCard() {
        // Does nothing unless the card is marked visible; false and null both return early.
        if (recentlyViewModel.cardVisibleLiveData.value != true) {
            return
        }
        // The pair's first value is used as the card's position and its second as the card itself,
        // which may be null.
        val position2AdHomeCard = homeCardAdapter.findRecentCard()
        // 卡片数量不足3个时，只删除广告卡片并隐藏卡片
        if (homeCardAdapter.itemCount < 3) {
            // With fewer than 3 items the recent card is removed, and visibility is cleared only
            // if that removal succeeds.
            if (homeCardAdapter.removeRecentCard(position2AdHomeCard.first)) {
                recentlyViewModel.setCardVisible(false)
            }
        } else {
            val adHomeCard = position2AdHomeCard.second
            if (adHomeCard != null && homeCardAdapter.removeRecentCard(position2AdHomeCard.first)) {
                // For example, with 5 items and the card at position 0, it is removed and
                // reinserted at index 2, so it stays in third place.
                homeCardAdapter.insertCard(adHomeCard, 2)
            }
        }
    }

    private fun showEmptyView(show: Boolean) {
        ViewVisibilityUtils.setVisible(emptyView, show)
        // Logs every call, hiding as well as showing, with "true" or "false" as the value.
        StatisticsLogger.log("home_shortcut_recent_show", show.toString())
    }

}
