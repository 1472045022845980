/*
 * Shows the recent-items tab as a RecyclerView of home cards fed by
 * HomeShortcutRecentlyViewModel.recordCards. A page-duration monitor starts when the layout is
 * inflated and is stopped each time a card list arrives. An adapter observer reacts to card
 * removals by moving or dropping the ad card and updating the empty view. That observer is
 * registered in onViewCreated and unregistered in onDestroyView. Each empty-view update is also
 * reported to StatisticsReporter.
 */
package com.cyviren.compass.home.shortcut.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.clientmonitor.core.PageDurationMonitor
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.setVisible
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.home.homecard.adapter.HomeCardAdapter
import com.cyviren.compass.home.shortcut.viewmodel.HomeShortcutRecentlyViewModel
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.widget.BaseFragment
import com.cyviren.compass.viewmodel.AppViewModelFactory

@Tag("HomeShortcutRecentlyTabFragment")
class HomeShortcutRecentlyTabFragment : BaseFragment() {

    /**
     * Lazy, so requireContext first runs in onCreateView, when the fragment is attached.
     */
    private val viewPageMonitor by lazy {
        PageDurationMonitor(
            requireContext().applicationContext,
            "view_page_duration_monitor",
            this::class.java.simpleName,
            maxDuration = 10000L
        )
    }

    private val homeCardAdapter: HomeCardAdapter by lazy { HomeCardAdapter(this) }

    /**
     * Throws IllegalStateException when the activity is null or its application is not a
     * BaseApplication, because in both cases curApplication fails the type check.
     */
    private val recentlyViewModel: HomeShortcutRecentlyViewModel by lazy {
        val curApplication = activity?.application
        if (curApplication !is BaseApplication) {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        }
        ViewModelProvider(this, AppViewModelFactory.getFactory(curApplication))[HomeShortcutRecentlyViewModel::class.java]
    }

    /**
     * The views are resolved on first access, so they must not be touched before onCreateView has
     * inflated the layout.
     */
    private val recyclerView: RecyclerView by lazy {
        findViewById(R.id.recycler_view) as RecyclerView
    }

    private val emptyView: View by lazy {
        findViewById(R.id.ll_empty)
    }

    private val loadingView: View by lazy {
        findViewById(R.id.ll_loading)
    }

    private val adapterDataObserver = object : RecyclerView.AdapterDataObserver() {

        // Only removals are handled here. Full data sets from the view model update the empty view
        // in the recordCards observer instead.
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            updateAdHomeRecentCard()
            showEmptyView(homeCardAdapter.itemCount == 0)
        }
    }

    private fun showEmptyView(show: Boolean) {
        emptyView.setVisible(show)
        // The visibility is sent as "true" or "false".
        StatisticsReporter.report("home_shortcut_recent_show", show.toString())
    }

    /**
     * Runs only while hasRecords is true. The first value of findAdCard is passed to removeCard.
     * The second value, when not null, is inserted again at index 2. For example, with 2 items
     * left the ad card is removed and hasRecords turns false. With 5 items and a non-null second
     * value the card is removed and inserted at index 2. With a null second value nothing changes.
     */
    private fun updateAdHomeRecentCard() {
        if (recentlyViewModel.hasRecords.value != true) {
            return
        }
        val p = homeCardAdapter.findAdCard()
        if (homeCardAdapter.itemCount < 3) {
            val result = homeCardAdapter.removeCard(p.first)
            if (result) {
                recentlyViewModel.setHasRecordsState(false)
            }
        } else {
            val pair = p.second ?: return
            val result = homeCardAdapter.removeCard(p.first)
            if (!result) {
                return
            }
            homeCardAdapter.insertCard(pair, 2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Timing starts before inflation, so the measured duration covers layout and the first
        // data delivery.
        viewPageMonitor.start(System.currentTimeMillis())
        return inflater.inflate(R.layout.home_shortcut_recently_tab_fragment, container, false)
            .also {
                mLayoutView = it
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter is a fragment field that outlives its view. Unregistering here prevents a
        // second registration in the next onViewCreated, which RecyclerView rejects with
        // IllegalStateException.
        homeCardAdapter.unregisterAdapterDataObserver(adapterDataObserver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        context?.let {
            recyclerView.layoutManager = LinearLayoutManager(it)
        }

        homeCardAdapter.registerAdapterDataObserver(adapterDataObserver)
        recyclerView.adapter = homeCardAdapter
        // Observed with viewLifecycleOwner, so updates stop when the view is destroyed. Each
        // delivery hides the loading view, replaces all cards, updates the empty view and stops
        // the monitor.
        recentlyViewModel.recordCards.observe(viewLifecycleOwner) {
            "recordCardListLiveData setData".d()
            loadingView.hide()
            homeCardAdapter.setData(it)
            showEmptyView(homeCardAdapter.itemCount <= 0)
            viewPageMonitor.stop(System.currentTimeMillis())
        }
    }
}
