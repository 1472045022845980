/*
 * Shows the failed tasks of one kind as a bottom sheet: downloads, uploads or offline downloads,
 * picked by the int extra "extra_type" (0, 1 or 2, with other values falling back to downloads).
 * The type chooses the list adapter and is also the loader id, so initLoader leads onCreateLoader
 * to the matching DbCursorLoader, whose cursor the adapter shows. Checking rows calls
 * onSelectedChanged, which updates the bottom bar. Retry and delete turn the type into a flag code
 * for operateTaskAndRequestPermission, which needs permission first and then sends the selected
 * ids to a task manager or the offline presenter. Top-level functions build the launching intents.
 */
package com.cyviren.compass.offlinedownload.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.valnetec.drive.R
import com.jaldevel.drive.db.transfer.contract.TransferContract
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.architecture.db.DbCursorLoader
import com.jaldevel.drive.kernel.system.TimeProvider
import com.jaldevel.drive.kernel.util.TimeUtil
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.permission.request.PermissionChecker
import com.jaldevel.drive.transfer.task.IDownloadTaskManager
import com.jaldevel.drive.transfer.task.IUploadTaskManager
import com.torsavio.kotlin.extension.Bundle
import com.torsavio.kotlin.extension.Intent
import com.torsavio.united.widget.visible
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.account.Account
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.offlinedownload.module.OfflineResourceEnum
import com.cyviren.compass.offlinedownload.presenter.OfflineResourcesPresenter
import com.cyviren.compass.offlinedownload.ui.view.IOfflineView
import com.cyviren.compass.sharelink.db.OfflineResourcesContract
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.manager.DialogCtrListener
import com.cyviren.compass.ui.manager.FlowAlertManager
import com.cyviren.compass.ui.transfer.DownloadFailTaskAdapter
import com.cyviren.compass.ui.transfer.OfflineFailTaskAdapter
import com.cyviren.compass.ui.transfer.TransferFailTaskAdapter
import com.cyviren.compass.ui.transfer.UploadFailTaskAdapter
import com.cyviren.compass.vip.guide.isVipUser
import com.cyviren.compass.vip.scene.BusinessGuideSceneFactory
import com.cyviren.compass.vip.scene.dialog.showBigVideoUploadGuideDialog
import com.cyviren.compass.vip.scene2.UploadVideoGuideStrategy
import com.cyviren.compass.vip.ui.BusinessGuideActivity
import com.cyviren.compass.vip.ui.VipWebActivity
import kotlin.math.roundToInt

class TransferFailureListActivity : BaseActivity(), LoaderManager.LoaderCallbacks<Cursor>, IOfflineView<Cursor> {
    // type 0：下载，1：上传，2：离线下载
    private val cursorAdapter: TransferFailTaskAdapter by lazy {
        // Built lazily on first access, which initView triggers. Each adapter calls
        // onSelectedChanged on every checkbox change, so the select icon and buttons follow the
        // selection.
        when (type) {
            0 -> DownloadFailTaskAdapter(this) {
                onSelectedChanged()
            }

            1 -> UploadFailTaskAdapter(this) {
                onSelectedChanged()
            }

            2 -> OfflineFailTaskAdapter(this) {
                onSelectedChanged()
            }

            else -> DownloadFailTaskAdapter(this) {
                onSelectedChanged()
            }
        }
    }

    /**
     * Created only when an offline delete (flag 5) first touches it. It receives this view for
     * showSuccess/showError and the activity's LoaderManager.
     */
    private val offlineResourcesPresenter: OfflineResourcesPresenter by lazy {
        OfflineResourcesPresenter(this, LoaderManager.getInstance(this))
    }

    override fun getLayoutId(): Int = R.layout.activity_transfer_failure_list

    override fun getActivity(): Activity = this

    private val uploadTaskManager: IUploadTaskManager? by lazy {
        // Looked up by service name and may be null. Every later call goes through ?., so with a
        // null manager retry or delete does nothing there, though the screen may still close.
        getService1("upload_service") as IUploadTaskManager?
    }

    private val downloadTaskManager: IDownloadTaskManager? by lazy {
        getService1("download_service") as IDownloadTaskManager?
    }

    private val type: Int by lazy {
        // Read once per activity instance. A missing extra yields 0, so the screen then lists
        // failed downloads.
        intent.getIntExtra("extra_type", 0)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        // Exceptions thrown by the superclass are handed to GaeaExceptionCatcher instead of
        // crashing the activity. onCreate and onPostResume do the same.
        try {
            super.onPostCreate(savedInstanceState)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun initView() {
        val listView = findViewById<ListView>(R.id.listView)
        listView.adapter = cursorAdapter
        // The loader id equals type, which is how onCreateLoader knows which query to build. No
        // args are passed.
        LoaderManager.getInstance(this).initLoader(type, null, this)

        val ivSelect = findViewById<ImageView>(R.id.ivSelect)
        ivSelect.setOnClickListener {
            // Select-all toggle. With 3 rows and 1 checked, everything gets checked. With 3 of 3
            // checked, the selection is cleared. An empty list has count 0 equal to checkCount 0,
            // so it takes the clearAll branch.
            if (cursorAdapter.count != 0 && cursorAdapter.checkCount != cursorAdapter.count) {
                cursorAdapter.checkAll()
            } else if (cursorAdapter.checkCount == cursorAdapter.count) {
                cursorAdapter.clearAll()
            }
            // Rows must redraw their checkboxes before the bar state is recomputed.
            cursorAdapter.notifyDataSetChanged()
            onSelectedChanged()
        }

        val retryBtn = findViewById<TextView>(R.id.retryBtn)
        // Retry is hidden for offline lists. onReloadBtnClick maps type 2 to flag 0 and returns
        // early anyway.
        retryBtn.visible(type != 2)

        findViewById<TextView>(R.id.retryBtn).setOnClickListener {
            onReloadBtnClick()
        }

        findViewById<TextView>(R.id.deleteBtn).setOnClickListener {
            onDeleteBtnClick()
        }

        // Nothing is checked yet, so both buttons start disabled.
        onSelectedChanged()
    }

    private fun onReloadBtnClick() {
        val flagType =//0：不处理，1:重试下载，3:重试上传
            when {
                type == 1 -> {
                    3
                }
                type == 0 -> 1
                else -> 0
            }
        if (flagType == 0) return
        val listener = object : DialogCtrListener {
            override fun onOkBtnClick() {
                operateTaskAndRequestPermission(flagType)
            }

            override fun onCancelBtnClick() {
            }
        }
        // When the traffic alert may be shown, the retry waits for its OK button and cancel drops
        // it. Only flags 1 and 3 reach this point, so the when covers both.
        if (FlowAlertManager.getInstance().canShowFlowAlert()) {
            when (flagType) {
                1 -> FlowAlertManager.getInstance().showDownloadFlowAlert(listener)
                3 -> FlowAlertManager.getInstance().showUploadFlowAlert(listener)
            }
        } else {
            operateTaskAndRequestPermission(flagType)
        }
        // The click is reported right away, even while the alert is still open or after it is
        // cancelled.
        statisticRetry()
    }

    private fun statisticRetry() {
        // Type 2 never gets here because onReloadBtnClick returns first. Every type other than 1
        // is reported as a download retry.
        StatisticsReporter.reportClick(when {
            type == 1 -> "upload_trans_fail_list_retry_click"
            else -> "down_trans_fail_list_retry_click"
        })
    }

    private fun statisticDelete() {
        StatisticsReporter.reportClick(when (type) {
            1 -> "upload_trans_fail_list_delete_click"
            2 -> "remote_upload_trans_fail_list_delete_click"
            else -> "down_trans_fail_list_delete_click"
        })
    }

    private fun onDeleteBtnClick() {
        val flagType = //2:删除下载，4:删除上传，5:删除离线下载
            when {
                type == 2 -> 5
                type == 1 -> 4
                else -> 2
            }
        // The click is reported even if the permission check stops the operation.
        operateTaskAndRequestPermission(flagType)
        statisticDelete()
    }

    /**
     * Three states: all rows checked (and at least one) shows the selected icon with the cancel
     * text; some checked shows the partial icon; none shows the unselected icon. For example, 2 of
     * 5 checked shows the partial icon, the select-all text and enabled buttons.
     */
    internal fun onSelectedChanged() {
        val checkCount = cursorAdapter.checkCount
        findViewById<TextView>(R.id.retryBtn).isEnabled = checkCount > 0
        findViewById<TextView>(R.id.deleteBtn).isEnabled = checkCount > 0
        if (checkCount == cursorAdapter.count && checkCount != 0) {
            findViewById<ImageView>(R.id.ivSelect).setImageResource(R.drawable.ic_image_selected)
            findViewById<TextView>(R.id.selectTv).text = getString(R.string.transfer_cancel_choice)
        } else if (checkCount > 0) {
            findViewById<ImageView>(R.id.ivSelect).setImageResource(R.drawable.cloud_image_ic_section_selected_not_all)
            findViewById<TextView>(R.id.selectTv).text = getString(R.string.transfer_select_all)
        } else {
            findViewById<ImageView>(R.id.ivSelect).setImageResource(R.drawable.ic_image_unselected)
            findViewById<TextView>(R.id.selectTv).text = getString(R.string.transfer_select_all)
        }
    }

    /**
     * flagType 1:重试下载，2:删除下载，3:重试上传，4:删除上传，5:删除离线下载
     */
    private fun operateTaskAndRequestPermission(flagType: Int) {
        // When checkAndRequest(11) returns true, the method returns without acting and nothing
        // here resumes the operation later. The user has to tap the button again.
        PermissionChecker(this).let { permissionChecker ->
            if (permissionChecker.checkAndRequest(11)) {
                return
            }
        }
        // checkList holds ids as strings. Any that do not parse as Int (not numeric, or outside
        // Int range) become 0 and are dropped, so ["12","abc","7"] gives [12, 7].
        val list = ArrayList(cursorAdapter.checkList.map {
            it.toIntOrNull() ?: 0
        }.filter {
            it != 0
        })

        // Flag 1 parses the ids as Long, hands them to removeTasks on the download manager and
        // closes the screen without reaching the when below.
        if (flagType == 1) {
            cursorAdapter.checkList.map {
                it.toLongOrNull() ?: 0L
            }.filter {
                it != 0L
            }.toLongArray().let {
                downloadTaskManager?.removeTasks(it)
            }
            finish()
            return
        }

        // Flags 2 and 4 call pauseTasks with false on the Int ids, show a toast and close. Flag 3
        // goes through opUpload, which may keep the screen open.
        when (flagType) {
            2 -> {
                downloadTaskManager?.pauseTasks(list, false)
                ToastUtils.showToast(BaseShellApplication.getInstance(), R.string.transfer_fail_missed)
                finish()
            }
            3 -> {
                opUpload()
            }
            4 -> {
                uploadTaskManager?.pauseTasks(list, false)
                ToastUtils.showToast(BaseShellApplication.getInstance(), R.string.transfer_fail_missed)
                finish()
            }
            5 -> {
                // The raw string ids are passed on. This branch does not finish; closing is left
                // to showSuccess, while showError only shows a toast.
                offlineResourcesPresenter.deleteRestTasks(ArrayList(cursorAdapter.checkList))
            }
        }
    }

    private fun opUpload() {
        // Proceeds when no selected item has errno 16 or the user is a VIP, passing the Long ids
        // to removeTasks and closing. Otherwise only a toast appears and the selection stays as it
        // is.
        if (!hasOverSizeVideo() || isVipUser()) {
            cursorAdapter.checkList.map {
                it.toLongOrNull() ?: 0L
            }.filter {
                it != 0L
            }.toLongArray().let {
                uploadTaskManager?.removeTasks(it)
            }
            finish()
            return
        }
        ToastUtils.showToast(2132280812)
    }

    private fun hasOverSizeVideo(): Boolean {
        // True if any checked item has errno 16. An empty selection gives false.
        return cursorAdapter.checkItemList.any { it.errno == 16 }
    }

    private fun showOverSizeVideoGuide(): Boolean {
        // Shows at most once per calendar day after being dismissed. The stored close time
        // defaults to 0 when none is saved, and the cancel listener stores the current time.
        if (TimeUtil.isSameDay(
                ConfigManager3.getInstance().getLong("key_over_size_float_closed_time_mills", 0L),
                TimeProvider.currentTimeMillis()
            )
        ) {
            return false
        }
        val view = BusinessGuideSceneFactory().createBottomView(10028, this)
        // Buy opens VipWebActivity with the argument 30 and reports the click. The bar itself
        // stays in place.
        view.clickBuyListener = {
            startActivity(VipWebActivity.createIntent(this, 30))
            StatisticsReporter.reportClick("upload_video_vip_guide_floating_bar_buy_click")
        }
        view.clickCancelListener = {
            findViewById<FrameLayout>(R.id.fl_guide_container).removeAllViews()
            ConfigManager3.getInstance().putLong(
                "key_over_size_float_closed_time_mills", TimeProvider.currentTimeMillis()
            )
        }

        // Clearing the container first keeps repeated calls from stacking guide views.
        findViewById<FrameLayout>(R.id.fl_guide_container).removeAllViews()
        findViewById<FrameLayout>(R.id.fl_guide_container).addView(view)
        StatisticsReporter.reportShow("upload_video_vip_guide_floating_bar_show")
        return true
    }

    private fun showUploadVideoVipGuide() {
        val strategy = UploadVideoGuideStrategy()
        // The strategy decides whether to show the guide. Cancel removes the bar and records the
        // close through the same strategy.
        if (strategy.shouldShowGuide()) {
            val view = BusinessGuideSceneFactory().createBottomView(
                sceneId = 10026,
                context = this
            )
            view.clickCancelListener = {
                findViewById<FrameLayout>(R.id.fl_guide_container).removeAllViews()
                strategy.recordGuideClose()
            }
            view.clickBuyListener = {
                StatisticsReporter.reportClick("upload_video_vip_guide_floating_bar_buy_click")
            }
            findViewById<FrameLayout>(R.id.fl_guide_container).removeAllViews()
            findViewById<FrameLayout>(R.id.fl_guide_container).addView(view)
            StatisticsReporter.reportShow("upload_video_vip_guide_floating_bar_show")
        }
    }

    private fun onOverSizeVideoReUpload() {
        // For example, 5 checked items with 2 of them at errno 16 open the dialog with (5, 2).
        // Confirming passes all 5 Long ids to removeTasks, dismisses the dialog and closes the
        // activity.
        val selected = cursorAdapter.checkItemList
        val allSize = selected.size
        val overSizeVideoSize = cursorAdapter.checkItemList.count {
            it.errno == 16
        }
        val tip = showBigVideoUploadGuideDialog(supportFragmentManager, allSize, overSizeVideoSize)
        tip.handleConfirmUpload {
            cursorAdapter.checkList.map {
                it.toLongOrNull() ?: 0L
            }.filter {
                it != 0L
            }.toLongArray().let {
                uploadTaskManager?.removeTasks(it)
            }
            tip.dismissAllowingStateLoss()
            this@TransferFailureListActivity.finish()
        }
    }

    private fun onUploadReloadNoVip() {
        // Splits the checked items into those with errno 15 (first) and all others (second). The
        // when below branches on which side is empty.
        val groupItem = cursorAdapter.checkItemList.partition {
            it.errno == 15
        }
        val vipTaskList = groupItem.first
        val otherUploadTaskList = groupItem.second
        when {
            vipTaskList.isNotEmpty() && otherUploadTaskList.isEmpty() -> {
                // 所有任务的错误码都是 15
                BusinessGuideActivity.launchGuide(this, sceneId = 10026)
            }
            vipTaskList.isNotEmpty() && otherUploadTaskList.isNotEmpty() -> {
                // 同时含有错误码 15 的任务与其他失败任务
                otherUploadTaskList.map { it.taskId.toLongOrNull() ?: 0L }.filter { it != 0L }.toLongArray()
                    .let {
                        uploadTaskManager?.removeTasks(it)
                    }
                // The screen stays open under the guide, so the selection is cleared and the bar
                // refreshed.
                cursorAdapter.clearAll()
                onSelectedChanged()
                BusinessGuideActivity.launchGuide(
                    this, sceneId = 10027, bundle = Bundle {
                        "failed_title" - getString(R.string.upload_video_vip_guide_float_other_failed_tip, otherUploadTaskList.size)
                        "failed_desc" - getString(R.string.upload_video_vip_guide_float_over_8g_tip, vipTaskList.size)
                        "is_only_show_first_page" - true
                    }
                )
            }
            else -> {
                // 没有错误码为 15 的任务
                otherUploadTaskList.map { it.taskId.toLongOrNull() ?: 0L }.filter { it != 0L }.toLongArray()
                    .let {
                        uploadTaskManager?.removeTasks(it)
                    }
                finish()
            }
        }
    }

    private fun isAnyUploadFailedBy(cursor: Cursor?, errCode: Int): Boolean {
        // A null or empty cursor returns false. Otherwise every row is scanned from the first, so
        // the cursor is left on the matching row or past the last one.
        if (cursor == null || !cursor.moveToFirst()) {
            return false
        }
        do {
            val colIndex = cursor.getColumnIndex("extra_info_num")
            // A missing column, a null or empty string, or a value that is not an int all count as
            // 0, so an errCode of 0 matches such rows.
            val errno = (if (colIndex >= 0) {
                try {
                    cursor.getString(colIndex)?.takeIf { it.isNotEmpty() }?.toInt()
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }) ?: 0
            if (errno == errCode) {
                return true
            }
        } while (cursor.moveToNext())
        return false
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // The id is the type passed to initLoader. Unknown ids build the download query.
        return when (id) {
            0 -> {
                createLoaderOfDownload()
            }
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
    }

    private fun createLoaderOfDownload(): DbCursorLoader {
        // Queries the download task URI for the current Account.secretKey with the failed-query
        // projection, newest first by _id. No selection is passed, so which rows appear depends on
        // the URI and projection.
        return DbCursorLoader(
                context,
                TransferContract.DownloadTasks.buildUriForBduss(Account.secretKey),
                TransferContract.DownloadTasks.FailedQuery.PROJECTION,
                null,
                null,
                "_id DESC"
        )
    }

    private fun createLoaderOfUpload(): DbCursorLoader {
        return DbCursorLoader(
                context,
                TransferContract.UploadTasks.buildUriForBduss(Account.secretKey),
                TransferContract.UploadTasks.FailedQuery.PROJECTION,
                null,
                null,
                "_id DESC"
        )
    }

    private fun createLoaderOfOffline(): DbCursorLoader {
        // The selection args must be strings, so each of the five status values is converted with
        // toString. A null projection returns all columns, and no sort order is given.
        return DbCursorLoader(
                this,
                OfflineResourcesContract.OfflineResource.buildUriForBduss(Account.secretKey),
                null,
                "status IN (?,?,?,?,?)",
                arrayOf(OfflineResourceEnum.SYSTEM_ERROR.valueOf().toString(),
                        OfflineResourceEnum.RESOURCE_NO_EXISTS.valueOf().toString(),
                        OfflineResourceEnum.DOWNLOAD_TIMEOUT.valueOf().toString(),
                        OfflineResourceEnum.DOWNLOAD_FAILED.valueOf().toString(),
                        OfflineResourceEnum.NO_REMOTE_SPACE.valueOf().toString()),
                null
        )
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        // The count text is taken from the new cursor and shows 0 when the cursor is null.
        cursorAdapter.swapCursor(data)
        findViewById<TextView>(R.id.countTv).text = resources.getString(R.string.transfer_fail_count, data?.count ?: 0)
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        // Releases the cursor on reset so the adapter stops reading it, and zeroes the count.
        cursorAdapter.swapCursor(null)
        findViewById<TextView>(R.id.countTv).text = resources.getString(R.string.transfer_fail_count, 0)
    }

    fun refreshData(data: Cursor?) {
        // Swaps the cursor only. The count text is left as it was.
        cursorAdapter.swapCursor(data)
    }

    override fun showError(errorMessage: String?) {
        // Skips the toast when the activity is already being torn down.
        if (isDestroying) {
            return
        }
        ToastUtils.showToast(context, errorMessage)
    }

    override fun showSuccess(successMsg: String?) {
        if (isDestroying) {
            return
        }
        ToastUtils.showToast(context, successMsg)
        finish()
    }

    override fun finish() {
        // Every close path above goes through here, so each one slides the sheet out downward.
        super.finish()
        overridePendingTransition(R.anim.activity_no_anim, R.anim.activity_bottom_exit_anim)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            // Full screen width at the bottom, with the height reduced by 48dp. For example,
            // density 3.0 and height 2400 give 2400 - 144 = 2256 px.
            window.setGravity(Gravity.BOTTOM)
            window.attributes.width = DeviceInfoUtils.getScreenWidth()
            val height = DeviceInfoUtils.getScreenHeight()
            // 顶部留出 48dp
            window.attributes.height = height - resources.displayMetrics.density.times(48).roundToInt()
            overridePendingTransition(R.anim.activity_bottom_enter_anim, R.anim.activity_no_anim)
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
}

fun intentTransferDownloadFailList(context: Context): Intent {
    // The extra value 0 makes the activity show failed downloads. setClass turns the built intent
    // into an explicit one.
    val bundle = Intent {
        "extra_type" - 0
    }
    return bundle.setClass(context, TransferFailureListActivity::class.java)
}

/**
 * The extra value 1 makes the activity show failed uploads.
 */
fun intentTransferUploadFailList(context: Context): Intent {
    val bundle = Intent {
        "extra_type" - 1
    }
    return bundle.setClass(context, TransferFailureListActivity::class.java)
}

/**
 * Java callers see this function as createOfflineFailListIntent. The extra value 2 selects offline
 * downloads.
 */
@JvmName("createOfflineFailListIntent")
fun intentTransferOfflineFailList(context: Context): Intent {
    val bundle = Intent {
        "extra_type" - 2
    }
    return bundle.setClass(context, TransferFailureListActivity::class.java)
}

/** The same intents under the names the transfer list adapters call. */
fun createDownloadFailListIntent(context: Context): Intent = intentTransferDownloadFailList(context)

fun createUploadFailListIntent(context: Context): Intent = intentTransferUploadFailList(context)
