/*
 * Shows the safe box file list in a pull-to-refresh recycler. It moves between folders using a
 * stack of earlier directories and switches between a grid adapter and a list adapter, keeping the
 * choice in ConfigManager3. SafeBoxViewModel supplies files, quota, token, lock state and an
 * operation status. The fragment observes each of these: status 17 shows the file data, and status
 * 18 swaps in an empty-state recycler holding SafeBoxItemAdapter menu items. Move, copy, delete,
 * download and rename go through SafeBoxOperateViewModel, whose status 8706 forces a reload of
 * files and quota. onViewCreated builds the recycler and header first, onActivityCreated then
 * attaches the observers and starts loading, and onDestroy unregisters the handler and receiver.
 */
package com.cyviren.compass.safebox.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import cloudfile.sort.CloudFileSortHelper
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.io.model.Quota
import com.jaldevel.drive.cloudfile.utils.FileType
import com.jaldevel.drive.component.openFileWithViewModel
import com.jaldevel.drive.component.showUnzipGuide
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.system.StorageStateUtils
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.permission.request.PermissionChecker
import com.torsavio.kotlin.extension.Bundle
import com.torsavio.kotlin.extension.d
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.show
import com.torsavio.united.widget.visible
import com.torsavio.united.widget.visibleIf
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.account.Account
import com.cyviren.compass.base.utils.MessageDispatcher
import com.cyviren.compass.business.widget.customrecyclerview.OnRefreshListener
import com.cyviren.compass.business.widget.customrecyclerview.RefreshHeaderView
import com.cyviren.compass.business.widget.customrecyclerview.WrapperAdapter
import com.cyviren.compass.business.widget.doubleclick.DoubleClickController
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.extension.getViewModel
import com.cyviren.compass.files.safebox.buildUri
import com.cyviren.compass.files.safebox.getProjection
import com.cyviren.compass.files.upload.handleActivityResult
import com.cyviren.compass.module.sharelink.BaseRecycleViewAdapter
import com.cyviren.compass.safebox.SafeBoxUtils
import com.cyviren.compass.safebox.adapter.SafeBoxFileListAdapter
import com.cyviren.compass.safebox.adapter.SafeBoxItemAdapter
import com.cyviren.compass.safebox.viewmodel.SafeBoxOperateViewModel
import com.cyviren.compass.safebox.viewmodel.SafeBoxViewModel
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.cloudfile.ICreateFolder
import com.cyviren.compass.ui.cloudfile.UploadFileDialogFragment
import com.cyviren.compass.ui.manager.CommonDialogManager
import com.cyviren.compass.ui.preview.playback.AudioPlaybackLauncher
import com.cyviren.compass.ui.preview.video.VideoSourceLauncher
import com.cyviren.compass.ui.transfer.handleSelectAction
import com.cyviren.compass.ui.webview.SafetyInstructionsHelper
import com.cyviren.compass.ui.widget.BaseFragment
import com.cyviren.compass.ui.widget.PopupMenu
import com.cyviren.compass.ui.widget.dialog.EditMoreDialog
import com.cyviren.compass.ui.widget.dialog.MoreActionDialogBuilder
import com.cyviren.compass.ui.widget.titlebar.ICommonTitleBarClickListener
import com.cyviren.compass.ui.widget.titlebar.ITitleBarSelectedModeListener
import com.cyviren.compass.util.FileSizeFormatter
import com.cyviren.compass.vip.VipInfoManager
import com.cyviren.compass.vip.ui.VipWebActivity
import kotlinx.android.synthetic.main.fragment_safe_box_layout.*
import java.util.Stack

class MySafeBoxFragment : BaseFragment(), BaseRecycleViewAdapter.OnItemClickListener, View.OnClickListener,
    ITitleBarSelectedModeListener, ICommonTitleBarClickListener, PopupMenu.OnMenuItemClickListener {

    companion object {

        /**
         * The bundle may carry a CloudFile under "cloud_file"; onViewCreated then opens that
         * directory instead of mRoot.
         */
        fun newInstance(bundle: Bundle): MySafeBoxFragment {
            val fragment = MySafeBoxFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * These header views are filled by addHeaderView. They stay null if no activity was attached
     * then, so every use goes through a safe call.
     */
    private var headerView: View? = null
    private var tvUsedSpace: TextView? = null
    private var tvEmptyTitle: View? = null
    private var tvOverRun: View? = null
    private var vSpace: View? = null
    private val safeBoxViewModel by lazy {
        getViewModel(SafeBoxViewModel::class.java)
    }
    private val fileOperateViewModel by lazy {
        getViewModel(SafeBoxOperateViewModel::class.java)
    }
    private var llVipArea: View? = null
    /**
     * Both adapters live as long as the fragment. chainAdapter points at the one matching the
     * saved layout flag, and changeListModel reassigns it, so this class does all selection and
     * file lookups through chainAdapter.
     */
    private val linearAdapter = SafeBoxFileListAdapter(1)
    private val gridAdapter = SafeBoxFileListAdapter(2)
    /**
     * initAdapter runs during construction, so this property must stay below linearAdapter and
     * gridAdapter; otherwise it would read them before they are set.
     */
    private var chainAdapter = initAdapter()
    private var showMoreDialog: EditMoreDialog? = null

    /**
     * True while the title bar is in edit mode. Item clicks then only refresh the selection bar
     * instead of opening files, and long clicks are ignored.
     */
    private var mIsMultiChoiceMode = false

    /**
     * Built on first use; if no activity is attached at that moment, it falls back to the
     * application instance as its context.
     */
    private val settingPopup by lazy {
        createMoreMenu(activity ?: BaseShellApplication.getInstance(), this)
    }

    /**
     * Quota values in bytes, taken from the latest non-null quota. Both stay 0 until the first
     * quota arrives, and uploadFile stops early while totalSpace is 0.
     */
    private var totalSpace = 0L
    /**
     * Holds the entry that started an upload request: 1001 from the floating button, the clicked
     * view id from the empty view, or 1011 after a refresh. uploadAction dispatches on this value.
     */
    private var uploadId = 0
    private var safeBoxUsedSpace = 0L

    /**
     * isRootDir compares by reference, so only this exact instance counts as the root.
     */
    private val mRoot = CloudFile("/_pcs_.safebox")

    private var mCurrentDir: CloudFile = mRoot

    /**
     * Each folder opened pushes the previous directory here. handleViewBack pops one per back
     * press and finishes the activity once the stack is empty.
     */
    private var mHistoryDir: Stack<CloudFile> = Stack()

    /**
     * The host must be a BaseActivity; the cast happens on first use, not at attach time.
     */
    private val titleBar by lazy {
        (activity as BaseActivity).getTitleBar()
    }
    private val mDefaultTitleBar by lazy {
        getString(R.string.safe_box)
    }

    /**
     * Read from config in onActivityCreated and replaced on every token LiveData emission. Every
     * loadFiles call passes whatever value it holds at that moment.
     */
    private var token: String = ""
    /**
     * Set when the stored token has expired, so the first file load waits until initToken receives
     * a non-empty token.
     */
    private var waitForLoad = false
    /**
     * Marks a forced reload started by refresh, pull-to-refresh, folder creation or status 8706.
     * dataObserver then stops the refresh spinner once and resets the flag.
     */
    private var diffRecycler = false
    /**
     * Registered with MessageDispatcher in onViewCreated and unregistered in onDestroy.
     */
    private val refreshHandler by lazy { MySafeBoxFragmentHandler(this) }

    /**
     * Set by the lock menu item, so onDestroy stores 0 as the leave time instead of the current
     * time.
     */
    private var clickLockNow = false

    /**
     * Used by showUploadDialog to drop a second tap that arrives too quickly.
     */
    private val buttonClickCtrlUtil: DoubleClickController by lazy {
        DoubleClickController()
    }

    /**
     * 传输完成时的回调
     */
    private val uploadTaskCompleteReceiver: BroadcastReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(ctx: Context?, intent: Intent?) {
                try {
                    // The refresh is deferred until the fragment is resumed, so a broadcast
                    // received in the background reloads the list on return. Any exception goes to
                    // GaeaExceptionCatcher instead of escaping onReceive.
                    lifecycleScope.launchWhenResumed {
                        intent ?: return@launchWhenResumed
                        when (intent.action) {
                            "action_task_complete_notify" -> {
                                refresh()
                            }
                        }
                    }
                } catch (e: Throwable) {
                    GaeaExceptionCatcher.handler(e)
                }
            }
        }
    }

    /**
     * Every emission makes the list visible. A null or empty list sets status 18 and installs the
     * empty-state adapter; otherwise it sets status 17 and hands the files to chainAdapter. The
     * diffRecycler block runs at most once per forced reload on either path.
     */
    private val dataObserver = Observer<ArrayList<CloudFile>?> {
        rv_list.visible()
        if (it.isNullOrEmpty()) {
            if (diffRecycler) {
                diffRecycler = false
                rv_list.setRefreshing(false)
            }
            // Setting the status drives stateObserver, which shows the empty title and protection
            // area and hides the upload button.
            safeBoxViewModel.setOperationStatus(18)
            showEmptyView()
        } else {
            safeBoxViewModel.setOperationStatus(17)
            // This must run before setCloudFiles: if the empty-state adapter is attached,
            // showDataView puts chainAdapter back so the files land in the adapter actually shown.
            showDataView()
            if (diffRecycler) {
                diffRecycler = false
                rv_list.setRefreshing(false)
                // Any selection made before the reload is cleared through clearSelection2 before
                // the new list arrives.
                chainAdapter.clearSelection2()
            }
            chainAdapter.setCloudFiles(it)
        }
    }

    /**
     * Status 8705 only leaves multi-choice mode. Status 8706 also repeats the steps of refresh: a
     * forced reload of the current directory plus a quota load, with uploadId set to 1011.
     */
    private val uiStateObserver = Observer<Int> {
        when (it) {
            8705 -> {
                exitMultiChoiceMode()
            }

            8706 -> {
                exitMultiChoiceMode()
                diffRecycler = true
                safeBoxViewModel.loadFiles(0, forceRefresh = true, token = token, category = mCurrentDir)
                activity?.run {
                    uploadId = 1011
                    safeBoxViewModel.loadQuota(this)
                }
            }
        }
    }

    /**
     * Maps the operation status to visibility. Status 16 shows empty_view only when no
     * pull-to-refresh is running. Status 18 shows the empty title, the protection area and the
     * spacer, and disables pull-to-refresh. Status 17 shows the upload button. The header and
     * used-space text depend on being at mRoot rather than on the status.
     */
    private val stateObserver = Observer<Int> {
        empty_view.visibleIf(it == 16 && !rv_list.isRefreshing)
        tvEmptyTitle?.visibleIf(it == 18)
        ll_protects.visibleIf(it == 18)
        vSpace?.visibleIf(it == 18)
        fab_upload.visibleIf(it == 17)
        tvUsedSpace?.visibleIf(isRootDir() && !VipInfoManager.isVip())
        rv_list.setRefreshEnabled(it != 18)
        headerView?.visibleIf(isRootDir())
    }

    /**
     * A null quota is ignored, so the last known used and total sizes stay in effect.
     */
    private val quotaObserver = Observer<Quota?> {
        if (it != null) {
            // The text shows the formatted safe box usage and is refreshed on every quota
            // emission.
            tvUsedSpace?.text = getString(R.string.safe_box_used_space, FileSizeFormatter.formatSize(it.sboxUsed))
            safeBoxUsedSpace = it.sboxUsed
            totalSpace = it.total
        }
    }

    /**
     * Passed to UploadFileDialogFragment. Only a successful folder creation triggers a forced
     * reload; a failure leaves the list as it is.
     */
    private val createFolder = object : ICreateFolder {
        override fun onCreateFinished(success: Boolean) {
            if (success) {
                diffRecycler = true
                safeBoxViewModel.loadFiles(0, forceRefresh = true, token = token, category = mCurrentDir)
            }
        }
    }

    /**
     * When the key has never been saved it defaults to true, so a first launch uses gridAdapter.
     */
    private fun initAdapter(): SafeBoxFileListAdapter {
        return if (ConfigManager3.getInstance().getBoolean("is_grid_layout_manager_type", true)) {
            gridAdapter
        } else {
            linearAdapter
        }
    }

    /**
     * When the locked LiveData turns true, the lock page opens and the host activity finishes.
     * Nothing happens if the activity is already destroyed.
     */
    private fun initLock() {
        safeBoxViewModel.getLockedLive().observe(viewLifecycleOwner) {
            if (it == true) {
                activity?.run {
                    if (isDestroyed) {
                        return@run
                    }
                    SafeBoxUtils.openLockPage(this, click = true)
                    finish()
                }
            }
        }
    }

    /**
     * Inflates the header using root for layout params without attaching it, then adds it to
     * rv_list. The VIP state decides whether the tips and used-space text appear and which title
     * the VIP area shows.
     */
    private fun addHeaderView() {
        activity?.let {
            headerView = LayoutInflater.from(it).inflate(
                R.layout.safe_box_inner_header_layout, root, false
            )
            rv_list.addHeaderView(headerView)
            headerView?.run {
                tvUsedSpace = findViewById(R.id.tv_used_space)
                llVipArea = findViewById(R.id.ll_vip_area)
                tvEmptyTitle = findViewById(R.id.tv_empty_title)
                vSpace = findViewById(R.id.v_space)
                tvOverRun = findViewById(R.id.tv_overrun)
                // Clicks on the VIP area reach onClick, which opens the VIP page only for non-VIP
                // users.
                llVipArea?.setOnClickListener(this@MySafeBoxFragment)
                val vipTitle = findViewById<TextView>(R.id.tv_vip_title)
                if (VipInfoManager.isVip()) {
                    findViewById<View>(R.id.tv_vip_tips).gone()
                    tvUsedSpace?.gone()
                    vipTitle.text = getString(R.string.vip_manager)
                } else {
                    findViewById<View>(R.id.tv_vip_tips).visible()
                    tvUsedSpace?.visible()
                    vipTitle.text = getString(R.string.go_for_vip)
                }
            }
        }
    }

    /**
     * The observers are attached first so file, status, quota, token and lock updates reach this
     * view. If the saved token has expired, the file load is deferred through waitForLoad and
     * startTokenCheck(false). Otherwise the token check starts with true and files load at once
     * with the stored token.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        safeBoxViewModel.getFileListLive().observe(viewLifecycleOwner, dataObserver)
        safeBoxViewModel.getOperationStatusLive().observe(viewLifecycleOwner, stateObserver)
        fileOperateViewModel.getOperateStatus()?.observe(viewLifecycleOwner, uiStateObserver)
        initToken()
        initLock()
        safeBoxViewModel.getQuotaLiveData().observe(viewLifecycleOwner, quotaObserver)
        activity?.run {
            safeBoxViewModel.loadQuota(this)
        }
        // Shows the loading text until the first file list arrives.
        empty_view.setLoading(R.string.loading)
        token = ConfigManager3.getInstance().getString("key_safe_box_token")
        if (SafeBoxUtils.isTokenExpired()) {
            waitForLoad = true
            safeBoxViewModel.startTokenCheck(false)
        } else {
            safeBoxViewModel.startTokenCheck(true)
            safeBoxViewModel.loadFiles(0, token = token, category = mCurrentDir)
        }
    }

    /**
     * Stores every token emission. The first non-empty token clears waitForLoad and starts the
     * deferred load for mCurrentDir.
     */
    private fun initToken() {
        safeBoxViewModel.getTokenLive().observe(viewLifecycleOwner) {
            token = it
            if (waitForLoad && token.isNotEmpty()) {
                waitForLoad = false
                safeBoxViewModel.loadFiles(0, token = token, category = mCurrentDir)
            }
        }
    }

    /**
     * Every result first goes to handleActivityResult with refresh as its callback. Requests 1100
     * and 4112 refresh even when cancelled, and any other cancelled result stops there. Request 19
     * refreshes only when the data reports DATA_REMOVED. The remaining requests need a SELECT_PATH
     * CloudFile: 110 moves the selected files to it after confirmation, and 101 copies them
     * directly.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val currentActivity = activity ?: return
        currentActivity.handleActivityResult(requestCode, resultCode, data) {
            refresh()
        }
        // Placed before the RESULT_CANCELED check on purpose, so these two requests refresh
        // whatever the result code is.
        if (requestCode == 1100) {
            refresh()
        }
        if (requestCode == 4112) {
            refresh()
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            return
        }
        if (requestCode == 19 && data != null) {
            val isDelete = data.getBooleanExtra("android.intent.extra.DATA_REMOVED", false)
            if (isDelete) {
                refresh()
            }
            return
        }
        val folderPath = data?.getParcelableExtra<CloudFile>("SELECT_PATH") ?: return
        when (requestCode) {
            110 -> {
                activity?.run {
                    val context = this
                    val currentPath = folderPath
                    // The target path is captured now, but getAllFiles is read only when the user
                    // presses OK in the dialog.
                    moveOutSafeBoxDialog {
                        fileOperateViewModel.moveFilesWithPath(
                            context, chainAdapter.getAllFiles(), currentPath.filePath,
                            mCurrentDir.category, mCurrentDir.path, token
                        )
                    }
                }
            }

            101 -> {
                activity?.let {
                    fileOperateViewModel.copyFilesWithPath(
                        it, chainAdapter.getAllFiles(), folderPath.filePath,
                        mCurrentDir.category, mCurrentDir.path, token
                    )
                }
            }
        }
    }

    /**
     * Records when the user left the safe box. A value of 0 means the user locked it explicitly
     * from the menu.
     */
    override fun onDestroy() {
        super.onDestroy()
        safeBoxViewModel.stopTokenCheck()
        MessageDispatcher.instance.unregisterHandler(refreshHandler)
        // clickLockNow picks the stored value: 0 after the lock menu item, otherwise the current
        // time in milliseconds.
        ConfigManager3.getInstance().putLong("key_safe_box_leave", if (clickLockNow) 0L else System.currentTimeMillis())
        LocalBroadcastManager.getInstance(BaseApplication.getInstance())
            .unregisterReceiver(uploadTaskCompleteReceiver)
    }

    /**
     * The more-actions dialog is closed and dropped on a configuration change rather than carried
     * across it.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        showMoreDialog?.close()
        showMoreDialog = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Kept in mLayoutView, the BaseFragment field.
        mLayoutView = inflater.inflate(R.layout.fragment_safe_box_layout, container, false)
        return mLayoutView
    }

    /**
     * Three checks stop this early: a fast second tap, a destroyed or finishing activity, or a
     * dialog already shown under the same tag. The bundle allows creating a folder in mCurrentDir
     * and turns off offline download and photo upload.
     */
    private fun showUploadDialog() {
        if (buttonClickCtrlUtil.isDoubleClick()) {
            return
        }
        val bundle = Bundle().apply {
            putBoolean("extra_support_create_folder", true)
            putBoolean("extra_support_offline_download", false)
            putBoolean("extra_support_take_photo_upload", false)
            putParcelable("create_folder_path", mCurrentDir)
        }
        activity?.let {
            if (!it.isDestroyed && !it.isFinishing) {
                if (childFragmentManager.findFragmentByTag("UploadFileDialogFragment") != null) {
                    return
                }
                val dialogFragment = UploadFileDialogFragment.newInstance(bundle, createFolder)
                dialogFragment.show(childFragmentManager, "UploadFileDialogFragment")
            }
        }
    }

    /**
     * The callback runs only through MoveOutDialogListener's OK button; Cancel leaves the files in
     * place.
     */
    private fun moveOutSafeBoxDialog(callback: () -> Unit) {
        activity?.run {
            if (isDestroying()) {
                return@run
            }
            val commonDialogManager = CommonDialogManager()
            val dialog = commonDialogManager.showDialogWithLayout(
                this, R.string.move_out_safe_box_title, R.string.move_out_safe_box_context,
                R.string.dialog_to_move, R.layout.timeline_move_dialog_context
            )
            commonDialogManager.setDialogListener(
                MoveOutDialogListener(
                    callback = (callback)
                )
            )
            dialog.show()
        }
    }

    /**
     * Ignored during multi-choice mode. Otherwise it enters multi-choice mode with the pressed
     * file selected, but only when chainAdapter.isAllSelected() returns true.
     */
    override fun onItemLongClick(cloudFile: CloudFile?) {
        if (mIsMultiChoiceMode) {
            return
        }
        if (chainAdapter.isAllSelected()) {
            chainAdapter.selectFile(cloudFile)
            enterMultiChoiceMode()
            updateMultiChoiceView(true)
        }
    }

    /**
     * In multi-choice mode a click only refreshes the bottom bar and the count. Outside it, a
     * non-null file is opened by type.
     */
    override fun onItemClick(cloudFile: CloudFile?) {
        if (mIsMultiChoiceMode) {
            updateMultiChoiceView(true)
        } else if (cloudFile != null) {
            handlePreviewFile(cloudFile)
        }
    }

    /**
     * The type comes from the file name and the directory flag. Folders push the current directory
     * before switching, so the back button returns to it.
     */
    private fun handlePreviewFile(cloudFile: CloudFile) {
        when (FileType.getType(cloudFile.fileName, cloudFile.isDir())) {
            FileType.FOLDER -> {
                mHistoryDir.push(mCurrentDir)
                mCurrentDir = cloudFile
                enterDir(cloudFile)
            }

            FileType.VIDEO -> {
                VideoSourceLauncher().openCloudFileList(
                    BaseShellApplication.getInstance(),
                    arrayListOf(cloudFile)
                )
            }

            FileType.IMAGE -> {
                activity?.run {
                    val position = chainAdapter.getVisibleFiles().indexOf(cloudFile)
                    // A file missing from the visible list gives index -1, which is mapped to 0.
                    // The preview gets the current directory path with a trailing slash.
                    safeBoxViewModel.openPreview(this, if (position == -1) 0 else position, mCurrentDir.path + "/")
                }
            }

            FileType.ZIP -> {
                // Archives go to the unzip guide only when isZipOrRarFile accepts the name; other
                // ZIP-typed files do nothing.
                if (FileType.isZipOrRarFile(cloudFile.fileName)) {
                    activity?.run {
                        showUnzipGuide(this, cloudFile, cloudFile.path)
                    }
                }
            }

            FileType.MUSIC -> {
                openAudioFiles(cloudFile)
            }

            else -> {
                activity?.let {
                    openFileWithViewModel(it, this@MySafeBoxFragment, cloudFile, "from_safe_box")
                }
            }
        }
    }

    /**
     * Audio plays from a content query instead of a single file: music files are chosen by
     * server_path suffix and sorted by CloudFileSortHelper, with the tapped file's path as the
     * starting track.
     */
    private fun openAudioFiles(cloudFile: CloudFile) {
        val ctx = context ?: return
        val uri = com.cyviren.compass.files.safebox.buildUri(Account.accessToken)
        val projection = com.cyviren.compass.files.safebox.getProjection()
        val selection = FileType.getFileSelection("server_path", FileType.MUSIC_SUFFIX)
        AudioPlaybackLauncher().openUri(
            ctx, uri,
            projection, selection, null,
            CloudFileSortHelper().getSortOrder(), cloudFile.path
        )
    }

    /**
     * Goes up one directory per call. With an empty history stack, the back press finishes the
     * activity.
     */
    private fun handleViewBack() {
        if (mHistoryDir.size > 0) {
            mCurrentDir = mHistoryDir.pop()
            enterDir(mCurrentDir)
        } else {
            activity?.finish()
        }
    }

    /**
     * The flag is set before notifyEditEvent so the dispatched message carries the new mode.
     * Pull-to-refresh is disabled while files are selected.
     */
    private fun enterMultiChoiceMode() {
        mIsMultiChoiceMode = true
        notifyEditEvent()
        titleBar.enterEditMode()
        fab_upload.gone()
        rv_list.setRefreshEnabled(false)
    }

    /**
     * Undoes enterMultiChoiceMode, also clearing the selection and hiding the bottom bar.
     */
    private fun exitMultiChoiceMode() {
        mIsMultiChoiceMode = false
        notifyEditEvent()
        bottom_bar.gone()
        fab_upload.show()
        titleBar.exitEditMode()
        chainAdapter.clearSelection()
        rv_list.setRefreshEnabled(true)
    }

    /**
     * Download stays disabled while a directory is among the selected items, even when other
     * buttons are enabled.
     */
    private fun changeClickable(able: Boolean) {
        btn_more.isEnabled = able
        btn_to_download.isEnabled = able && !chainAdapter.hasSelectedDir()
        btn_to_delete.isEnabled = able
        btn_more.isFocusable = able
        btn_to_download.isFocusable = able && !chainAdapter.hasSelectedDir()
        btn_to_delete.isFocusable = able
    }

    override fun onRightButtonClicked(view: View?) {
        titleBar.getRightButtonView()?.let {
            settingPopup.showAtView(it)
        }
    }

    /**
     * An argument directory replaces mRoot before the recycler is built. The second title-bar
     * button toggles the layout only while status 17 shows data.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val cloudFile = arguments?.getParcelable<CloudFile?>("cloud_file")
        if (cloudFile != null) {
            mCurrentDir = cloudFile
        }
        initRecyclerView()
        btn_to_download.setOnClickListener(this)
        btn_to_delete.setOnClickListener(this)
        btn_more.setOnClickListener(this)
        fab_upload.setOnClickListener(this)
        tv_enter_detail.setOnClickListener(this)
        tv_enter_detail.text = resources.getString(R.string.smm) + " >"
        titleBar.setSelectedModeListener(this)
        titleBar.setTopTitleBarClickListener(this)
        titleBar.setSecondRightClickListener {
            if (safeBoxViewModel.getOperationStatusLive()
                    .value == 17
            ) {
                changeListModel()
            }
        }
        addHeaderView()
        MessageDispatcher.instance.registerHandler(refreshHandler)
        // Registered with the application-level LocalBroadcastManager, the same instance onDestroy
        // unregisters from.
        LocalBroadcastManager.getInstance(BaseApplication.getInstance())
            .registerReceiver(uploadTaskCompleteReceiver, IntentFilter("action_task_complete_notify"))
    }

    /**
     * The flag read here is the layout currently shown, and the toggled value is committed at the
     * end. For example, with the flag true (grid), the list switches to linearAdapter with a
     * LinearLayoutManager and 0 side margin, and false is saved. The next call switches back to a
     * two-column grid with a 10dp margin.
     */
    private fun changeListModel() {
        val useGridLayout = ConfigManager3.getInstance().getBoolean("is_grid_layout_manager_type", true)
        rv_list.run {
            layoutManager = when (useGridLayout) {
                true -> {
                    chainAdapter = linearAdapter
                    titleBar.setSecondRightIcon(R.drawable.safe_box_setting)
                    LinearLayoutManager(this@MySafeBoxFragment.context)
                }

                false -> {
                    chainAdapter = gridAdapter
                    titleBar.setSecondRightIcon(R.drawable.safe_box_grid)
                    GridLayoutManager(this@MySafeBoxFragment.context, 2)
                }
            }
            val layoutParams = rv_list.layoutParams as ConstraintLayout.LayoutParams
            val margin = (if (useGridLayout) 0f else this@MySafeBoxFragment.resources.getDimension(R.dimen.dimen_10dp)).toInt()
            layoutParams.marginStart = margin
            layoutParams.marginEnd = margin
            rv_list.removeAllViews()
            adapter = chainAdapter
            // The current file list is fed into the newly attached adapter, so switching layouts
            // needs no reload.
            safeBoxViewModel.getFileListLive().value?.let { files ->
                chainAdapter.clearSelection2()
                chainAdapter.setCloudFiles(files)
            }
            chainAdapter.setItemClickListener(this@MySafeBoxFragment)
            ConfigManager3.getInstance().putBoolean("is_grid_layout_manager_type", !useGridLayout)
            ConfigManager3.getInstance().commit()
        }
    }

    /**
     * Only the grid branch sets the title-bar icon. Pull-to-refresh sets diffRecycler and forces a
     * reload of mCurrentDir, so dataObserver stops the spinner. showDataView calls this again to
     * restore the file adapter after the empty view.
     */
    private fun initRecyclerView() {
        val useGridLayout = ConfigManager3.getInstance().getBoolean("is_grid_layout_manager_type", true)
        rv_list.run {
            layoutManager = when (useGridLayout) {
                true -> {
                    titleBar.setSecondRightIcon(R.drawable.safe_box_grid)
                    GridLayoutManager(this@MySafeBoxFragment.context, 2)
                }

                else -> {
                    LinearLayoutManager(this@MySafeBoxFragment.context)
                }
            }
            chainAdapter.setItemClickListener(this@MySafeBoxFragment)
            adapter = chainAdapter
            activity?.run {
                rv_list.setRefreshEnabled(true)
                rv_list.setRefreshHeaderView(RefreshHeaderView(this))
                rv_list.setOnRefreshListener(object : OnRefreshListener {
                    override fun onLocalRefresh() {
                        d("onLocalRefresh")
                    }

                    override fun onRefresh() {
                        diffRecycler = true
                        safeBoxViewModel.loadFiles(0, forceRefresh = true, token = token, category = mCurrentDir)
                    }
                })
            }
        }
    }

    /**
     * Multi-choice mode is left first; a later press goes up a directory or finishes the activity.
     */
    override fun onBackButtonClicked() {
        if (mIsMultiChoiceMode) {
            exitMultiChoiceMode()
        } else {
            handleViewBack()
        }
    }

    /**
     * Passes false so that an empty list keeps the bar open with disabled buttons instead of
     * leaving multi-choice mode.
     */
    override fun onSelectAllClick() {
        chainAdapter.selectAll()
        updateMultiChoiceView(false)
    }

    /**
     * When getFileCount is 0 or less, an item click leaves multi-choice mode while select-all only
     * disables the buttons and updates the counts. Otherwise the buttons are enabled and the bar
     * is shown.
     */
    private fun updateMultiChoiceView(isItemClick: Boolean) {
        if (chainAdapter.getFileCount() <= 0) {
            if (isItemClick) {
                bottom_bar.gone()
                exitMultiChoiceMode()
            } else {
                changeClickable(false)
                titleBar.setSelectedCount(chainAdapter.getFileCount(), chainAdapter.getSelectedCount())
            }
            return
        }
        changeClickable(true)
        bottom_bar.visible()
        titleBar.setSelectedCount(chainAdapter.getFileCount(), chainAdapter.getSelectedCount())
    }

    override fun onCancelClick() {
        onBackButtonClicked()
    }

    /**
     * Every action needs a live activity. The upload button sets uploadId to 1001 before the quota
     * checks in uploadFile.
     */
    override fun onClick(v: View?) {
        activity?.run {
            if (isDestroyed) {
                return
            }
            when (v?.id) {
                R.id.fab_upload -> {
                    uploadId = 1001
                    uploadFile()
                }

                R.id.btn_to_download -> {
                    // Download and delete both act on chainAdapter.getAllFiles(); delete also
                    // passes the current path and the token.
                    fileOperateViewModel.downloadFiles(this, chainAdapter.getAllFiles())
                }

                R.id.btn_to_delete -> {
                    fileOperateViewModel.deleteFiles(
                        this, chainAdapter.getAllFiles(),
                        mCurrentDir.path, token
                    )
                }

                R.id.btn_more -> showMoreDialog()
                R.id.tv_enter_detail -> {
                    SafetyInstructionsHelper.showSafetyInstructions(this)
                }

                R.id.ll_vip_area -> {
                    if (!VipInfoManager.isVip()) {
                        this@MySafeBoxFragment.startActivityForResult(
                            VipWebActivity.createIntent(this, 10),
                            101
                        )
                    }
                }
            }
        }
    }

    /**
     * Rename is switchable and is enabled only when getFileCount() is exactly 1. The built dialog
     * is kept so onConfigurationChanged can close it.
     */
    private fun showMoreDialog() {
        val moreDialogBuilder = MoreActionDialogBuilder(activity)
        moreDialogBuilder.addItem(R.string.edit_move_title, R.drawable.edit_tools_move_btn) {
            activity?.run {
                fileOperateViewModel.moveFiles(
                    this, 2,
                    chainAdapter.getAllFiles(), mCurrentDir.filePath
                )
            }
        }
        moreDialogBuilder.addItem(R.string.edit_copy_title, R.drawable.edit_tools_copy_btn) {
            activity?.run {
                fileOperateViewModel.copyFiles(this, chainAdapter.getAllFiles())
            }
        }
        moreDialogBuilder.addSwitchableItem(
            R.string.edit_rename_title, R.drawable.edit_more_rename_btn, {
                activity?.run {
                    fileOperateViewModel.operateSingleFile(
                        this, chainAdapter.getAllFiles(),
                        mCurrentDir.path, token
                    )
                }
            }, chainAdapter.getFileCount() == 1
        )
        showMoreDialog = moreDialogBuilder.build()
        showMoreDialog?.show()
    }

    /**
     * Shows the last path segment; for example "/_pcs_.safebox/Photos" shows "Photos". The root
     * path itself shows the safe box string instead.
     */
    private fun updateTitleBar(path: String) {
        val title = if ("/_pcs_.safebox" != path) {
            path.substring(path.lastIndexOf("/") + 1)
        } else {
            mDefaultTitleBar
        }
        titleBar.setCenterTitle(title)
    }

    /**
     * Callers set mCurrentDir before calling, and the load uses mCurrentDir rather than the
     * argument. The list stays hidden behind empty_view until dataObserver makes it visible again.
     */
    private fun enterDir(cloudFile: CloudFile) {
        updateTitleBar(cloudFile.filePath)
        safeBoxViewModel.loadFiles(0, forceRefresh = true, token = token, category = mCurrentDir)
        empty_view.visible()
        rv_list.gone()
        rv_list.removeAllViews()
        chainAdapter.clearSelection2()
    }

    private fun isRootDir(): Boolean {
        return mRoot === mCurrentDir
    }

    /**
     * First updates the over-limit notice for non-VIP users, then returns until both an upload
     * entry and the quota are known. Uploads are blocked at or above the limit: totalSpace for VIP
     * users, 200 shl 20 bytes otherwise. For example, a non-VIP user at exactly 209715200 bytes
     * sees no notice, since that is not greater, but still gets PremiumGuideFragment, since that
     * is greater or equal.
     */
    private fun uploadFile() {
        // 200 MB limit for non-VIP users
        val maxUsable = 200L shl 20
        if (!VipInfoManager.isVip() && safeBoxUsedSpace > maxUsable) {
            tvOverRun?.visible()
        } else {
            tvOverRun?.gone()
        }
        if (uploadId == 0 || totalSpace == 0L) {
            return
        }
        val maxUploadSpace = if (VipInfoManager.isVip()) totalSpace else maxUsable
        if (safeBoxUsedSpace >= maxUploadSpace) {
            val context = context ?: return
            PremiumGuideFragment.show(context, childFragmentManager)
        } else {
            uploadAction()
        }
    }

    /**
     * Value 1001 opens the upload dialog, 5 creates a folder in mCurrentDir, and 1011 (set by
     * refresh) does nothing. Any other id is handed to handleSelectAction.
     */
    private fun uploadAction() {
        activity ?: return
        activity?.run {
            when (uploadId) {
                1001 -> showUploadDialog()
                5 -> fileOperateViewModel.createFolder(this, mCurrentDir)
                1011 -> return
                else -> com.cyviren.compass.ui.transfer.handleSelectAction(
                    uploadId, this, mCurrentDir
                )
            }
        }
    }

    /**
     * Returns without changes when the wrapped adapter is a file adapter. The list is rebuilt only
     * when the empty-state SafeBoxItemAdapter or no adapter is attached.
     */
    private fun showDataView() {
        if (rv_list.adapter != null) {
            if ((rv_list.adapter as WrapperAdapter).getWrappedAdapter() !is SafeBoxItemAdapter) {
                return
            }
        }
        initAdapter()
        initRecyclerView()
    }

    /**
     * Runs only when the activity is alive and PermissionChecker.check(11) returns false. If
     * storage is not "mounted" a toast is shown instead. Otherwise the clicked view id becomes
     * uploadId and is reported with the click event.
     */
    private val emptyClickListener = View.OnClickListener { view ->
        activity?.let {
            if (!it.isDestroyed && !PermissionChecker(it).check(11)) {
                if (StorageStateUtils.getStorageState() != "mounted") {
                    ToastUtils.showToast(context, R.string.no_space_to_use)
                } else {
                    uploadId = view.id
                    uploadFile()
                    StatisticsReporter.reportEvent("safe_box_empty_upload_click", view.id.toString())
                }
            }
        }
    }

    /**
     * Replaces the file adapter with a linear list of the view model's menu items; showDataView
     * later detects this adapter and restores the files.
     */
    private fun showEmptyView() {
        activity?.run {
            rv_list.removeAllViews()
            rv_list.setLayoutManager(LinearLayoutManager(context))
            rv_list.setAdapter(SafeBoxItemAdapter(this, safeBoxViewModel.getMenuItems(), emptyClickListener))
        }
    }

    /**
     * Sends message 5017 with the current multi-choice flag under "message_extra_data".
     */
    private fun notifyEditEvent() {
        MessageDispatcher.instance.sendMessage(
            5017,
            bundle = Bundle {
                "message_extra_data" - mIsMultiChoiceMode
            }
        )
    }

    /**
     * Called by the upload receiver and by activity results. It forces a reload of mCurrentDir and
     * reloads the quota, setting uploadId to 1011, a value uploadAction ignores.
     */
    fun refresh() {
        diffRecycler = true
        safeBoxViewModel.loadFiles(0, forceRefresh = true, token = token, category = mCurrentDir)
        activity?.run {
            uploadId = 1011
            safeBoxViewModel.loadQuota(this)
        }
    }

    /**
     * Menu item 513 closes the popup and opens the password page. Item 514 finishes the activity
     * after setting clickLockNow, so onDestroy stores 0 as the leave time.
     */
    override fun onItemClick(id: Int) {
        activity?.run {
            when (id) {
                513 -> {
                    settingPopup.dismiss()
                    SafeBoxPwdAboutActivity.launch(this)
                }

                514 -> {
                    clickLockNow = true
                    finish()
                }
            }
        }
    }
}
