/*
 * Shows one screen of recently uploaded files, grouped either by a date passed in the intent or,
 * when that date is -1, by the record of the clicked item. The view model's listData feeds the
 * adapter, and its loadingState flag acts as the edit-mode switch. The title bar sets loadingState
 * to true, and the cancel action, back key, share callback and successful delete set it to false.
 * The observer of that flag swaps the bottom tools, adapter select mode and title bar mode.
 * Deleting groups the selected files by record, shows a blocking dialog and waits for deleteResult
 * to close it.
 */
package com.torsavio.united.record.ui.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.db.record.contract.FileLibraryNotifier
import com.torsavio.kotlin.database.extension.Disable
import com.torsavio.kotlin.database.extension.notify
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.notifyChange
import com.torsavio.united.record.model.DeleteOpIdsWithFsIdsItem
import com.torsavio.united.record.model.RecentRecordDeleteWithFsIds
import com.torsavio.united.record.model.RecentUploadFileContact
import com.torsavio.united.record.model.RecordState
import com.torsavio.united.record.ui.adapter.RecentAdapter
import com.torsavio.united.record.ui.adapter.RecentMediaUtil.formatRecentTitle
import com.torsavio.united.record.ui.adapter.RecentMediaUtil.shareMedia
import com.torsavio.united.record.viewmodel.RecentUploadViewModel
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.statistics.reportEvent
import com.cyviren.compass.ui.widget.LoadingDialog
import com.cyviren.compass.ui.widget.titlebar.ICommonTitleBarClickListener
import com.cyviren.compass.ui.widget.titlebar.ITitleBarSelectedModeListener
import com.cyviren.compass.ui.widget.titlebar.GeneralTitleBar
import com.cyviren.compass.viewmodel.AppViewModelFactory
import kotlinx.android.synthetic.main.activity_recent_upload.*
import kotlin.math.roundToInt

@Tag("RecentUploadActivity")
class RecentUploadActivity : BaseActivity() {
    /**
     * Throws IllegalStateException on first use if the application is not a BaseApplication, since
     * the factory needs that type.
     */
    private val viewModel: RecentUploadViewModel by lazy {
        val app = application
        check(app is BaseApplication) {
            "curApplication($app) is not BaseApplication"
        }
        ViewModelProvider(this, AppViewModelFactory.getInstance(app))
            .get(RecentUploadViewModel::class.java)
    }

    /**
     * Is -1 when the intent carries no "recent_date" extra, and -1 switches every detail screen to
     * record-based lookup.
     */
    private val date: Int by lazy {
        intent.getIntExtra("recent_date", -1)
    }

    private val adapter: RecentAdapter by lazy {
        RecentAdapter(
            viewModel.loadingState, this, date,
            { item -> onImageViewAllClickListener(item) },
            { item -> onVideoViewAllClickListener(item) },
            { item -> onFileViewAllClickListener(item) })
    }

    /**
     * Not cancelable, so the user cannot dismiss it while a delete is running; only the
     * deleteResult observer dismisses it.
     */
    private val loadingDialog: Dialog by lazy {
        val dialog = LoadingDialog.build(this, getString(2132283103))
        dialog.setCancelable(false)
        dialog
    }

    private fun onFileViewAllClickListener(item: RecentUploadFileContact) {
        // With no date, the clicked item's recordId and cTime pick the detail page; with a date,
        // the item is ignored.
        if (date == -1) {
            RecentUploadFileDetailActivity.startByRecord(this, item.recordId, item.cTime)
        } else {
            RecentUploadFileDetailActivity.startByDate(this, date)
        }
        reportEvent(
            "recent_upload_file_detail_page_show"
        )
    }

    private fun onImageViewAllClickListener(item: RecentUploadFileContact) {
        if (date == -1) {
            startActivity(RecentImagesActivity.getIntentByRecord(this, item.recordId, item.cTime, 3))
        } else {
            startActivity(
                RecentImagesActivity.getIntentByDate(
                    this,
                    date,
                    3
                )
            )
        }
        reportEvent(
            "recent_upload_image_detail_page_show"
        )
    }

    private fun onVideoViewAllClickListener(item: RecentUploadFileContact) {
        if (date == -1) {
            // Unlike the image and file screens, the video screen gets only the recordId, without
            // cTime.
            startActivity(RecentVideosActivity.getIntentByRecord(this, item.recordId, 3))
        } else {
            startActivity(RecentVideosActivity.getIntentByDate(this, date, 3))
        }
        reportEvent(
            "recent_upload_video_detail_page_show"
        )
    }

    override fun initView() {
        initTitleBar()
        configRecycle()
        initListener()
        // Leaves the empty view in its loading state until the first listData value arrives and
        // showContent hides it.
        showLoading()

        reportEvent("recent_upload_page_show")
    }

    private fun configRecycle() {
        // 24 dp in pixels, for example 24 × 2.75 density rounds to 66 px.
        val margin = (24 * context.resources.displayMetrics.density).roundToInt()
        rv_content.layoutManager = LinearLayoutManager(this)
        rv_content.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                itemPosition: Int,
                parent: RecyclerView
            ) {
                // Extra bottom space below the last item only
                outRect[0, 0, 0] =
                    if (itemPosition == adapter.itemCount - 1) margin else 0
            }
        })
        rv_content.adapter = adapter
    }

    private fun initListener() {
        viewModel.loadingState.observe(this) { isEditMode: Boolean ->
            if (isEditMode) {
                showEditView()
            } else {
                showNormalView()
                // Leaving edit mode always clears every selection.
                adapter.selectAll(false)
            }
        }
        // The date, or -1, goes to the view model before listData is observed.
        viewModel.setGroupId(date)
        viewModel.listData.observe(this) { list: List<RecordState>? ->
            if (viewModel.loadingState.value == true) return@observe
            adapter.submitItems(list)
            showContent()
            // A null list leaves the list shown; only an empty list shows the empty image.
            if (list != null && list.isEmpty()) {
                empty_view.setEmptyImage(R.drawable.empty_file_view)
                empty_view.setEmptyText(2132282449)
                empty_view.show()
                rv_content.hide()
            }
        }

        // The dialog closes on failure too, but only success leaves edit mode and notifies the
        // record URI so that other observers of it can reload.
        viewModel.deleteResult.observe(this) { result: Boolean ->
            if (result) {
                viewModel.loadingState.value = false
                FileLibraryNotifier.getRecordUri().notify(Disable.EMPTY).notifyChange(this)
            }
            loadingDialog.dismiss()
        }

        // Share and clear are enabled only while at least one file is selected.
        adapter.onSelectFileNumChangeListener = { selectedCount: Int, totalCount: Int ->
            mTitleBar.setSelectedCount(selectedCount, totalCount)
            btn_share.isEnabled = selectedCount > 0
            btn_clear_record.isEnabled = selectedCount > 0
        }

        btn_share.setOnClickListener {
            shareMedia(
                this,
                adapter.getSelectedRecords().map { it.cloudFile }
            ) {
                // Runs when sharing completes and returns the screen to normal mode.
                viewModel.loadingState.value = false
            }
        }
        btn_clear_record.setOnClickListener {
            loadingDialog.show()
            viewModel.deleteRecords(
                this,
                this,
                adapter.getSelectedRecords().groupBy({ it.recordId }, { it.cloudFile.fileId })
                    .map { DeleteOpIdsWithFsIdsItem(it.key, it.value) }
                    .toMutableList().let(::RecentRecordDeleteWithFsIds)
            )
        }
    }

    private fun initTitleBar() {
        mTitleBar = GeneralTitleBar(this).apply {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            setBackButtonVisible(true)
            setRightButtonBackground(R.drawable.bg_dn_common_titlebar_btn_select)
            setTitleBarClickListener(object : ICommonTitleBarClickListener {
                override fun onBackButtonClicked() {
                    finish()
                }

                override fun onRightButtonClicked(view: View?) {
                    // Enters edit mode; the loadingState observer does the view changes.
                    viewModel.loadingState.value = true
                }
            })

            setTitleText(formatRecentTitle(this@RecentUploadActivity, date))
            setSelectedModeListener(object : ITitleBarSelectedModeListener {
                override fun onCancelClick() {
                    viewModel.loadingState.value = false
                }

                override fun onSelectAllClick() {
                    // Toggles: if everything is selected this clears all, otherwise selects all.
                    adapter.selectAll(!adapter.isAllSelected())
                }
            })
        }
    }

    private fun showContent() {
        empty_view.hide()
        rv_content.show()
    }

    private fun showEditView() {
        // With nothing to select, edit mode is cancelled by setting the flag back to false, which
        // the observer handles as normal view.
        if (adapter.itemCount <= 0) {
            viewModel.loadingState.value = false
            return
        }
        ll_bottom_tools.show()
        adapter.setSelectMode(true)
        mTitleBar.enterEditMode()
    }

    private fun showLoading() {
        empty_view.show()
        empty_view.setLoading(2132280841)
    }

    private fun showNormalView() {
        ll_bottom_tools.hide()
        adapter.setSelectMode(false)
        mTitleBar.exitEditMode()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_recent_upload
    }

    override fun onBackPressed() {
        // In edit mode, back leaves edit mode instead of closing the screen; postValue applies the
        // change on a later main-thread pass.
        if (mTitleBar.isEditMode) {
            viewModel.loadingState.postValue(false)
            return
        }
        super.onBackPressed()
    }

    // Failures here are handed to the crash catcher instead of ending the app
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

    companion object {
        /**
         * With the default null date, the extra holds no number and the screen falls back to the
         * -1 record-based mode.
         */
        fun start(context: Context, date: Int? = null) {
            val i = Intent(context, RecentUploadActivity::class.java)
            i.putExtra("recent_date", date)
            context.startActivity(i)
        }
    }
}
