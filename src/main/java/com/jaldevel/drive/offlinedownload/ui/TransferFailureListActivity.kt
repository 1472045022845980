/*
 * Shows a bottom-anchored window listing failed transfer tasks of one kind, chosen by the intent
 * type: download, upload or remote. The user can select rows and then retry or delete them. The
 * type serves as both the loader id and the adapter choice, so the cursor query and the row
 * adapter stay matched. Loaded cursors flow into the adapter, and its selection count drives the
 * checkbox and button state through onSelectedChanged. Retry and delete map the type to an
 * operation code for operateTaskAndRequestPermission. That method checks permission, parses the
 * selected ids and calls the download or upload task manager, or the offline presenter, whose
 * result returns through showSuccess or showError.
 */
package com.jaldevel.drive.offlinedownload.ui

import android.app.Activity
import android.database.Cursor
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.db.transfer.contract.TransferContract
import com.jaldevel.drive.kernel.android.util.ClockUtils
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.kernel.architecture.config.AppConfig
import com.jaldevel.drive.kernel.architecture.db.CursorLoader2
import com.jaldevel.drive.kernel.util.TimeUtils
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.offlinedownload.module.OfflineResourceEnum
import com.jaldevel.drive.offlinedownload.presenter.OfflineResourcesPresenter
import com.jaldevel.drive.offlinedownload.ui.view.IOfflineView
import com.jaldevel.drive.permission.request.PermissionRequester
import com.jaldevel.drive.sharelink.db.OfflineResourcesContract
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.transfer.task.IDownloadTaskManager
import com.jaldevel.drive.transfer.task.IUploadTaskManager
import com.jaldevel.drive.ui.manager.DialogCtrListener
import com.jaldevel.drive.ui.manager.DialogManager2
import com.jaldevel.drive.ui.transfer.DownloadFailTaskAdapter
import com.jaldevel.drive.ui.transfer.OfflineFailTaskAdapter
import com.jaldevel.drive.ui.transfer.TransferFailTaskAdapter
import com.jaldevel.drive.ui.transfer.UploadFailTaskAdapter
import com.jaldevel.drive.vip.manager.VipManager
import com.jaldevel.drive.vip.scene.BottomGuideFactory
import com.jaldevel.drive.vip.scene.dialog.BigVideoUploadVipGuideDialogFactory
import com.jaldevel.drive.vip.strategy.VipGuideStrategy
import com.jaldevel.drive.vip.ui.BusinessGuideActivity
import com.jaldevel.drive.vip.ui.VipWebActivity
import com.torsavio.kotlin.extension.Bundle
import com.torsavio.united.widget.ViewVisibilityUtils
import kotlin.math.roundToInt

/**
 * Acts as loader callbacks for its own failure list, and as the offline view that the presenter
 * reports back to.
 */
class TransferFailureListActivity : BaseActivity(),
    LoaderManager.LoaderCallbacks<Cursor>, IOfflineView<Cursor> {

    // 连接离线下载模块的presenter类
    private val offlineResourcesPresenter: OfflineResourcesPresenter by lazy {
        // Lazy, so the presenter and its LoaderManager binding are only built on first use, which
        // here is the remote delete.
        createOfflineResourcesPresenter()
    }

    private val uploadTaskManager by lazy {
        // The cast is nullable, and every call site uses a safe call, so if the service is absent
        // the restart or remove is silently skipped.
        getUploadTaskManagerService()
    }

    private val downloadTaskManager by lazy {
        // Same as the upload manager: a null result turns every download retry or delete into a
        // no-op.
        getDownloadTaskManagerService()
    }

    // 0: download, 1: upload, 2: remote upload
    private val type by lazy {
        // Defaults to 0 when the extra is missing, and any value other than 1 or 2 falls through
        // to the download branches of both the adapter and the loader.
        getTypeFromIntent()
    }

    private val cursorAdapter by lazy {
        createCursorAdapter()
    }

    override fun getLayoutId() = R.layout.transfering_list_popup_layout

    private fun createOfflineResourcesPresenter(): OfflineResourcesPresenter {
        return OfflineResourcesPresenter(this, LoaderManager.getInstance(this))
    }


    private fun getUploadTaskManagerService(): IUploadTaskManager? {
        return getService("upload_service") as IUploadTaskManager?
    }

    private fun getDownloadTaskManagerService(): IDownloadTaskManager? {
        return getService("download_service") as IDownloadTaskManager?
    }

    private fun getTypeFromIntent(): Int {
        return intent.getIntExtra("extra_type", 0)
    }

    /**
     * Must stay in step with onCreateLoader: both map 1 to upload, 2 to offline and anything else
     * to download, so the adapter receives the column layout its query produces.
     */
    private fun createCursorAdapter() : TransferFailTaskAdapter {
        return when (type) {
            1 -> {
                // Each adapter gets a callback that re-syncs the checkbox, label and buttons with
                // the adapter's check count.
                UploadFailTaskAdapter(this) {
                    onSelectedChanged()
                }
            }
            2 -> {
                OfflineFailTaskAdapter(this) {
                    onSelectedChanged()
                }
            }
            else -> {
                DownloadFailTaskAdapter(this) {
                    onSelectedChanged()
                }
            }
        }
    }

    override fun refreshData(data: Cursor?) {
        // Presenter path for new data; unlike onLoadFinished, it leaves the failure count text
        // unchanged.
        cursorAdapter.swapCursor(data)
    }

    override fun initView() {
        findViewById<ListView>(R.id.failure_list).adapter = cursorAdapter
        // The loader id is the type itself, so onCreateLoader receives it as id and builds the
        // matching query.
        LoaderManager.getInstance(this).initLoader(type, null, this)
        findViewById<ImageView>(R.id.checkall).setOnClickListener {
            // Toggles: a non-empty, partly checked list becomes fully checked, and a fully checked
            // list is cleared. On an empty list both counts are 0, so clearAll runs.
            if (cursorAdapter.count != 0 && cursorAdapter.checkCount != cursorAdapter.count) {
                cursorAdapter.checkAll()
            } else if (cursorAdapter.checkCount == cursorAdapter.count) {
                cursorAdapter.clearAll()
            }
            // Redraws the row checkboxes first, then updates the header and buttons to match.
            cursorAdapter.notifyDataSetChanged()
            onSelectedChanged()
        }
        // Hidden for the remote type, because onReloadBtnClick has no retry operation for it.
        ViewVisibilityUtils.setVisible(
                findViewById(R.id.retry_upload_all), type != 2)
        findViewById<TextView>(R.id.retry_upload_all).setOnClickListener {
            onReloadBtnClick()
        }
        findViewById<TextView>(R.id.delete_failure_task).setOnClickListener {
            onDeleteBtnClick()
        }
        // Sets the initial state before any cursor arrives: both buttons disabled and the checkbox
        // unselected.
        onSelectedChanged()
    }

    /**
     * Picks one of three header states from the counts. For example, 3 of 3 checked shows the
     * selected icon and the clear-all label, 1 of 3 shows the indeterminate icon, and 0 shows the
     * unselected icon. An empty list with 0 checked takes the last branch because of the count !=
     * 0 guard.
     */
    internal fun onSelectedChanged() {
        val count = cursorAdapter.checkCount
        findViewById<TextView>(R.id.retry_upload_all).isEnabled = count > 0
        findViewById<TextView>(R.id.delete_failure_task).isEnabled = count > 0
        if (count == cursorAdapter.count && count != 0) {
            findViewById<ImageView>(R.id.checkall).setImageResource(R.drawable.ic_checkbox_selected)
            findViewById<TextView>(R.id.check_all_tv).text = getString(R.string.clear_up_all)
        } else if (count > 0) {
            findViewById<ImageView>(R.id.checkall).setImageResource(R.drawable.ic_checkbox_selected_indeterminate)
            findViewById<TextView>(R.id.check_all_tv).text = getString(R.string.checkall)
        } else {
            findViewById<ImageView>(R.id.checkall).setImageResource(R.drawable.ic_checkbox_unselect)
            findViewById<TextView>(R.id.check_all_tv).text = getString(R.string.checkall)
        }
    }



    /**
     * Selects offline rows whose status is any of five failure values, passed as string arguments
     * for the five placeholders. No sort order is given.
     */
    private fun createLoaderOfOffline(): CursorLoader2 {
        val loader = CursorLoader2(
                this,
                OfflineResourcesContract.OfflineResource.buildUri(AccountManager.AccountSession.getUid()),
                null,
                "status IN (?,?,?,?,?)",
                arrayOf(OfflineResourceEnum.SYSTEM_ERROR.valueOf().toString(),
                        OfflineResourceEnum.RESOURCE_NO_EXISTS.valueOf().toString(),
                        OfflineResourceEnum.DOWNLOAD_TIMEOUT.valueOf().toString(),
                        OfflineResourceEnum.DOWNLOAD_FAILED.valueOf().toString(),
                        OfflineResourceEnum.NO_REMOTE_SPACE.valueOf().toString()),
                null)
        return loader
    }

    /**
     * No selection is passed; rows come back largest _id first.
     */
    private fun createLoaderOfDownload(): CursorLoader2 {
        val loader = CursorLoader2(context,
                TransferContract.DownloadTasks.buildUri(AccountManager.AccountSession.getUid()),
                TransferContract.DownloadTasks.FailedQuery.PROJECTION, null, null, "_id DESC")
        return loader
    }

    /**
     * Mirrors the download loader, but reads the upload table with its own failed-query
     * projection.
     */
    private fun createLoaderOfUpload(): CursorLoader2 {
        val loader = CursorLoader2(context,
                TransferContract.UploadTasks.buildUri(AccountManager.AccountSession.getUid()),
                TransferContract.UploadTasks.FailedQuery.PROJECTION, null, null, "_id DESC")
        return loader
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The whole setup is guarded, so a throw from super.onCreate or the window sizing goes to
        // the exception catcher instead of propagating.
        try {
            super.onCreate(savedInstanceState)
            window.setGravity(Gravity.BOTTOM)
            window.attributes.width = DeviceInfoUtils.getScreenWidth()
            // Full screen width; height is the screen height less 48dp. At density 3.0 that is 144
            // px less, and because of the bottom gravity the gap sits at the top.
            window.attributes.height = DeviceInfoUtils.getScreenHeight() - (resources.displayMetrics.density * 48f).roundToInt()
            overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top)
        } catch (e: Throwable){
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // The id is the type given to initLoader in initView.
        val loader = when (id) {
            1 -> {
                createLoaderOfUpload()
            }
            2 -> {
                createLoaderOfOffline()
            }
            else -> {
                createLoaderOfDownload()
            }
        }
        return loader
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        cursorAdapter.swapCursor(data)
        // The tip shows the number of loaded failed rows; a null cursor shows 0.
        findViewById<TextView>(R.id.unselected_tips).text = resources.getString(R.string.unselected_failure_task, data?.count ?: 0)
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        // Drops the cursor so the adapter stops reading it once the loader releases it.
        cursorAdapter.swapCursor(null)
        findViewById<TextView>(R.id.unselected_tips).text = resources.getString(R.string.unselected_failure_task, 0)
    }

    override fun getActivity(): Activity {
        return this
    }

    override fun finish() {
        super.finish()
        // Called after super.finish so the exit animation replaces the default one.
        overridePendingTransition(R.anim.slide_out_to_top, R.anim.slide_out_to_bottom)
    }

    private fun onReloadBtnClick() {
        // 3: retry failed uploads, 1: retry failed downloads, 0: nothing to retry
        val operateType = when (type) {
            1 -> 3
            0 -> 1
            else -> 0
        }
        if (operateType == 0) {
            return
        }

        val listener = object : DialogCtrListener {
            override fun onOkBtnClick() {
                operateTaskAndRequestPermission(operateType)
            }

            override fun onCancelBtnClick() {}
        }

        // When a confirmation is required, the operation runs only if OK is tapped, and cancel
        // does nothing. The retry click is logged in either case.
        if (DialogManager2.getInstance().needsConfirmDialog()) {
            when (operateType) {
                1 -> DialogManager2.getInstance().showDownloadDialog(listener)
                3 -> DialogManager2.getInstance().showUploadDialog(listener)
                else -> Unit
            }
        } else {
            operateTaskAndRequestPermission(operateType)
        }
        statisticRetry()
    }

    private fun onDeleteBtnClick() {
        // 2: delete downloads, 4: delete uploads, 5: delete remote uploads
        var pathTypeInt = 2
        if (type == 2) {
            pathTypeInt = 5
        } else if (type == 1) {
            pathTypeInt = 4
        }
        operateTaskAndRequestPermission(pathTypeInt)
        statisticDelete()
    }

    private fun operateTaskAndRequestPermission(opType: Int) {
        val permission = PermissionRequester(this)
        // When blockIfNeeded(11) returns true, no operation is done, though callers have already
        // decided to log their click statistic.
        if (permission.blockIfNeeded(11)) {
            return
        }

        val checkList = cursorAdapter.checkList
        // Deletes use Int ids. Unparsable entries become 0 and are dropped, so ["12","x","7"]
        // becomes [12, 7].
        val filtered = ArrayList(checkList.map {
            it.toIntOrNull() ?: 0
        }.filter { it != 0 })
        when (opType) {
            1 -> {
                // Restarts parse the same strings as Long, again dropping 0 and unparsable ids.
                downloadTaskManager?.restartTasks(checkList.map {
                    it.toLongOrNull() ?: 0
                }.filter { it != 0L  }.toLongArray())
                finish()
            }
            2 -> {
                // The toast and finish happen right after the call, without waiting for any
                // result.
                downloadTaskManager?.removeTasks(filtered, false)
                ToastUtils.showToast(BaseApplication.getInstance(), R.string.assistment_tips_download_perform_success)
                finish()
            }
            3 -> {
                // May refuse and keep the window open; see opUpload.
                opUpload()
            }
            4 -> {
                uploadTaskManager?.removeTasks(filtered, false)
                ToastUtils.showToast(BaseApplication.getInstance(), R.string.assistment_tips_download_perform_success)
                finish()
            }
            5 -> {
                // Passes the raw string ids as a copy. The window stays open until the presenter
                // calls showSuccess, which finishes it, or showError.
                offlineResourcesPresenter.deleteRestTasks(ArrayList(cursorAdapter.checkList))
            }
            else -> Unit
        }
    }

    private fun opUpload() {
        // Restarts when no selected item has itemType 16, or when the user is VIP. Otherwise it
        // shows a failure toast and keeps the window and the selection as they are.
        if (!hasOverSizeVideo() || VipManager.isVip()) {
            val checkList = cursorAdapter.checkList
            val filtered = checkList.map {
                it.toLongOrNull() ?: 0
            }.filter { it != 0L }.toLongArray()
            uploadTaskManager?.restartTasks(filtered)
            finish()
        } else {
            ToastUtils.showToast(R.string.jaldevel_cloud_upload_failed)
        }
    }

    private fun onUploadReloadNoVip() {
        val checkItemList = cursorAdapter.checkItemList
        val overSizeVideoList = checkItemList.filter { it.itemType == 15 }
        val canUploadList = checkItemList.filter { it.itemType != 15 }
        if (overSizeVideoList.isNotEmpty() && canUploadList.isEmpty()) {
            BusinessGuideActivity.launch(this, businessType = 10026)
        } else if (overSizeVideoList.isNotEmpty() && canUploadList.isNotEmpty()) {
            val filtered = canUploadList.map { it.taskId.toLongOrNull() ?: 0L }.filter { it != 0L }.toLongArray()
            uploadTaskManager?.restartTasks(filtered)
            cursorAdapter.clearAll()
            onSelectedChanged()
            BusinessGuideActivity.launch(this, businessType = 10027, extras = Bundle {
                "failed_title" - getString(R.string.upload_failed_canUpload, canUploadList.size)
                "failed_desc" - getString(R.string.upload_failed_canNotUpload, overSizeVideoList.size)
                "is_only_show_first_page" - true
            })
        } else {
            val filtered = canUploadList.map { it.taskId.toLongOrNull() ?: 0L }.filter { it != 0L }.toLongArray()
            uploadTaskManager?.restartTasks(filtered)
            finish()
        }
    }

    /**
     * True when at least one selected item has itemType 16.
     */
    private fun hasOverSizeVideo() : Boolean {
        val checkItemList = cursorAdapter.checkItemList
        val overSizeVideoList = checkItemList.filter { it.itemType == 16 }
        return overSizeVideoList.size > 0
    }

    private fun onOverSizeVideoReUpload() {
        val totalSize = cursorAdapter.checkItemList.size
        val checkItemList = cursorAdapter.checkItemList
        val overSizeVideoCount = checkItemList.filter {
            it.itemType == 16
        }.size

        val dialog = BigVideoUploadVipGuideDialogFactory.show(supportFragmentManager, totalSize, overSizeVideoCount)
        dialog.handleConfirmUpload {
            val filtered = cursorAdapter.checkList.map {
                it.toLongOrNull() ?: 0
            }.filter { it != 0L }.toLongArray()
            uploadTaskManager?.restartTasks(filtered)
            dialog.dismissAllowingStateLoss()
            finish()
        }
    }

    override fun showSuccess(successMsg: String?) {
        // Ignores results that arrive while the activity is being destroyed; otherwise it shows
        // the toast and closes the window.
        if (isDestroying) {
            return
        }
        ToastUtils.showToast(context, successMsg)
        finish()
    }

    override fun showError(errorMessage: String?) {
        // Shows the error but stays open, so the selection is kept for another attempt.
        if (isDestroying) {
            return
        }
        ToastUtils.showToast(context, errorMessage)
    }

    private fun statisticRetry() {
        // Only types 0 and 1 reach this method, since onReloadBtnClick returns earlier for the
        // rest; type 1 logs the upload key.
        val statisticKey = if (type == 1) {
            "upload_trans_fail_list_retry_click"
        } else {
            "down_trans_fail_list_retry_click"
        }
        StatisticsLogger.logClick(statisticKey)
    }

    private fun statisticDelete() {
        // One key per type, with unknown types logged as downloads, matching the delete mapping.
        val statisticKey: String = when (type) {
            1 -> "upload_trans_fail_list_delete_click"
            2 -> "remote_upload_trans_fail_list_delete_click"
            else -> "down_trans_fail_list_delete_click"
        }
        StatisticsLogger.logClick(statisticKey)
    }

    private fun Cursor?.isAnyUploadFailedBy(errCode: Int): Boolean {
        if (this?.moveToFirst() == true) {
            do {
                val fastUploadStatusFailed = try {
                    getString(getColumnIndex("extra_info_num")).toIntOrNull() ?: 0
                } catch (ex: Exception) {
                    0
                }
                if (fastUploadStatusFailed == errCode) {
                    return true
                }
            } while (moveToNext())
        }
        return false
    }

    private fun showUploadVideoVipGuide() {
        val strategy = VipGuideStrategy()
        if (strategy.canShowGuide()) {
            val bottomGuideView = BottomGuideFactory().createBottomGuide(10026, this)
            bottomGuideView.setClickCancelListener {
                findViewById<FrameLayout>(R.id.float_view).removeAllViews()
                strategy.markGuideClosed()
            }
            bottomGuideView.setClickBuyListener {
                StatisticsLogger.logClick("upload_video_vip_guide_floating_bar_buy_click")
            }
            findViewById<FrameLayout>(R.id.float_view).removeAllViews()
            findViewById<FrameLayout>(R.id.float_view).addView(bottomGuideView as View)
            StatisticsLogger.logShow("upload_video_vip_guide_floating_bar_show")
        }
    }

    private fun showOverSizeVideoGuide() : Boolean {
        val lastClosedTimestamp = AppConfig.getInstance().getLong("key_over_size_float_closed_time_mills", 0)
        if (TimeUtils.isSameDay(lastClosedTimestamp, ClockUtils.getTime())) return false
        val bottomGuideView = BottomGuideFactory().createBottomGuide(10028, this)
        bottomGuideView.setClickBuyListener {
            startActivity(VipWebActivity.createIntent(this, 30))
            StatisticsLogger.logClick("upload_video_vip_guide_floating_bar_buy_click")
        }
        bottomGuideView.setClickCancelListener {
            findViewById<FrameLayout>(R.id.float_view).removeAllViews()
            AppConfig.getInstance().putLong("key_over_size_float_closed_time_mills", ClockUtils.getTime())
        }
        findViewById<FrameLayout>(R.id.float_view).removeAllViews()
        findViewById<FrameLayout>(R.id.float_view).addView(bottomGuideView as View)
        StatisticsLogger.logShow("upload_video_vip_guide_floating_bar_show")
        return true
    }

    override fun onPostCreate(bundle: Bundle?) {
        // Same guard as onCreate: lifecycle exceptions are passed to the catcher.
        try {
            super.onPostCreate(bundle)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onPostResume() {
        // Guarded like onCreate and onPostCreate.
        try {
            super.onPostResume()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }
}
