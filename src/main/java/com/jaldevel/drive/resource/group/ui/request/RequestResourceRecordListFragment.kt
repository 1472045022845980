/*
 * Shows one status's list of resource request records for a group, taking the group id and status
 * from the fragment arguments. An activity-scoped view model holds the record LiveData for that
 * status. The fragment registers an observer, triggers the first load, and asks for further pages
 * when the list footer is reached. Each emission either switches to the empty state or refreshes
 * the adapter. Tapping a record opens a detail fragment or a share-link page and may report the
 * click; a long press asks before deleting the record through the view model.
 */
package com.jaldevel.drive.resource.group.ui.request

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.business.widget.recyclerview.RecyclerViewAtViewPager2
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.resource.group.base.domain.job.server.response.ResourceFileItem
import com.jaldevel.drive.resource.group.base.domain.job.server.response.SearchResourceRecordItem
import com.jaldevel.drive.resource.group.dialog.ResourceDialogs
import com.jaldevel.drive.resource.group.ui.adapter.ResourceRecordAdapter
import com.jaldevel.drive.resource.group.viewmodel.ResourceGroupViewModel2
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.widget.BaseFragment
import com.torsavio.united.widget.ViewVisibilityUtils
import com.torsavio.united.widget.smartrefresh.SmartRefreshLayout
import com.torsavio.united.widget.smartrefresh.impl.RefreshFooterWrapper
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

/**
 * 资源求索：求索记录列表页（按状态展示）
 */
class RequestResourceRecordListFragment : BaseFragment() {

    /**
     * Resolved once and cached. If the fragment has no activity on first access, null is cached
     * and every later view model call is skipped by the safe calls.
     */
    private val viewModel by lazy { findViewModel() }

    private val adapter by lazy { createAdapter() }

    /**
     * A missing argument becomes an empty string, which is passed unchanged to loads, click
     * reports and deletes.
     */
    private val groupId by lazy { arguments?.getString("param_group_id") ?: "" }

    /**
     * Defaults to 0 when arguments are absent. Status 2 selects a different empty-state tip in
     * initData.
     */
    private val status by lazy { getStatusValue() }

    /**
     * The provider is keyed on the activity, so fragments in the same activity share one instance
     * and tell their data apart by status. A non-BaseApplication application throws instead of
     * returning null.
     */
    private fun findViewModel(): ResourceGroupViewModel2? {
        val app = activity ?: return null
        val curApp = app.application
        if (curApp is BaseApplication) {
            val factory = ViewModelFactories.viewModelFactoryProvider.getFactory(curApp)
            val provider = ViewModelProvider(app, factory)
            return provider.get(ResourceGroupViewModel2::class.java)
        }
        throw IllegalStateException("curApplication($curApp) is not BaseApplication")
    }

    private fun createAdapter(): ResourceRecordAdapter {
        // Method references route the adapter's click and long-click callbacks back into this
        // fragment.
        return ResourceRecordAdapter(::onItemClickListener, ::onItemLongClickListener)
    }

    private fun getStatusValue(): Int {
        return arguments?.getInt("param_request_record_status") ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mLayoutView = inflater.inflate(R.layout.fragment_request_resource_record_list, container, false)
        return mLayoutView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initView runs first so the adapter and load-more listener exist before the observer in
        // initData can receive data.
        initView()
        initData()
    }

    private fun initView() {
        val context = context ?: return

        // Pull-to-refresh is turned off, so new pages arrive only through the load-more footer.
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).setEnableRefresh(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).setRefreshFooter(
            RefreshFooterWrapper(
                LayoutInflater.from(context).inflate(
                    R.layout.layout_resource_group_footer,
                    null
                )
            )
        )
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).setOnLoadMoreListener {
            // The load-more request's result comes back through the same LiveData, where the
            // observer calls finishLoadMore.
            viewModel?.loadRecords(context, viewLifecycleOwner, groupId, status, isLoadMore = true)
        }

        requireView().findViewById<RecyclerViewAtViewPager2>(R.id.rv_resource_list).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerViewAtViewPager2>(R.id.rv_resource_list).adapter = adapter
    }

    private fun initData() {
        val context = context ?: return
        // The observer is bound to the view lifecycle, so it stops when the view is destroyed. A
        // null payload or an empty list hides the list and shows the empty group.
        viewModel?.getRecordLiveData(status)?.observe(viewLifecycleOwner) { data ->
            val recordList = data?.list
            if (recordList.isNullOrEmpty()) {
                ViewVisibilityUtils.hide(requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout))
                ViewVisibilityUtils.show(requireView().findViewById<Group>(R.id.empty_group))
                requireView().findViewById<TextView>(R.id.tv_empty_tips).text =
                    if (status == 2) {
                        context.getString(R.string.business_resource_request_empty_tips_3)
                    } else {
                        context.getString(R.string.business_resource_request_empty_tips_2)
                    }
            } else {
                ViewVisibilityUtils.show(requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout))
                ViewVisibilityUtils.hide(requireView().findViewById<Group>(R.id.empty_group))
                // When hasMore is false the footer is disabled, so no further pages are requested.
                // finishLoadMore then ends any footer spinner left by a load-more call.
                requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).setEnableLoadMore(data.hasMore)
                requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).finishLoadMore()
                adapter.updateData(recordList)

                // Logged on every non-empty emission, including each load-more page, with the
                // status as its value.
                StatisticsLogger.logEvent("request_resource_record_list_show", status.toString())
            }
        }
        // The first load is issued after the observer is registered, so its result reaches the
        // observer above.
        viewModel?.loadRecords(context, viewLifecycleOwner, groupId, status, isLoadMore = false)
    }

    /**
     * 点击搜索记录条目，跳转页面
     */
    private fun onItemClickListener(recordItem: SearchResourceRecordItem) {
        // A record without a keyword or without files is ignored. For example, three files open
        // the detail fragment, while one file opens its surl, or an empty string if surl is null.
        val context = context ?: return
        val fileList = recordItem.fileList
        val keyWord = recordItem.keyWord ?: return
        if (fileList.isNullOrEmpty()) {
            return
        }
        if (fileList.size > 1) {
            openRecordDetail(keyWord, fileList)
        } else {
            val surl = fileList.first().surl
            openShareLinkPage(surl ?: "")
        }
        // The click is reported only when hasSearched is exactly true, so null counts as false. A
        // missing searchId is sent as an empty string.
        if (recordItem.hasSearched == true) {
            viewModel?.recordSearchClick(
                context,
                viewLifecycleOwner,
                groupId,
                recordItem.searchId ?: ""
            )
        }
    }

    /**
     * 长按搜索记录条目，弹出删除确认框
     */
    private fun onItemLongClickListener(recordItem: SearchResourceRecordItem): Boolean {
        // Returning false without an activity leaves the long press unconsumed.
        activity ?: return false
        showDeleteSearchRecordDialog(recordItem)
        return true
    }

    private fun showDeleteSearchRecordDialog(recordItem: SearchResourceRecordItem) {
        val activity = activity ?: return
        val builder = ResourceDialogs.showDeleteConfirmDialog(
            getString(R.string.file_delete_confirm),
            getString(R.string.business_resource_delete_search_record_desc),
            getString(R.string.home_tools_tab_edit_confirm),
            getString(R.string.cancel),
            {
                // The context is read again at confirm time because the fragment may have detached
                // while the dialog was open.
                val context = context
                if (context != null) {
                    viewModel?.deleteSearchRecord(
                        context = context,
                        viewLifecycleOwner = viewLifecycleOwner,
                        groupId = groupId,
                        searchId = recordItem.searchId ?: ""
                    )
                }
            }
        )
        // Touches outside the dialog do not dismiss it, so it closes only through its buttons.
        builder.setCanceledOnTouchOutside(false)
        builder.show(activity)
    }

    /**
     * 多个文件时，打开求索记录详情页
     */
    private fun openRecordDetail(keyword: String, fileList: List<ResourceFileItem>) {
        val activity = activity ?: return
        // The detail fragment is added over fragment_host rather than replacing this list, and
        // goes on the back stack, so Back returns here. The same bottom slide animations run on
        // push and pop.
        activity.supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(
                R.anim.dialog_window_enter_bottom,
                R.anim.dialog_window_exit_bottom,
                R.anim.dialog_window_enter_bottom,
                R.anim.dialog_window_exit_bottom
            )
            .add(
                R.id.fragment_host,
                RecordDetailFragmentFactory.newInstance(keyword, fileList),
                "RequestResourceRecordDetailFragment"
            )
            .addToBackStack(null)
            .commit()
    }

    /**
     * 单个文件时，打开分享链接页进行查看
     */
    private fun openShareLinkPage(url: String) {
        // A null activity returns silently. A blank url, or a wrap-page call that returns anything
        // other than true, falls through to the empty-link toast.
        if (url.isNotBlank()) {
            val activity = activity ?: return
            if (DriveContext.shareOpenWrapPage(url, activity, "chain_from_request_resource_record_page") == true) {
                return
            }
        }
        ToastUtils.showToast(R.string.resource_request_share_link_empty)
    }
}
