/*
 * Shows one status-filtered list of a group's resource request records, with footer paging and an
 * empty state. The data comes from a RequestResourceViewModel scoped to the activity. initData
 * observes getRecordList(status) and then asks getSearchRecordList for the first page (false); the
 * load-more listener asks for later pages (true). Each emission swaps the list and empty views and
 * replaces the adapter's records. Tapping a record opens a stacked detail fragment when it has
 * several files, or a share link when it has one; a long press offers deletion through the view
 * model.
 */
package com.cyviren.compass.resource.group.ui.request

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.resource.group.base.domain.job.server.response.ResourceFileItem
import com.jaldevel.drive.resource.group.base.domain.job.server.response.SearchResourceRecordItem
import com.torsavio.kotlin.extension.Bundle
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import com.torsavio.united.widget.smartrefresh.SmartRefreshLayout
import com.torsavio.united.widget.smartrefresh.impl.RefreshFooterWrapper
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.business.widget.recyclerview.RecyclerViewAtViewPager2
import com.cyviren.compass.resource.group.dialog.createGroupDialog
import com.cyviren.compass.resource.group.ui.adapter.ResourceRecordAdapter
import com.cyviren.compass.resource.group.viewmodel.RequestResourceViewModel
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.widget.BaseFragment
import com.cyviren.compass.viewmodel.AppViewModelFactory
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

class RequestResourceRecordListFragment : BaseFragment() {

    /**
     * Taken from the activity's ViewModelProvider, so fragments in the same activity get the same
     * instance. It is null while the fragment is detached, and an application that is not a
     * BaseApplication throws IllegalStateException.
     */
    private val viewModel: RequestResourceViewModel? by lazy {
        val activity = this.activity ?: return@lazy null
        val application = activity.application
        if (application !is BaseApplication) throw IllegalStateException(
            "curApplication($application) is not BaseApplication"
        )
        val factory = AppViewModelFactory.getInstance(application)
        ViewModelProvider(activity, factory)[RequestResourceViewModel::class.java]
    }

    /**
     * Routes item clicks and long clicks back to the private handlers below through function
     * references.
     */
    private val adapter by lazy {
        ResourceRecordAdapter(::onItemClickListener, ::onItemLongClickListener)
    }

    /**
     * Missing arguments fall back to an empty group id and status 0. The keys match those written
     * by the top-level newInstance at the end of this file.
     */
    private val groupId: String by lazy {
        arguments?.getString("param_group_id") ?: ""
    }
    private val status: Int by lazy {
        arguments?.getInt("param_request_record_status") ?: 0
    }

    private fun initData() {
        val context = context ?: return
        // A null response or empty records shows the empty group instead of the refresh layout.
        viewModel?.getRecordList(status)?.observe(viewLifecycleOwner) { response ->
            val recordList = response?.records
            if (recordList.isNullOrEmpty()) {
                requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).hide()
                requireView().findViewById<Group>(R.id.empty_group).show()
                requireView().findViewById<TextView>(R.id.empty_desc).text =
                    if (status == 2)
                        context.getString(R.string.resource_request_empty_end_record) else
                        context.getString(R.string.resource_request_empty_resource_record)
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).show()
                requireView().findViewById<Group>(R.id.empty_group).hide()
                // Load-more stays enabled only while the response reports hasMore. finishLoadMore
                // stops the footer animation left running by a load-more request.
                requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).setEnableLoadMore(
                    response.hasMore
                )
                requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).finishLoadMore()
                adapter.setRecords(recordList)
                // Reported once per non-empty emission, so it can fire again after each page load.
                StatisticsReporter.report(
                    "request_resource_record_list_show",
                    status.toString()
                )
            }
        }
        // false requests the first page; the load-more listener below passes true.
        viewModel?.getSearchRecordList(
            context,
            viewLifecycleOwner,
            groupId,
            status,
            false
        )
    }

    private fun initView() {
        val context = context ?: return
        // Pull-to-refresh is off; new data only arrives through the footer's load-more.
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).setEnableRefresh(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).setRefreshFooter(
            RefreshFooterWrapper(
                LayoutInflater.from(context).inflate(
                    R.layout.loading_lottie,
                    null
                )
            )
        )
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).setOnLoadMoreListener {
            viewModel?.getSearchRecordList(
                context,
                viewLifecycleOwner,
                groupId,
                status,
                true
            )
        }
        requireView().findViewById<RecyclerViewAtViewPager2>(R.id.rv_list).layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.VERTICAL,
            false
        )
        requireView().findViewById<RecyclerViewAtViewPager2>(R.id.rv_list).adapter = adapter
    }

    /**
     * Nothing opens when the fragment is detached, the keyword is null, or the record has no
     * files.
     */
    private fun onItemClickListener(recordItem: SearchResourceRecordItem) {
        val context = context ?: return
        val fileList = recordItem.fileList
        val keyWord = recordItem.keyWord ?: return
        if (fileList.isNullOrEmpty()) return
        // A record with three files opens the detail fragment; one with exactly one file sends
        // that file's surl (empty if null) to the share page.
        if (fileList.size > 1) {
            openRecordDetail(keyWord, fileList)
        } else {
            openShareLinkPage(fileList.first().surl.orEmpty())
        }
        // Only records flagged hasSearched report entering the detail; a null searchId is sent as
        // an empty string.
        if (recordItem.hasSearched == true) {
            viewModel?.enterSearchRecordDetail(
                context = context,
                owner = viewLifecycleOwner,
                groupId = groupId,
                searchId = recordItem.searchId ?: ""
            )
        }
    }

    private fun onItemLongClickListener(recordItem: SearchResourceRecordItem): Boolean {
        // Returns false while detached so the long press is not consumed; true once the dialog is
        // requested.
        activity ?: return false
        showDeleteSearchRecordDialog(recordItem)
        return true
    }

    private fun openRecordDetail(keyword: String, fileList: List<ResourceFileItem>) {
        val activity = activity ?: return
        // Adds the detail on top of fl_container instead of replacing the list, and puts it on the
        // back stack so Back pops it; the same bottom animations serve enter, exit, pop enter and
        // pop exit.
        activity.supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.activity_bottom_enter_anim,
                R.anim.activity_bottom_exit_anim,
                R.anim.activity_bottom_enter_anim,
                R.anim.activity_bottom_exit_anim
            )
            .add(
                R.id.fl_container,
                newInstance(keyword = keyword, fileList = fileList.toMutableList()),
                "RequestResourceRecordDetailFragment"
            ).addToBackStack(null)
            .commit()
    }

    private fun openShareLinkPage(url: String) {
        // A blank URL, or a shareOpenWrapPage result that is false or null, falls through to the
        // common error toast.
        if (!url.isBlank()) {
            val activity = activity ?: return
            if (DriveContext.shareOpenWrapPage(
                    url,
                    activity,
                    "chain_from_request_resource_record_page"
                ) == true
            ) {
                return
            }
        }
        ToastUtils.show(R.string.common_error)
    }

    private fun showDeleteSearchRecordDialog(recordItem: SearchResourceRecordItem) {
        val activity = activity ?: return
        createGroupDialog(
            getString(R.string.file_delete_confirm),
            getString(R.string.delete_search_record_confirm),
            getString(R.string.home_tools_tab_edit_confirm),
            getString(R.string.cancel),
            {
                // The context is read again when the confirm action runs, and deletion is skipped
                // if the fragment has detached by then.
                val context = context
                if (context != null) {
                    viewModel?.deleteSearchRecord(
                        context = context,
                        owner = viewLifecycleOwner,
                        groupId = groupId,
                        searchId = recordItem.searchId ?: ""
                    )
                }
            }
        ).apply {
            // Tapping outside the dialog does not cancel it.
            setCanceledOnTouchOutside(false)
        }.show2(activity)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated layout is kept in mLayoutView as well as returned.
        mLayoutView = inflater.inflate(R.layout.fragment_request_resource_record_list, container, false)
        return mLayoutView
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Views are configured before initData observes and loads, so the footer, listener and
        // adapter are set when the first page arrives.
        initView()
        initData()
    }
}

/**
 * Puts the group id and status under the keys the lazy groupId and status properties read back.
 */
fun newInstance(groupId: String, status: Int) = RequestResourceRecordListFragment().apply {
    arguments = Bundle {
        "param_group_id" - groupId
        "param_request_record_status" - status
    }
}
