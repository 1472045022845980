/*
 * Shows one group's resource request records as tabs over a pager, or an empty state with a
 * request button when there are none. The group id comes from the arguments, and the view model is
 * shared at activity scope. onViewCreated wires the pager, tab styling and buttons. initData then
 * shows a loading dialog, observes the record list and asks for the group's records. Each
 * non-empty emission rebinds the tabs to the pager and gives the adapter the three status
 * categories.
 */
package com.cyviren.compass.resource.group.ui.request

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.app.Dialog
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.valnetec.drive.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.torsavio.kotlin.extension.Bundle
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.resource.group.ui.adapter.RecordCategoryPagerAdapter
import com.cyviren.compass.resource.group.ui.adapter.RequestResourceRecordStatus
import com.cyviren.compass.resource.group.viewmodel.RequestResourceViewModel
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.widget.BaseFragment
import com.cyviren.compass.ui.widget.LoadingDialog
import com.cyviren.compass.viewmodel.AppViewModelFactory

class RequestResourceRecordFragment : BaseFragment() {
    /**
     * The order sets the tab positions: all, searched and searching, with ids 0, 2 and 1. If the
     * fragment has no context at first access, the lazy value stays an empty list.
     */
    private val requestRecordStatusList: List<RequestResourceRecordStatus> by lazy {
        val context = context ?: return@lazy emptyList()
        listOf(
            RequestResourceRecordStatus(0, context.getString(R.string.all)),
            RequestResourceRecordStatus(2, context.getString(R.string.searched)),
            RequestResourceRecordStatus(1, context.getString(R.string.searching)),
        )
    }
    /**
     * Scoped to the activity, so other fragments of that activity get the same instance. It is
     * null without an activity and throws IllegalStateException if the application is not a
     * BaseApplication.
     */
    private val viewModel: RequestResourceViewModel? by lazy {
        val context = activity ?: return@lazy null
        val curApplication = context.application
        if (curApplication is BaseApplication) {
            ViewModelProvider(
                context,
                AppViewModelFactory.getFactory(curApplication)
            )[RequestResourceViewModel::class.java]
        } else {
            throw IllegalStateException(
                "curApplication($curApplication) is not BaseApplication"
            )
        }
    }


    private val groupId: String by lazy {
        arguments?.getString("param_group_id").orEmpty()
    }

    private val recordStatusAdapter: RecordCategoryPagerAdapter by lazy {
        RecordCategoryPagerAdapter(childFragmentManager, lifecycle, groupId)
    }

    private val loadingDialog: Dialog by lazy {
        LoadingDialog.build(context, getString(R.string.request_resource_loading))
    }

    /**
     * Kept so that a later emission can detach the old mediator before a new one binds the same
     * tab layout and pager.
     */
    private var tabLayoutMediator: TabLayoutMediator? = null

    private fun initData() {
        val context = context ?: return
        loadingDialog.show()
        // Observed with the view lifecycle, so the callback stops when the view is destroyed; it
        // may run more than once.
        viewModel?.getRecordList(0)?.observe(viewLifecycleOwner) { json ->
            loadingDialog.dismiss()
            if (json?.records.isNullOrEmpty()) {
                requireView().findViewById<Group>(R.id.record_group).hide()
                requireView().findViewById<Group>(R.id.empty_group).show()
                StatisticsReporter.reportShowEvent("request_resource_record_empty_show")
            } else {
                requireView().findViewById<Group>(R.id.record_group).show()
                requireView().findViewById<Group>(R.id.empty_group).hide()
                // Without this, the old mediator would stay attached to the same TabLayout and
                // pager as the new one.
                tabLayoutMediator?.detach()
                tabLayoutMediator = TabLayoutMediator(
                    requireView().findViewById(R.id.request_tabLayout),
                    requireView().findViewById(R.id.vp_container)
                ) { tab, position ->
                    val tabView = LayoutInflater
                        .from(context)
                        .inflate(
                            R.layout.request_resource_record_category_tab_item, null, false
                        )
                    // The position indexes the status list, so the pager must not report more
                    // pages than the list holds.
                    tabView.findViewById<TextView>(R.id.tabText).text = requestRecordStatusList[position].categoryName
                    tab.customView = tabView
                }.also { it.attach() }

                // The adapter gets the same list that labels the tabs, so pages and tab titles
                // match by position.
                recordStatusAdapter.setCategories(requestRecordStatusList)
            }
        }
        // Runs on every view creation after the loading dialog is shown; only the observer above
        // dismisses that dialog.
        viewModel?.getSearchRecordList(context, viewLifecycleOwner, groupId, 0, false)
    }

    private fun initView() {
        requireView().findViewById<ViewPager2>(R.id.vp_container).adapter = recordStatusAdapter
        // -1 is ViewPager2's default limit, which leaves offscreen pages to the RecyclerView's own
        // caching.
        requireView().findViewById<ViewPager2>(R.id.vp_container).offscreenPageLimit = -1
        // Registered before initData attaches the mediator, so the tabs it creates later get this
        // styling when selected.
        requireView().findViewById<TabLayout>(R.id.request_tabLayout)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    tab?.customView?.apply {
                        findViewById<TextView>(R.id.tabText)?.apply {
                            setTextColor(this@RequestResourceRecordFragment.resources.getColor(R.color.color_0797C4))
                            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        }
                        setBackgroundResource(R.color.color_1a0797c4)
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    tab?.customView?.apply {
                        findViewById<TextView>(R.id.tabText)?.apply {
                            setTextColor(this@RequestResourceRecordFragment.resources.getColor(R.color.black))
                            typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                        }
                        setBackgroundResource(R.color.transparent)
                    }
                }

                // Reselection reapplies only the text color and bold; the background set on
                // selection stays.
                override fun onTabReselected(tab: TabLayout.Tab?) {
                    tab?.customView?.findViewById<TextView>(R.id.tabText)?.apply {
                        setTextColor(this@RequestResourceRecordFragment.resources.getColor(R.color.color_0797C4))
                        typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    }
                }
            })
        requireView().findViewById<TextView>(R.id.tv_request).setOnClickListener {
            viewModel?.navigateTo("RequestResourceFragment")
            // The second argument tells apart the button shown with records from the one in the
            // empty state.
            StatisticsReporter.reportEvent("request_resource_record_page_request_button_click", "not empty")
        }
        requireView().findViewById<TextView>(R.id.empty_request).setOnClickListener {
            viewModel?.navigateTo("RequestResourceFragment")
            StatisticsReporter.reportEvent("request_resource_record_page_request_button_click", "empty")
        }
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            // Finishes the whole activity, whereas the detail page only goes back.
            activity?.finish()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        mLayoutView = inflater.inflate(R.layout.fragment_request_resource_record, container, false)
        return mLayoutView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }

    companion object {
        const val TAG = "RequestResourceRecordFragment"
    }
}

/**
 * Builds the record fragment with the group id under the key that groupId reads.
 */
fun newInstance(groupId: String) = RequestResourceRecordFragment().apply {
    arguments = Bundle {
        "param_group_id" - groupId
    }
}
