/*
 * Base screen for listing recent media tied to a record. It reads its query parameters from the
 * launching intent and leaves the title, list, adapter and data loading to subclasses. initView
 * sets up the shared view model with the intent values before calling the subclass hooks, then
 * wires the bottom tool bar. The view model's loadingState drives selection mode: true shows the
 * tool bar, switches the title bar to edit mode and disables pull-to-refresh, and false reverses
 * all three. Subclasses handle the delete and share clicks and call deleteCheckedItems or
 * shareCheckedItems, whose completion sets loadingState back to false.
 */
package com.torsavio.united.record.ui.activity

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.utils.FileType
import com.torsavio.kotlin.extension.Bundle
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.toArrayList
import com.torsavio.united.record.model.DeleteOpIdsWithFsIdsItem
import com.torsavio.united.record.model.RecentMediaDataItem
import com.torsavio.united.record.model.RecentRecordDeleteWithFsIds
import com.torsavio.united.record.ui.adapter.RecentMediaUtil
import com.torsavio.united.record.viewmodel.RecentMediaViewModel
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.base.utils.MessageDispatcher
import com.cyviren.compass.business.widget.pullrefresh.CustomPullToRefreshLayout
import com.cyviren.compass.business.widget.toolsview.BottomToolsView
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.ui.widget.EmptyView
import com.cyviren.compass.viewmodel.AppViewModelFactory
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

@Tag("RecentMediaActivity")
abstract class RecentMediaActivity: BaseActivity() {

    /**
     * Each intent value is read once, on first access, and falls back to -1 when the extra is
     * absent.
     */
    protected val opType by lazy { intent.getIntExtra(RECORD_OP_TYPE, -1) }

    protected val cTime by lazy { intent.getLongExtra(RECORD_C_TIME, -1) }

    protected val date by lazy { intent.getIntExtra(RECORD_DATE, -1) }

    protected val recordId by lazy { intent.getLongExtra(RECORD_ID, -1) }

    /**
     * Null when the extra is missing or is not a QueryType; deleteCheckedItems then does nothing.
     */
    protected val queryType by lazy { intent.getSerializableExtra(RECORD_QUERY_TYPE) as? QueryType }

    /**
     * Built on first access through the app factory, so the application must be a BaseApplication;
     * any other application class throws IllegalStateException here.
     */
    protected val viewModel by lazy {
        val app = application
        if (app is BaseApplication) {
            ViewModelProvider(this, AppViewModelFactory.getInstance(app))[RecentMediaViewModel::class.java]
        } else {
            throw IllegalStateException("curApplication($app) is not BaseApplication")
        }
    }

    /**
     * The keys below must match the extras the launcher puts on the intent; QueryType selects how
     * deleteCheckedItems builds its delete request.
     */
    companion object {
        enum class QueryType {
            /*
            * 基于日期查询
            * */
            DATE,

            /*
            * 基于recordId查询
            * */
            RECORD_ID,
        }
        const val RECORD_OP_TYPE = "param_op_type"

        const val RECORD_C_TIME = "param_c_time"

        const val RECORD_DATE = "param_date"

        const val RECORD_ID = "param_record_id"

        const val RECORD_QUERY_TYPE = "param_query_type"
    }

    override fun getLayoutId(): Int = R.layout.activity_recent_media

    override fun initView() {
        // Shows the loading state before any data is requested.
        findViewById<EmptyView>(R.id.empty_view).setLoading(R.string.loading_message)
        // The view model is set up before the subclass hooks run, so initTitle, initRecyclerView,
        // initAdapter and refreshViewData can all use it; refreshViewData runs only after the
        // adapter has been created.
        viewModel.setup(this, this.date, this.recordId, this.opType)
        initTitle()
        initRecyclerView()
        initAdapter()
        initBottomToolsView()
        refreshViewData()
        RecentMediaUtil.refreshRecord(this)
    }

    /**
     * 初始化title
     * */
    abstract fun initTitle()

    /**
     * 初始化RecyclerView
     * */
    abstract fun initRecyclerView()

    /**
     * 初始化adapter
     * */
    abstract fun initAdapter()

    /**
     * 刷新页面数据
     * */
    abstract fun refreshViewData()

    private fun initBottomToolsView() {
        findViewById<BottomToolsView>(R.id.view_bottom_tools).btnDelete.show()
        findViewById<BottomToolsView>(R.id.view_bottom_tools).btnDelete.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.edit_tools_clear_record, 0, 0)
        findViewById<BottomToolsView>(R.id.view_bottom_tools).btnDelete.setText(R.string.edit_tool_delete)
        findViewById<BottomToolsView>(R.id.view_bottom_tools).btnShare.show()
        findViewById<BottomToolsView>(R.id.view_bottom_tools).btnDelete.setOnClickListener {
            onDeleteItems()
        }
        findViewById<BottomToolsView>(R.id.view_bottom_tools).btnShare.setOnClickListener {
            onShareItems()
        }
        // loadingState works as the selection-mode switch, and each change also toggles
        // pull-to-refresh so a pull cannot start while items are being picked.
        viewModel.loadingState.observe(this) {
            if (it) {
                mTitleBar.switchToEditMode()
                findViewById<BottomToolsView>(R.id.view_bottom_tools).show()
                findViewById<CustomPullToRefreshLayout>(R.id.pull_refresh_layout).enablePullEvent(false)
            } else {
                mTitleBar.switchToNormalMode()
                findViewById<BottomToolsView>(R.id.view_bottom_tools).hide()
                findViewById<CustomPullToRefreshLayout>(R.id.pull_refresh_layout).enablePullEvent(true)
            }
            // Broadcast the new state (message 5017) with the state as extra data
            MessageDispatcher.sendMessage(5017, bundle = Bundle {
                "message_extra_data" - it
            })
        }
    }

    override fun onPostResume() {
        // Exceptions thrown by the framework's post-resume work are handed to GaeaExceptionCatcher
        // and are not rethrown.
        runCatching {
            super.onPostResume()
        }.onFailure {
            GaeaExceptionCatcher.handler(it)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        // Same handling as onPostResume: failures in the framework's post-create work go to
        // GaeaExceptionCatcher.
        runCatching {
            super.onPostCreate(savedInstanceState)
        }.onFailure {
            GaeaExceptionCatcher.handler(it)
        }
    }

    override fun onBackPressed() {
        // In selection mode, back leaves that mode and does not close the screen; postValue
        // delivers the change asynchronously, so the title bar is also switched here directly.
        if (viewModel.isLoading()) {
            viewModel.loadingState.postValue(false)
            mTitleBar.switchToNormalMode()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * 删除按钮监听器
     * */
    abstract fun onDeleteItems()

    /**
     * 分享按钮监听器
     * */
    abstract fun onShareItems()

    /**
     * Share and delete are enabled or disabled together.
     */
    protected fun enableBottomButtons(enable: Boolean) {
        findViewById<BottomToolsView>(R.id.view_bottom_tools).btnShare.isEnabled = enable
        findViewById<BottomToolsView>(R.id.view_bottom_tools).btnDelete.isEnabled = enable
    }

    /**
     * Images open in the photo preview, while videos and any file with category 1 open through
     * openNormalMedia; other file types and items without media are ignored.
     */
    protected fun onClickMediaItemJump(itemData: RecentMediaDataItem) {
        val file = itemData.media?: return
        when {
            FileType.isImage(file.fileName) -> {
                DriveContext.openTimelinePhotoPreview(this, arrayListOf(file), 0)
            }

            file.category == 1 || FileType.isVideo(file.fileName) -> {
                DriveContext.openNormalMedia(this, arrayListOf(file))
            }
        }
    }

    /**
     * The first item's type decides the viewer for the whole list, and position is passed only to
     * the image preview.
     */
    protected fun onClickMediaItemJump(itemData: List<RecentMediaDataItem>, position: Int) {
        if (itemData.isEmpty()) return
        val file = itemData[0].media
        when {
            FileType.isImage(file.fileName) -> {
                DriveContext.openTimelinePhotoPreview(this, itemData.asSequence().map { it.media }.toArrayList(), position)
            }

            file.category == 1 || FileType.isVideo(file.fileName) -> {
                DriveContext.openNormalMedia(this, itemData.asSequence().map { it.media }.toArrayList())
            }
        }
    }

    /**
     * 删除选中Items
     * */
    protected fun deleteCheckedItems(checkedData: List<RecentMediaDataItem>) {
        // A missing queryType falls to the else branch, so no dialog is shown and nothing is
        // deleted.
        when (queryType) {
            QueryType.DATE -> {
                viewModel.loadingDialog?.show()
                // Groups media ids by section. For example, items A (section 7, id 1), B (section
                // 7, id 2) and C (no section, id 3) give one group for section 7 with ids [1, 2]
                // and one null-keyed group with [3].
                val deleteIds = mutableMapOf<Long?, MutableList<Long>>()
                checkedData.forEach {
                    deleteIds.getOrPut(it.extra?.sectionId) {
                        mutableListOf()
                    }.add(it.media.id)
                }
                // Null-keyed groups map to null and are filtered out, so items without a section
                // id are skipped.
                deleteRemoteAndDB(deleteIds.map { DeleteOpIdsWithFsIdsItem(it.key?: return@map null, it.value) }
                    .filterNotNull()) {
                    // Only a successful delete leaves selection mode; the dialog is dismissed
                    // either way.
                    if (it) {
                        viewModel.loadingState.postValue(false)
                    }
                    viewModel.loadingDialog?.dismiss()
                }
            }

            QueryType.RECORD_ID -> {
                viewModel.loadingDialog?.show()
                val ids = checkedData.asSequence().map { it.media.id }.toArrayList()
                // All checked ids go into a single request item keyed by the intent's recordId.
                deleteRemoteAndDB(arrayListOf(DeleteOpIdsWithFsIdsItem(recordId, ids))) {
                    if (it) {
                        viewModel.loadingState.postValue(false)
                    }
                    viewModel.loadingDialog?.dismiss()
                }
            }

            else -> {}
        }
    }

    private fun deleteRemoteAndDB(list: List<DeleteOpIdsWithFsIdsItem>, deleteComplete: (Boolean) -> Unit) {
        // The callback runs for each non-null value the returned LiveData emits while the activity
        // is started; if deleteRecords returns null, no callback is made.
        viewModel.deleteRecords(this, this, RecentRecordDeleteWithFsIds(list.toMutableList()))?.observe(this) {
            it?.let { success ->
                deleteComplete(success)
            }
        }
    }

    /**
     * 分享选中Items
     * */
    protected fun shareCheckedItems(checkedData: List<RecentMediaDataItem>) {
        // mapNotNull drops any item whose media is null; the completion callback leaves selection
        // mode.
        RecentMediaUtil.shareMedia(this, checkedData.asSequence().mapNotNull { it.media }.toList()) {
            viewModel.loadingState.postValue(false)
        }
    }
}
