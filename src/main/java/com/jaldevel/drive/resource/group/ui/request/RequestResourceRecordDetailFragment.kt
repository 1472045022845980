/*
 * Shows the resource files passed in through the arguments as a vertical list, under a header line
 * built from the keyword and the file count. onViewCreated binds the views, hands the list to the
 * adapter and logs a page-show event, in that order. A tap on a row passes its link string to
 * openShareLinkPage, which either opens a share page through DriveContext or shows a "file
 * deleted" toast.
 */
package com.jaldevel.drive.resource.group.ui.request

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaldevel.drive.R
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.resource.group.base.domain.job.server.response.ResourceFileItem
import com.jaldevel.drive.resource.group.ui.adapter.ResourceFileAdapter
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.widget.BaseFragment
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

/**
 * 资源求片记录列表详情页
 */
class RequestResourceRecordDetailFragment : BaseFragment() {

    companion object {
        const val TAG = "RequestResourceRecordDetailFragment"
    }

    /**
     * A missing argument or missing key gives an empty string rather than null, so the header
     * formatting never receives null.
     */
    private val keyword by lazy { arguments?.getString("param_keyword").orEmpty() }

    /**
     * Null when no list was passed, in which case the header shows a count of 0 and initData
     * leaves the adapter empty.
     */
    private val fileList by lazy {
        arguments?.getParcelableArrayList<ResourceFileItem>("param_filelist")
    }

    private val adapter by lazy { ResourceFileAdapter { openShareLinkPage(it) } }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mLayoutView = inflater.inflate(
            R.layout.fragment_resource_group_request_record_detail,
            container,
            false
        )
        return mLayoutView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
        initData()

        StatisticsLogger.logEvent("request_resource_record_list_detail_page_show")
    }

    private fun initView() {
        // A detached fragment has no context, so nothing is bound and the adapter stays
        // unattached.
        val ctx = context ?: return
        // The header string takes two format arguments, for example the keyword and 3 when three
        // files were passed.
        requireView().findViewById<TextView>(R.id.request_resource_analysis_tv).text =
            ctx.getString(R.string.resource_group_request_record_list_analysis, keyword, fileList?.size ?: 0)

        requireView().findViewById<RecyclerView>(R.id.file_list_view).layoutManager =
            LinearLayoutManager(ctx, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.file_list_view).adapter = adapter

        requireView().findViewById<ImageView>(R.id.back_btn).setOnClickListener {
            activity?.onBackPressed()
        }
    }

    private fun initData() {
        fileList?.let {
            adapter.updateData(it)
        }
    }

    /**
     * 打开分享链接页面
     */
    private fun openShareLinkPage(link: String) {
        // A blank link skips the open attempt and goes straight to the toast.
        if (link.isNotBlank()) {
            // With no activity the method returns quietly, without the toast.
            val activity = activity ?: return
            // Only an explicit true counts as opened; false or null falls through to the toast.
            if (DriveContext.shareOpenWrapPage(link, activity, "chain_from_request_resource_record_detail_page") == true) {
                StatisticsLogger.logClickEvent("request_resource_record_list_detail_page_item_click")
                return
            }
        }
        ToastUtils.showToast(R.string.resource_group_request_record_file_deleted)
    }
}
