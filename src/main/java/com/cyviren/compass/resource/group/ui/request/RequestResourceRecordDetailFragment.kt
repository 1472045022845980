/*
 * Shows one search result: a header with the keyword and the number of matched files, a vertical
 * list of those files, and a close button. The keyword and the list come from the fragment
 * arguments. onViewCreated builds the views first and then hands the list to the adapter. Tapping
 * a file passes its share link to openShareLinkPage, which either opens it or shows an error
 * toast.
 */
package com.cyviren.compass.resource.group.ui.request

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.resource.group.base.domain.job.server.response.ResourceFileItem
import com.cyviren.compass.resource.group.ui.adapter.ResourceFileAdapter
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.widget.BaseFragment
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

class RequestResourceRecordDetailFragment : BaseFragment() {
    private val keyword: String by lazy {
        arguments?.getString("param_keyword").orEmpty()
    }

    /**
     * Null when the arguments lack the list; the list then stays empty and the header count reads
     * 0.
     */
    private val fileList: ArrayList<ResourceFileItem>? by lazy {
        arguments?.getParcelableArrayList("param_filelist")
    }

    /**
     * The adapter calls back with the share link of the tapped item.
     */
    private val adapter: ResourceFileAdapter by lazy {
        ResourceFileAdapter(this::openShareLinkPage)
    }

    private fun initData() {
        fileList?.let {
            adapter.submitFileList(it)
        }
    }

    private fun initView() {
        // Uses requireView, so it must run after the view is created; it returns silently when the
        // fragment has no context.
        val context = context ?: return
        requireView().findViewById<TextView>(R.id.tv_result).text = context.getString(
            R.string.search_result_text,
            keyword,
            fileList?.size ?: 0
        )
        requireView().findViewById<RecyclerView>(R.id.rv_result).layoutManager = LinearLayoutManager(
            context,
            RecyclerView.VERTICAL,
            false
        )
        requireView().findViewById<RecyclerView>(R.id.rv_result).adapter = adapter
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            activity?.onBackPressed()
        }
    }

    /**
     * The error toast appears for a blank link, or when shareOpenWrapPage returns false or null. A
     * missing activity ends the call with no toast. The click event is reported only when the page
     * opens.
     */
    private fun openShareLinkPage(shareLink: String) {
        if (shareLink.isNotBlank()) {
            val activity = activity ?: return
            val showShareWrapPage = DriveContext.shareOpenWrapPage(
                shareLink,
                activity,
                "chain_from_request_resource_record_detail_page"
            )
            if (showShareWrapPage == true) {
                StatisticsReporter.reportClickEvent("request_resource_record_list_detail_page_item_click")
                return
            }
        }
        ToastUtils.showToast(R.string.req_error_5017_default_message)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        mLayoutView = inflater.inflate(R.layout.fragment_request_resource_record_detail, container, false)
        return mLayoutView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views come first, so the adapter is already attached to the RecyclerView when initData
        // submits the list.
        initView()
        initData()
        StatisticsReporter.reportShowEvent("request_resource_record_list_detail_page_show")
    }

    companion object {
        const val TAG = "RequestResourceRecordDetailFragment"
    }
}
