/*
 * Shows the recently uploaded files for either one record or one date, and lets the user select
 * files to share or delete. A launcher in the companion puts the record id and time, or a date,
 * into the intent, and the lazy fields read them back. initView checks them, passes the filter to
 * the view model and wires observers. The view model's loadingState LiveData switches between
 * normal and selection mode, and recentUploadFileData fills the adapter. deleteResult closes the
 * dialog and, on success, notifies the file library URI.
 */
package com.torsavio.united.record.ui.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.jaldevel.drive.db.library.contract.FileLibraryNotifier
import com.torsavio.kotlin.database.extension.Disable
import com.torsavio.kotlin.database.extension.notify
import com.torsavio.kotlin.extension.notifyChange
import com.torsavio.united.record.model.DeleteOpIdsWithFsIdsItem
import com.torsavio.united.record.model.RecentRecordDeleteWithFsIds
import com.torsavio.united.record.ui.adapter.RecentMediaUtil
import com.torsavio.united.record.ui.adapter.RecentUploadFileDetailAdapter
import com.torsavio.united.record.viewmodel.RecentUploadFileDetailViewModel
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.ui.widget.LoadingDialog
import com.cyviren.compass.ui.widget.titlebar.GeneralTitleBar
import com.cyviren.compass.ui.widget.titlebar.ICommonTitleBarClickListener
import com.cyviren.compass.ui.widget.titlebar.ITitleBarSelectedModeListener
import com.cyviren.compass.viewmodel.AppViewModelFactory
import kotlinx.android.synthetic.main.activity_recent_upload_file_detail.*

class RecentUploadFileDetailActivity : BaseActivity() {
    // Created on first access through AppViewModelFactory, which needs a BaseApplication; any
    // other application type throws IllegalStateException.
    private val viewModel: RecentUploadFileDetailViewModel by lazy {
        (application as? BaseApplication)?.let {
            ViewModelProvider(
                this,
                AppViewModelFactory.getInstance(it)
            ).get(RecentUploadFileDetailViewModel::class.java)
        } ?: throw IllegalStateException("curApplication($application) is not BaseApplication")
    }
    // The adapter receives viewModel.loadingState, so creating the adapter also creates the view
    // model.
    private val adapter: RecentUploadFileDetailAdapter by lazy {
        RecentUploadFileDetailAdapter(
            viewModel.loadingState,
            this
        )
    }

    // -1 means no date was passed, which is the case when startByRecord launched the screen.
    private val date: Int by lazy {
        intent.getIntExtra(
            "recent_date",
            -1
        )
    }
    // Only startByRecord supplies this value, and it is used only to build the title; otherwise it
    // is -1.
    private val cTime: Long by lazy {
        intent.getLongExtra(
            "param_c_time",
            -1L
        )
    }
    // 0 means no record id, which is the case when startByDate launched the screen.
    private val recordId: Long by lazy {
        intent.getLongExtra(
            RECORD_ID, 0L
        )
    }

    // Not cancelable, so it stays up until the deleteResult observer dismisses it.
    private val loadingDialog: Dialog by lazy {
        LoadingDialog.build(this, getString(com.valnetec.drive.R.string.loading)).apply {
            setCancelable(false)
        }
    }


    override fun getLayoutId(): Int {
        return com.valnetec.drive.R.layout.activity_recent_upload_file_detail
    }

    // Throwables from the superclass go to GaeaExceptionCatcher instead of propagating.
    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun initView() {
        // The screen closes only when neither extra was given; for example, startByDate(context,
        // 5) gives recordId 0 and date 5, so the screen continues.
        if (recordId == 0L && date == -1) {
            finish()
            return
        }
        viewModel.setFilter(date, recordId)
        initTitleBar()
        configRecycle()
        initListener()
        // empty_view stays visible as a loading indicator until the first data emission calls
        // showContent.
        showLoading()
    }

    private fun configRecycle() {
        rv_content.layoutManager = LinearLayoutManager(this)
        rv_content.adapter = adapter
    }

    private fun initListener() {
        // true enters selection mode; false leaves it and then calls toggleSelectAll on the
        // adapter.
        viewModel.loadingState.observe(this) {
            if (it) {
                showEditView()
            } else {
                showNormalView()
                adapter.toggleSelectAll()
            }
        }
        viewModel.recentUploadFileData.observe(this) {
            adapter.setFileList(it)
            showContent()
        }
        viewModel.deleteResult.observe(this) {
            // On success, selection mode ends and the library content URI is notified so that
            // observers of it can refresh; the dialog is dismissed whether or not the delete
            // succeeded.
            if (it) {
                viewModel.loadingState.value = false
                FileLibraryNotifier.contentUri.notify(Disable.EMPTY).notifyChange(this)
            }
            loadingDialog.dismiss()
        }
        // Both action buttons are enabled only when at least one file is selected; for example, 0
        // of 5 disables both and 1 of 5 enables them.
        adapter.setSelectFileNumChangeListener { selected, total ->
            mTitleBar.setSelectedCount(selected, total)
            btn_share.isEnabled = selected > 0
            btn_clear_record.isEnabled = selected > 0
        }

        btn_share.setOnClickListener {
            // The callback passed to shareMedia ends selection mode.
            RecentMediaUtil.shareMedia(this, adapter.getSelectedFiles()) {
                viewModel.loadingState.value = false
            }
        }

        btn_clear_record.setOnClickListener {
            loadingDialog.show()
            val fileIds = ArrayList<Long>()
            // Only the selected files' fileIds are sent, grouped under the record id read again
            // from the intent, which is 0 when the screen was started by date.
            adapter.getSelectedFiles().forEach {
                fileIds.add(it.fileId)
            }
            viewModel.deleteRecords(
                this, this, RecentRecordDeleteWithFsIds(
                    mutableListOf(DeleteOpIdsWithFsIdsItem(intent.getLongExtra(RECORD_ID, 0L), fileIds))
                )
            )
        }
    }

    private fun initTitleBar() {
        // The right button enters selection mode by setting loadingState to true, and back
        // finishes the screen.
        mTitleBar = GeneralTitleBar(this).apply {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            setRightLayoutVisible(true)
            setRightButtonBackground(
                com.valnetec.drive.R.drawable.bg_dn_common_titlebar_btn_select
            )
            setTopTitleBarClickListener(object : ICommonTitleBarClickListener {
                override fun onBackButtonClicked() {
                    finish()
                }

                override fun onRightButtonClicked(v: View?) {
                    viewModel.loadingState.value = true
                }

            })
            // The title is built from date and cTime, and one of them is always its default value,
            // depending on which launcher was used.
            setMiddleTitle(
                RecentMediaUtil.formatRecentTitle(
                    this@RecentUploadFileDetailActivity,
                    date,
                    cTime
                )
            )
        }
        mTitleBar.setSelectedModeListener(object : ITitleBarSelectedModeListener {
            override fun onSelectAllClick() {
                adapter.toggleSelectAll()
            }

            override fun onCancelClick() {
                viewModel.loadingState.value = false
            }

        })
    }

    private fun showContent() {
        ViewUtils.gone(empty_view)
    }

    private fun showEditView() {
        // With no items, the views are left unchanged.
        if (adapter.itemCount <= 0) {
            return
        }
        showContent()
        ViewUtils.show(ll_bottom_tools)
        adapter.setSelectMode(true)
        mTitleBar.enterEditMode()
    }

    private fun showNormalView() {
        showContent()
        ViewUtils.gone(ll_bottom_tools)
        adapter.setSelectMode(false)
        mTitleBar.exitEditMode()
    }

    private fun showLoading() {
        ViewUtils.show(empty_view)
        empty_view.setLoading(2132280841)
    }

    companion object {
        private const val RECORD_ID = "record_id"
        /**
         * Sets the record id and creation time only, so date reads as -1.
         */
        fun startByRecord(context: Context, recordId: Long, cTime: Long) {
            val intent = Intent(context, RecentUploadFileDetailActivity::class.java).apply {
                putExtra(RECORD_ID, recordId)
                putExtra("param_c_time", cTime)
            }
            context.startActivity(intent)
        }

        /**
         * Sets only the date, so recordId reads as 0 and cTime as -1.
         */
        fun startByDate(context: Context, date: Int) {
            val intent = Intent(context, RecentUploadFileDetailActivity::class.java).apply {
                putExtra("recent_date", date)
            }
            context.startActivity(intent)
        }
    }
}
