/*
 * Shows the group's request records as three tabbed pages, fed by a ViewPager2 whose pager adapter
 * is keyed by the group id. initData shows a loading dialog, observes the result of getRecords(0)
 * on an activity-scoped view model, and then calls fetchRecords. Each emission dismisses the
 * dialog and either shows the empty state or rebuilds the tab mediator and passes the status list
 * to the pager. Both request buttons call requestResource on the same view model, and the tab
 * listener restyles the custom tab views that the mediator inflates.
 */
package com.jaldevel.drive.resource.group.ui.request

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.jaldevel.drive.resource.group.ui.adapter.RecordStatusItem
import com.jaldevel.drive.resource.group.ui.adapter.RecordStatusPagerAdapter
import com.jaldevel.drive.resource.group.viewmodel.ResourceGroupViewModel2
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.widget.BaseFragment
import com.jaldevel.drive.ui.widget.LoadingDialog
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.torsavio.united.widget.ViewVisibilityUtils

/**
 * 资源求片记录列表，按状态分 3 个列表切换展示
 */
class RequestResourceRecordFragment : BaseFragment() {

    companion object {
        const val TAG = "RequestResourceRecordFragment"
    }

    /**
     * The codes are listed in the order 0, 2, 1, and the mediator reads titles by position, so tab
     * 0 is "all", tab 1 is "searched" and tab 2 is "searching". Without a context the list is
     * empty.
     */
    private val requestRecordStatusList by lazy {
        context?.let {
            listOf(
                RecordStatusItem(
                    0,
                    it.getString(R.string.all)
                ),
                RecordStatusItem(
                    2,
                    it.getString(R.string.searched)
                ),
                RecordStatusItem(
                    1,
                    it.getString(R.string.searching)
                )
            )
        } ?: emptyList()
    }

    /**
     * Scoped to the activity, so fragments in the same activity that use this factory share one
     * instance. It is null when the fragment has no activity, which is why every call uses ?., and
     * it throws if the application is not a BaseApplication.
     */
    private val viewModel by lazy {
        activity?.let {
            val app = it.application
            if (app !is BaseApplication) {
                throw IllegalStateException("curApplication($app) is not BaseApplication")
            }
            ViewModelProvider(
                it,
                ViewModelFactories.getRequireViewModelFactory(app)
            ).get(ResourceGroupViewModel2::class.java)
        }
    }

    private val groupId by lazy { arguments?.getString("param_group_id").orEmpty() }

    /**
     * Uses childFragmentManager and this fragment's lifecycle, so each page lives as a child
     * fragment of this one.
     */
    private val recordStatusAdapter by lazy {
        RecordStatusPagerAdapter(
            childFragmentManager,
            lifecycle,
            groupId
        )
    }

    private val loadingDialog by lazy {
        LoadingDialog.build(context, getString(R.string.common_loading))
    }

    /**
     * Kept so the previous mediator can be detached before a new one is attached on each non-empty
     * emission.
     */
    private var tabLayoutMediator: TabLayoutMediator? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mLayoutView = inflater.inflate(
            R.layout.fragment_resource_group_request_resource_record,
            container,
            false
        )
        return mLayoutView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }

    private fun initView() {
        requireView().findViewById<ViewPager2>(R.id.request_record_vp).adapter = recordStatusAdapter
        // -1 is ViewPager2's default offscreen limit, which leaves page retention to the
        // RecyclerView's own caching.
        requireView().findViewById<ViewPager2>(R.id.request_record_vp).offscreenPageLimit = -1
        requireView().findViewById<TabLayout>(R.id.status_tab_layout)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                // The styling applies only to tabs that have a custom view. Tabs without one are
                // skipped through the safe calls.
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    val view = tab?.customView
                    view?.findViewById<TextView>(R.id.tab_title)
                        ?.setTextColor(resources.getColor(R.color.color_202124))
                    view?.findViewById<TextView>(R.id.tab_title)?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    view?.setBackgroundResource(R.drawable.bg_radius20_selected_record_status_tab)
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    val view = tab?.customView
                    view?.findViewById<TextView>(R.id.tab_title)
                        ?.setTextColor(resources.getColor(R.color.color_5F6368))
                    view?.setBackgroundResource(R.drawable.bg_radius20_unselected_record_status_tab)
                    view?.findViewById<TextView>(R.id.tab_title)?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                }

                // Reselection reapplies the bold selected text but does not touch the background,
                // which is still set from the earlier selection.
                override fun onTabReselected(tab: TabLayout.Tab?) {
                    val view = tab?.customView
                    view?.findViewById<TextView>(R.id.tab_title)
                        ?.setTextColor(resources.getColor(R.color.color_202124))
                    view?.findViewById<TextView>(R.id.tab_title)?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                }
            })

        // The two request buttons make the same view-model call and differ only in the value they
        // log.
        requireView().findViewById<TextView>(R.id.request_btn).setOnClickListener {
            viewModel?.requestResource("RequestResourceFragment")
            StatisticsLogger.logEventWithValue(
                "request_resource_record_page_request_button_click",
                "not empty"
            )
        }

        requireView().findViewById<TextView>(R.id.request_empty_btn).setOnClickListener {
            viewModel?.requestResource("RequestResourceFragment")
            StatisticsLogger.logEventWithValue(
                "request_resource_record_page_request_button_click",
                "empty"
            )
        }

        requireView().findViewById<ImageView>(R.id.back_btn).setOnClickListener {
            activity?.finish()
        }
    }

    private fun initData() {
        val ctx = context ?: return
        // The dialog is dismissed on every emission of the observer below, whether the result is
        // empty or not.
        loadingDialog.show()
        viewModel?.getRecords(0)
            ?.observe(viewLifecycleOwner) {
                loadingDialog.dismiss()
                // A null result and a null or empty fileList are both treated as the empty state.
                if (it?.fileList.isNullOrEmpty()) {
                    ViewVisibilityUtils.hide(requireView().findViewById<Group>(R.id.record_group))
                    ViewVisibilityUtils.show(requireView().findViewById<Group>(R.id.empty_group))
                    StatisticsLogger.logEvent("request_resource_record_empty_show")
                } else {
                    ViewVisibilityUtils.show(requireView().findViewById<Group>(R.id.record_group))
                    ViewVisibilityUtils.hide(requireView().findViewById<Group>(R.id.empty_group))

                    // Each non-empty emission builds a new mediator, so the old one is detached
                    // first. Otherwise two mediators would keep driving the same TabLayout and
                    // ViewPager2.
                    tabLayoutMediator?.detach()
                    // The config lambda runs once per tab and uses the tab position to look up its
                    // title in requestRecordStatusList.
                    tabLayoutMediator = TabLayoutMediator(
                        requireView().findViewById<TabLayout>(R.id.status_tab_layout),
                        requireView().findViewById<ViewPager2>(R.id.request_record_vp)
                    ) { tab, position ->
                        val customView = LayoutInflater.from(ctx)
                            .inflate(
                                R.layout.tab_custom_all,
                                null
                            )
                        customView.findViewById<TextView>(R.id.tab_title).text =
                            requestRecordStatusList[position].title
                        tab.customView = customView
                    }.also { it.attach() }
                    // The pager's pages follow the same list that supplied the tab titles, so page
                    // positions line up with the tabs.
                    recordStatusAdapter.setStatusList(requestRecordStatusList)
                }
            }
        // Called after the observer is registered, so the result it produces reaches that observer
        // and dismisses the loading dialog.
        viewModel?.fetchRecords(ctx, viewLifecycleOwner, groupId, 0, false)
    }
}
