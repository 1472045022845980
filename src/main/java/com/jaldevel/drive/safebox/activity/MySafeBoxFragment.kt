/*
 * Shows one safe-box folder in a pull-to-refresh list that switches between a two-column grid and
 * a linear layout, and lets the user preview, upload, delete, move, copy and export files in it.
 * SafeBoxViewModel loads pages and publishes the file list, page state, token, lock flag and quota
 * through LiveData. FileOperateViewModel runs the file operations and reports their outcome as a
 * UI state. The first load starts in onActivityCreated, or waits for a token when a lock is
 * required. The current folder and a stack of parent folders are fragment state, and entering or
 * leaving a folder reloads the list for whichever folder is current.
 */
package com.jaldevel.drive.safebox.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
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
import androidx.recyclerview.widget.RecyclerView
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.base.utils.PerformanceTracker
import com.jaldevel.drive.business.widget.ClickWidgets.ClickThrottle
import com.jaldevel.drive.business.widget.customrecyclerview.OnRefreshListener
import com.jaldevel.drive.business.widget.customrecyclerview.RefreshHeaderView
import com.jaldevel.drive.business.widget.customrecyclerview.WrapperAdapter
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.io.model.Quota
import com.jaldevel.drive.cloudfile.storage.SortRules.SortRule
import com.jaldevel.drive.cloudfile.utils.FileType
import com.jaldevel.drive.component.ComponentNavigator
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.extension.getViewModel
import com.jaldevel.drive.files.safebox.SafeBoxFiles
import com.jaldevel.drive.files.upload.UploadResultHandler
import com.jaldevel.drive.kernel.android.util.StorageUtils.StorageDirectory
import com.jaldevel.drive.kernel.architecture.config.AppConfig
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.module.sharelink.BaseRecycleViewAdapter
import com.jaldevel.drive.permission.PermissionHelper.PermissionRequester
import com.jaldevel.drive.safebox.SafeBoxErrorHandler
import com.jaldevel.drive.safebox.adapter.SafeBoxEmptyAdapter
import com.jaldevel.drive.safebox.adapter.SafeBoxListAdapter
import com.jaldevel.drive.safebox.viewmodel.FileOperateViewModel
import com.jaldevel.drive.safebox.viewmodel.SafeBoxViewModel
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.cloudfile.ICreateFolder
import com.jaldevel.drive.ui.cloudfile.UploadFileDialogFragment
import com.jaldevel.drive.ui.manager.CommonDialogController
import com.jaldevel.drive.ui.manager.DialogCtrListener
import com.jaldevel.drive.ui.preview.audio.AudioPlayerLauncher
import com.jaldevel.drive.ui.preview.video.VideoPlayerLauncher
import com.jaldevel.drive.ui.transfer.UploadLauncher
import com.jaldevel.drive.ui.webview.WebViewLauncher
import com.jaldevel.drive.ui.widget.BaseFragment
import com.jaldevel.drive.ui.widget.PopupMenu
import com.jaldevel.drive.ui.widget.dialog.ActionDialogBuilder
import com.jaldevel.drive.ui.widget.dialog.EditMoreDialog
import com.jaldevel.drive.ui.widget.titlebar.ICommonTitleBarClickListener
import com.jaldevel.drive.ui.widget.titlebar.ITitleBarSelectedModeListener
import com.jaldevel.drive.util.FileSizeFormatter
import com.jaldevel.drive.vip.VipManager
import com.jaldevel.drive.vip.ui.VipWebActivity
import com.torsavio.kotlin.extension.Bundle
import com.torsavio.kotlin.extension.d
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.setVisible
import com.torsavio.united.widget.show
import kotlinx.android.synthetic.main.mysafebox_fragment.*
import java.util.Stack

/**
 * Acts as the listener for its own buttons, list items, settings popup and the activity's title
 * bar, so one instance receives every click the screen handles. The host activity must be a
 * BaseActivity, because titleBar casts to it.
 */
class MySafeBoxFragment : BaseFragment(), View.OnClickListener, BaseRecycleViewAdapter.OnItemClickListener,
    PopupMenu.OnMenuItemClickListener, ICommonTitleBarClickListener, ITitleBarSelectedModeListener {

    companion object {
        /**
         * Stores the bundle as arguments. onViewCreated reads an optional parcelable CloudFile
         * under "cloud_file" from it to choose the starting folder.
         */
        fun newInstance(bundle: Bundle): MySafeBoxFragment {
            val fragment = MySafeBoxFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private val safeBoxViewModel by lazy { getViewModel(SafeBoxViewModel::class.java) }

    private val fileOperateViewModel by lazy { getViewModel(FileOperateViewModel::class.java) }

    /**
     * Set when a lock is required at start. The token observer then performs the first load once a
     * non-empty token arrives, and it clears the flag at once so later token updates do not
     * reload.
     */
    private var waitForLoad = false
    /**
     * Both adapters live as long as the fragment. The linear one is built with 1 and the grid one
     * with 2, and changeListModel swaps chainAdapter between them.
     */
    private val linearAdapter = SafeBoxListAdapter(1)
    private val gridAdapter = SafeBoxListAdapter(2)

    /**
     * Must stay declared after linearAdapter and gridAdapter, because property initializers run in
     * order and initAdapter returns one of them. Every selection, click and data call goes through
     * whichever adapter this currently points to.
     */
    private var chainAdapter = initAdapter()

    private val settingPopup: PopupMenu by lazy {
        SafeBoxMenus.createSettingPopup(this.activity ?: BaseApplication.getContext(), this)
    }

    /**
     * isRootDir compares by reference, so only this exact instance counts as the root. A folder
     * read from arguments is a different instance even if its path matches, while popping the
     * history returns the very instance that was pushed.
     */
    private val mRoot = CloudFile("/_pcs_.safebox")
    private var mCurrentDir = mRoot

    // 历史路径，进入子目录时 push 进去
    private var mHistoryDir = Stack<CloudFile>()
    /**
     * Tracks whether the title bar and adapter are in selection mode. It changes what item clicks
     * and back presses do.
     */
    private var mIsMultiChoiceMode = false

    private val titleBar by lazy { (activity as BaseActivity).titleBar }

    private val mDefaultTitleBar by lazy { getString(R.string.dialog_title_baoxiang) }
    /**
     * Starts empty and is replaced first from stored config in onActivityCreated, then by each
     * tokenLiveData update. Every load, move and copy call passes the latest value.
     */
    private var token = ""
    private val refreshHandler by lazy { SafeBoxRefreshHandler(this@MySafeBoxFragment) }
    /**
     * Selects the upload action. It is 1001 from the upload button, a view id from the empty-list
     * items, and 1011 after a refresh. Zero makes uploadFile stop after updating the overrun
     * notice.
     */
    private var uploadId = 0
    private val buttonClickCtrlUtil by lazy {
        ClickThrottle()
    }

    /**
     * Filled only by the quota observer. While totalSpace is still zero, uploadFile does nothing
     * beyond updating the overrun notice.
     */
    private var safeBoxUsedSpace = 0L
    private var totalSpace = 0L

    /**
     * Kept so a configuration change can close the open dialog and drop the reference.
     */
    private var showMoreDialog: EditMoreDialog? = null
    private var headerView: View? = null
    private var tvUsedSpace: TextView? = null
    private var llVipArea: View? = null
    private var tvEmptyTitle: View? = null
    private var vSpace: View? = null
    private var tvOverRun: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mLayoutView = inflater.inflate(R.layout.mysafebox_fragment, container, false)
        return mLayoutView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A folder passed in arguments replaces the root as the starting folder. Without one the
        // list starts at mRoot.
        arguments?.getParcelable<CloudFile>("cloud_file")?.let {
            mCurrentDir = it
        }

        initRecyclerView()
        button_mysafebox_refresh.setOnClickListener(this)
        button_user_operation_move.setOnClickListener(this)
        button_user_operation_more.setOnClickListener(this)
        fab_upload.setOnClickListener(this)
        mysafebox_access.setOnClickListener(this)

        mysafebox_access.text = "${resources.getString(R.string.how_to_move_into_the_safebox)} >"
        titleBar.setSelectedModeListener(this)
        titleBar.setClickListener(this)
        // Replaces the title bar's back click with the list/grid toggle.
        titleBar.backClickListener = View.OnClickListener {
            // 有内容时才切换列表/网格模式
            if (safeBoxViewModel.stateLiveData.value == 17) {
                changeListModel()
            }
        }

        addHeaderView()
        // Both registrations are paired with unregistration in onDestroy. The broadcast receiver
        // stays registered after the view is gone, until the fragment itself is destroyed.
        PerformanceTracker.instance.register(refreshHandler)
        LocalBroadcastManager.getInstance(BaseApplication.getApp())
            .registerReceiver(uploadTaskCompleteReceiver, IntentFilter("action_task_complete_notify"))
    }

    /**
     * Inflates the header against cl_root only for its layout params, adds it to the list, and
     * caches its child views for the state and quota observers. VIP users get the VIP tip and
     * used-space label hidden plus the private-encryption text. Other users see both views plus
     * the upgrade text.
     */
    private fun addHeaderView() {
        activity?.let {
            headerView = LayoutInflater.from(it)
                .inflate(R.layout.mysafe_box_header, cl_root, false)
            headerView?.let { it1 -> rv_list.addHeaderView(it1) }
            tvUsedSpace = headerView?.findViewById(R.id.tv_used)
            llVipArea = headerView?.findViewById(R.id.ll_vip_area)
            tvEmptyTitle = headerView?.findViewById(R.id.type_name)
            vSpace = headerView?.findViewById(R.id.space_view)
            tvOverRun = headerView?.findViewById(R.id.tv_over_run)
            llVipArea?.setOnClickListener(this)
            if (VipManager.isVip()) {
                headerView?.findViewById<View>(R.id.tv_vip_tips)?.hide()
                tvUsedSpace?.hide()
                headerView?.findViewById<TextView>(R.id.tv_encryption_tips)?.text =
                    getString(R.string.safe_box_private_encryption)
            } else {
                headerView?.findViewById<View>(R.id.tv_vip_tips)?.show()
                tvUsedSpace?.show()
                headerView?.findViewById<TextView>(R.id.tv_encryption_tips)?.text =
                    getString(R.string.safe_box_upgrade_for_private_encryption)
            }
        }
    }

    /**
     * Gates uploads on safe-box usage. The overrun notice shows only for non-VIP users above the
     * standard 200 MiB limit (209,715,200 bytes), and VIP users are limited by totalSpace instead.
     * Example: a non-VIP user with exactly 209,715,200 bytes used gets the notice hidden, because
     * that check is strict, but still gets the premium guide, because usage equals the limit. At
     * 100 MiB used, uploadAction runs.
     */
    private fun uploadFile() {
        val isVip = VipManager.isVip()
        val stardardMaxAvailableSpace = 200 * 1024 * 1024L
        if (!isVip && safeBoxUsedSpace > stardardMaxAvailableSpace) {
            tvOverRun?.show()
        } else {
            tvOverRun?.hide()
        }
        // With no chosen action or no loaded quota there is nothing to compare against, so neither
        // an upload nor the guide is shown.
        if (uploadId == 0 || totalSpace == 0L) {
            return
        }
        val maxAvailableSpace = if (VipManager.isVip()) {
            totalSpace
        } else {
            stardardMaxAvailableSpace
        }
        if (safeBoxUsedSpace >= maxAvailableSpace) {
            // Without a context the whole method returns without uploading.
            PremiumGuideFragment.show(context ?: return, childFragmentManager)
        } else {
            uploadAction()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The observers are tied to viewLifecycleOwner, so they stop when the view is destroyed.
        // The data and state observers touch views that exist only while the view is alive.
        safeBoxViewModel.dataLiveData.observe(viewLifecycleOwner, dataObserver)
        safeBoxViewModel.stateLiveData.observe(viewLifecycleOwner, stateObserver)
        fileOperateViewModel.uiStateLiveData?.observe(viewLifecycleOwner, uiStateObserver)
        initToken()
        initLock()
        safeBoxViewModel.quotaLiveData.observe(viewLifecycleOwner, quotaObserver)
        activity?.let {
            safeBoxViewModel.checkAccess(it)
        }

        empty_view.setLoading(R.string.search_loading)
        // Reads the saved token so the unlocked load below does not wait for tokenLiveData. The
        // token observer may replace it later.
        token = AppConfig.getInstance().getString("key_safe_box_token")
        if (SafeBoxErrorHandler.isLockRequired()) {
            // 需要输入密码,关闭拉取数据，需要等到safeBoxViewModel.tokenLiveData数据返回才能进行
            waitForLoad = true
            safeBoxViewModel.setLoadEnabled(false)
        } else {
            safeBoxViewModel.setLoadEnabled(true)
            // 不需要输入密码开启拉取数据
            safeBoxViewModel.loadList(offset = 0, token = token, path = mCurrentDir)
        }
    }

    /**
     * Lazy, so the receiver is created when onViewCreated first registers it. launchWhenResumed
     * defers the refresh, so a broadcast received while paused refreshes once the fragment
     * resumes. An exception thrown while scheduling is handed to GaeaExceptionCatcher.
     */
    private val uploadTaskCompleteReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                try {
                    lifecycleScope.launchWhenResumed {
                        if (intent?.action == "action_task_complete_notify") {
                            refresh()
                        }
                    }
                } catch (e: Throwable) {
                    GaeaExceptionCatcher.handler(e)
                }
            }
        }
    }

    /**
     * Stores every token update. Only the first non-empty token after a locked start triggers a
     * load.
     */
    private fun initToken() {
        safeBoxViewModel.tokenLiveData.observe(viewLifecycleOwner) { value ->
            token = value
            if (waitForLoad && !TextUtils.isEmpty(token)) {
                waitForLoad = false
                safeBoxViewModel.loadList(offset = 0, token = token, path = mCurrentDir)
            }
        }
    }

    /**
     * Set by the lock menu item. onDestroy then stores 0 as the leave time instead of the current
     * time.
     */
    private var clickLockNow = false
    /**
     * When lockLiveData turns true, shows the lock dialog on the activity and finishes it. A
     * destroyed activity is skipped, and false values do nothing.
     */
    private fun initLock() {
        safeBoxViewModel.lockLiveData.observe(viewLifecycleOwner) { lockNew ->
            if (lockNew) {
                activity?.let { activity ->
                    if (activity.isDestroyed) { return@let }
                    SafeBoxErrorHandler.showLockDialog(activity, lock = true)
                    activity.finish()
                }
            }
        }
    }

    /**
     * Sets the layout manager from the stored flag, which defaults to grid, and attaches
     * chainAdapter. Only the grid branch sets the title icon. Refresh setup needs an activity;
     * without one the method returns right after attaching the adapter. A pull sets diffRecycler,
     * so the next data delivery stops the spinner and clears the adapter first.
     */
    private fun initRecyclerView() {
        val isGridModel = AppConfig.getInstance().getBoolean(
            "is_grid_layout_manager_type", true
        )
        val layoutManager: RecyclerView.LayoutManager
        if (isGridModel) {
            titleBar.setRightIcon(R.drawable.selector_titlebar_option_type_list)
            // Two columns; changeListModel uses the same span count.
            layoutManager = GridLayoutManager(context, 2)
        } else {
            layoutManager = LinearLayoutManager(context)
        }
        rv_list.layoutManager = layoutManager
        chainAdapter.setOnItemClickListener(this)
        rv_list.adapter = chainAdapter

        val activity = activity ?: return
        rv_list.let {
            it.setRefreshEnabled(true)
            it.setRefreshHeaderView(RefreshHeaderView(activity))
            it.setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh() {
                    diffRecycler = true
                    safeBoxViewModel.loadList(
                        offset = 0, isRefresh = true, token = token, path = mCurrentDir
                    )
                }

                override fun onLocalRefresh() {
                    "onLocalRefresh".d()
                }
            })
        }
    }

    /**
     * Ignored while already selecting. Otherwise the pressed item starts the selection and the bar
     * and count are updated with canExit true, so an empty selection leaves the mode again.
     */
    override fun onItemLongClick(cloudFile: CloudFile) {
        if (mIsMultiChoiceMode) {
            return
        }

        // Multi-choice is entered only outside multi-choice mode and only when the adapter's
        // isAllSelected is false.
        if (!chainAdapter.isAllSelected) {
            chainAdapter.enterMultiChoiceMode(cloudFile)
            enterMultiChoiceMode()
            updateMultiChoiceView(true)
        }
    }

    /**
     * In selection mode the click only refreshes the bar and count from the adapter's selection,
     * and a count of zero leaves the mode. Outside it a null file is ignored.
     */
    override fun onItemClick(cloudFile: CloudFile?) {
        if (mIsMultiChoiceMode) {
            updateMultiChoiceView(true)
        } else {
            cloudFile?.let { handlePreviewFile(it) }
        }
    }

    /**
     * Ignores clicks once the activity is gone or destroyed. The operation buttons act on
     * chainAdapter.selectedFiles, and move also passes the current folder path and token.
     */
    override fun onClick(v: View?) {
        val activity = activity ?: return
        if (activity.isDestroyed) {
            return
        }
        when (v?.id) {
            R.id.fab_upload -> {
                // Marks the action as the upload sheet before uploadFile runs its quota checks.
                uploadId = 1001
                uploadFile()
            }
            R.id.button_mysafebox_refresh -> {
                // This button's handler deletes the selected files.
                fileOperateViewModel.deleteFiles(activity, chainAdapter.selectedFiles)
            }
            R.id.button_user_operation_move -> {
                fileOperateViewModel.moveFiles(activity, chainAdapter.selectedFiles, mCurrentDir.path, token)
            }
            R.id.button_user_operation_more -> {
                showMoreDialog()
            }
            R.id.mysafebox_access -> {
                WebViewLauncher.openSafeBoxGuide(activity)
            }
            R.id.ll_vip_area -> {
                if (!VipManager.isVip()) {
                    // Opens the VIP page only for non-VIP users. Its result returns to
                    // onActivityResult with request code 101.
                    startActivityForResult(VipWebActivity.createIntent(activity, 10), 101)
                }
            }
        }
    }

    override fun onCancelClick() {
        onBackButtonClicked()
    }

    /**
     * Passes canExit false, so even with nothing selected the mode stays and the action buttons
     * are only disabled.
     */
    override fun onSelectAllClick() {
        chainAdapter.selectAll()
        updateMultiChoiceView(false)
    }

    override fun onRightButtonClicked(parent: View?) {
        titleBar.rightView?.let {
            settingPopup.showAt(it)
        }
    }

    /**
     * Back first leaves selection mode, then walks up the folder history, and finishes the
     * activity at the top.
     */
    override fun onBackButtonClicked() {
        if (mIsMultiChoiceMode) {
            exitMultiChoiceMode()
        } else {
            handleViewBack()
        }
    }

    /**
     * With no selection and canExit true, hides the bar and leaves selection mode. With canExit
     * false the mode stays, with disabled buttons and a zero count. Any selection enables the
     * buttons and shows the bar with the selected and total counts.
     */
    private fun updateMultiChoiceView(canExit: Boolean) {
        if (chainAdapter.selectedCount <= 0) {
            if (canExit) {
                bottom_bar.hide()
                exitMultiChoiceMode()
            } else {
                changeClickable(false)
                titleBar.updateSelectedCount(chainAdapter.selectedCount, chainAdapter.fileCount)
            }
        } else {
            changeClickable(true)
            bottom_bar.show()
            titleBar.updateSelectedCount(chainAdapter.selectedCount, chainAdapter.fileCount)
        }
    }

    /**
     * The button with id button_mysafebox_refresh also stays disabled and unfocusable while
     * chainAdapter.isSelectFold is true.
     */
    private fun changeClickable(able: Boolean) {
        button_user_operation_more.isEnabled = able
        button_mysafebox_refresh.isEnabled = able && !chainAdapter.isSelectFold
        button_user_operation_move.isEnabled = able
        button_user_operation_more.isFocusable = able
        button_mysafebox_refresh.isFocusable = able && !chainAdapter.isSelectFold
        button_user_operation_move.isFocusable = able
    }

    /**
     * Clears the flag before notifyEditEvent so the event carries false. Then it restores the
     * upload button, title bar, adapter mode and pull-to-refresh.
     */
    private fun exitMultiChoiceMode() {
        mIsMultiChoiceMode = false
        notifyEditEvent()
        bottom_bar.hide()
        fab_upload.show()
        titleBar.exitEditMode()
        chainAdapter.exitMultiChoiceMode()
        rv_list.setRefreshEnabled(true)
    }

    /**
     * Dispatches on the type derived from the file name and the directory flag.
     */
    private fun handlePreviewFile(cloudFile: CloudFile) {
        when (FileType.getType(cloudFile.fileName, cloudFile.isDir)) {
            FileType.FOLDER -> {
                // Push before replacing mCurrentDir, because enterDir loads whatever mCurrentDir
                // holds.
                mHistoryDir.push(mCurrentDir)
                mCurrentDir = cloudFile
                enterDir(cloudFile)
            }

            FileType.IMAGE -> {
                activity?.let { activity ->
                    var position = chainAdapter.fileList.indexOf(cloudFile)
                    if (position == -1) {
                        position = 0
                    }
                    safeBoxViewModel.openPreview(
                        activity, position, "${mCurrentDir.path}/"
                    )
                }
            }

            FileType.VIDEO -> {
                VideoPlayerLauncher().openNormalMedia(BaseApplication.getContext(), arrayListOf(cloudFile))
            }

            FileType.ZIP -> {
                // Only names that pass isZipOrRarFile open the unzip screen; other ZIP-typed files
                // do nothing.
                if (FileType.isZipOrRarFile(cloudFile.fileName)) {
                    activity?.let {
                        ComponentNavigator.openUnzipActivity(it, cloudFile, cloudFile.path)
                    }
                }
            }

            FileType.MUSIC -> {
                openAudioFiles(cloudFile)
            }

            else -> {
                // Any other type is opened through ComponentNavigator, tagged "from_safe_box".
                activity?.let {
                    ComponentNavigator.openFile(it, this, cloudFile, "from_safe_box")
                }
            }
        }
    }

    /**
     * Loads mCurrentDir rather than the argument, so callers must set mCurrentDir first; the
     * argument only supplies the title path. The list is hidden and its views and adapter data
     * cleared while the loading view shows, until the data observer shows the list again.
     */
    private fun enterDir(file: CloudFile) {
        val path = file.filePath
        updateTitleBar(path)

        safeBoxViewModel.loadList(offset = 0, isRefresh = true, token = token, path = mCurrentDir)
        empty_view.show()
        rv_list.hide()
        rv_list.removeAllViews()
        chainAdapter.release()
    }

    /**
     * The safe-box root path shows the default title. Any other path shows its last segment:
     * "/_pcs_.safebox/photos/trip" gives "trip".
     */
    private fun updateTitleBar(path: String) {
        titleBar.setTitle(
            if ("/_pcs_.safebox" == path) {
                mDefaultTitleBar
            } else {
                path.substring(path.lastIndexOf("/") + 1)
            }
        )
    }

    /**
     * Sets the flag before notifyEditEvent so the tracked event carries true, and disables
     * pull-to-refresh while selecting.
     */
    private fun enterMultiChoiceMode() {
        mIsMultiChoiceMode = true
        notifyEditEvent()
        titleBar.switchToEditMode()
        // 用 View 的扩展方法隐藏，而不是 FloatingActionButton 自带的 hide()
        (fab_upload as View).hide()
        rv_list.setRefreshEnabled(false)
    }

    /**
     * Sends tracker event 5017 with the current selection flag under "message_extra_data", so
     * callers must update mIsMultiChoiceMode first.
     */
    private fun notifyEditEvent() {
        PerformanceTracker.instance.sendEvent(5017, bundle = Bundle {
            "message_extra_data" - mIsMultiChoiceMode
        })
    }

    /**
     * Flips the stored layout. A stored linear flag switches to the grid adapter with side margins
     * from recycleview_margin. A stored grid flag switches to the linear adapter with zero
     * margins. The current LiveData list, if any, is put into the new adapter after clearing it.
     * The inverted flag is committed so that initAdapter and initRecyclerView pick it up later.
     */
    private fun changeListModel() {
        val isGridModel = AppConfig.getInstance().getBoolean(
            "is_grid_layout_manager_type", true
        )
        val layoutManager: RecyclerView.LayoutManager

        if (!isGridModel) {
            // 设置为网格模式
            chainAdapter = gridAdapter
            titleBar.setRightIcon(R.drawable.selector_titlebar_option_type_list)
            layoutManager = GridLayoutManager(context, 2)
        } else {
            chainAdapter = linearAdapter
            titleBar.setRightIcon(R.drawable.selector_titlebar_option_type_grid)
            layoutManager = LinearLayoutManager(context)
        }
        rv_list.layoutManager = layoutManager
        val layoutParams = (rv_list.layoutParams as ConstraintLayout.LayoutParams)
        val margin = if (!isGridModel) {
            resources.getDimension(R.dimen.recycleview_margin)
        } else {
            0f
        }

        layoutParams.marginStart = margin.toInt()
        layoutParams.marginEnd = margin.toInt()
        rv_list.removeAllViews()
        rv_list.adapter = chainAdapter

        safeBoxViewModel.dataLiveData.value?.let {
            chainAdapter.release()
            chainAdapter.setData(it)
        }
        // The newly chosen adapter also needs this fragment as its item listener.
        chainAdapter.setOnItemClickListener(this)
        AppConfig.getInstance().putBoolean("is_grid_layout_manager_type", !isGridModel)
        AppConfig.getInstance().commit()
    }

    /**
     * Rejects rapid repeated taps, a finishing or destroyed activity, and an upload sheet already
     * showing under its tag, so at most one sheet exists. The sheet allows creating a folder in
     * mCurrentDir and gets createFolder, which reloads after success.
     */
    private fun showUploadDialog() {
        if (buttonClickCtrlUtil.isQuickClick) {
            return
        }
        val args = Bundle()
        args.putBoolean("extra_support_create_folder", true)
        args.putBoolean("extra_support_offline_download", false)
        args.putBoolean("extra_support_take_photo_upload", false)
        args.putParcelable("create_folder_path", mCurrentDir)
        val activity = activity ?: return
        if (activity.isDestroyed || activity.isFinishing) {
            return
        }
        if (childFragmentManager.findFragmentByTag("UploadFileDialogFragment") != null) {
            return
        }
        // 弹出上传浮层
        val fileDialogFragment = UploadFileDialogFragment.newInstance(args, createFolder)
        fileDialogFragment.show(childFragmentManager, "UploadFileDialogFragment")
    }

    /**
     * True only when mCurrentDir is the mRoot instance itself. The state observer uses it to show
     * the header and the used-space label.
     */
    private fun isRootDir(): Boolean {
        return mRoot === mCurrentDir
    }

    /**
     * Popping restores the parent instance and reloads it. An empty stack finishes the host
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
     * Reads the stored layout flag, defaulting to grid when it was never saved.
     */
    private fun initAdapter(): SafeBoxListAdapter {
        return if (AppConfig.getInstance().getBoolean(
                "is_grid_layout_manager_type", true)) {
            gridAdapter
        } else {
            linearAdapter
        }
    }

    /**
     * Set before reloads triggered by pull-to-refresh, refresh(), folder creation and
     * file-operation result 8706. The next data delivery clears it and stops the spinner, and for
     * a non-empty list it also clears the adapter before setting the data.
     */
    private var diffRecycler = false

    /**
     * A non-empty list sets page state 17 and restores the normal adapter before setting the data.
     * A null or empty list sets state 18 and swaps in the empty-state adapter.
     */
    private val dataObserver = Observer<ArrayList<CloudFile>> { list ->
        rv_list.show()
        if (!list.isNullOrEmpty()) {
            // 17：有内容
            safeBoxViewModel.setPageState(17)
            showDataView()

            if (diffRecycler) {
                diffRecycler = false
                rv_list.isRefreshing = false
                chainAdapter.release()
            }
            chainAdapter.setData(list)
        } else {
            // 18：空列表
            if (diffRecycler) {
                diffRecycler = false
                rv_list.isRefreshing = false
            }
            safeBoxViewModel.setPageState(18)
            showEmptyView()
        }
    }

    // 16：加载中，17：有内容，18：空列表
    private val stateObserver = Observer<Int> { pageState ->
        empty_view.setVisible(pageState == 16 && !rv_list.isRefreshing)
        tvEmptyTitle?.setVisible(pageState == 18)
        ll_protects.setVisible(pageState == 18)
        vSpace?.setVisible(pageState == 18)
        fab_upload.setVisible(pageState == 17)
        tvUsedSpace?.setVisible(isRootDir() && !VipManager.isVip())
        rv_list.setRefreshEnabled(pageState != 18)
        headerView?.setVisible(isRootDir())
    }

    /**
     * Value 8705 only leaves selection mode. 8706 also reloads the current folder with
     * diffRecycler set and rechecks access while attached, recording 1011, which uploadAction
     * treats as no action. Other values are ignored.
     */
    private val uiStateObserver = Observer<Int> { param ->
        if (param == 8705) {
            exitMultiChoiceMode()
        } else if (param == 8706) {
            exitMultiChoiceMode()
            diffRecycler = true
            safeBoxViewModel.loadList(offset = 0, isRefresh = true, token = token, path = mCurrentDir)
            val activity = activity ?: return@Observer
            uploadId = 1011
            safeBoxViewModel.checkAccess(activity)
        }
    }

    @SuppressLint("StringFormatInvalid")
    private val quotaObserver = Observer<Quota> { quota ->
        if (quota != null) {
            tvUsedSpace?.text = getString(R.string.space_info, FileSizeFormatter.format(quota.sboxUsed))
            safeBoxUsedSpace = quota.sboxUsed
            totalSpace = quota.total
        }
    }

    /**
     * Given to the upload sheet; after a successful folder creation it reloads the current folder
     * with diffRecycler set.
     */
    private val createFolder = object : ICreateFolder {
        override fun setCreatingFolder(success: Boolean) {
            if (success) {
                diffRecycler = true
                safeBoxViewModel.loadList(offset = 0, isRefresh = true, token = token, path = mCurrentDir)
            }
        }
    }

    /**
     * Used by the empty-state items. It needs a live activity, the permission checked with code
     * 11, and mounted external storage; otherwise it returns, showing a toast only for storage.
     * The clicked view's id becomes uploadId, so the id picks the action in uploadAction.
     */
    private val emptyClickListener = View.OnClickListener { view ->
        activity?.let {
            if (it.isDestroyed || !PermissionRequester(it).isPermissionGranted(11)) {
                return@OnClickListener
            }
            if (Environment.MEDIA_MOUNTED != StorageDirectory.getStorageState()) {
                ToastUtils.show(context, R.string.no_external_storage)
                return@OnClickListener
            }
            uploadId = view.id
            uploadFile()
            StatisticsLogger.logEvent("safe_box_empty_upload_click", view.id.toString())
        }
    }

    /**
     * Returns early when a non-empty adapter is already attached. Otherwise, when replacing the
     * empty adapter or attaching the first one, initRecyclerView reattaches the real adapter and
     * layout. Any attached adapter must be a WrapperAdapter for the cast.
     */
    private fun showDataView() {
        if (rv_list.adapter != null) {
            if ((rv_list.adapter as WrapperAdapter).adapter !is SafeBoxEmptyAdapter) {
                return
            }
        }
        initAdapter()
        initRecyclerView()
    }

    /**
     * Needs an activity. Replaces the layout manager and adapter with a single-column empty-state
     * adapter built from safeBoxViewModel.emptyItems.
     */
    private fun showEmptyView() {
        activity?.let {
            rv_list.removeAllViews()
            rv_list.layoutManager = LinearLayoutManager(context)
            rv_list.adapter = SafeBoxEmptyAdapter(it, safeBoxViewModel.emptyItems, emptyClickListener)
        }
    }

    /**
     * 带刷新功能
     */
    fun refresh() {
        diffRecycler = true
        // 刷新文件列表
        safeBoxViewModel.loadList(offset = 0, isRefresh = true, token = token, path = mCurrentDir)
        // Access is rechecked only while attached, and 1011 marks an id that uploadAction ignores.
        val activity = activity ?: return
        uploadId = 1011
        safeBoxViewModel.checkAccess(activity)
    }

    /**
     * UploadResultHandler sees every result first and may refresh. Codes 1100 and 4112 refresh
     * whatever the result code is, and after that a cancelled result stops. Code 19 refreshes only
     * when the data sets EXTRA_DATA_REMOVED. Other codes need a SELECT_PATH CloudFile: 101 copies
     * the selected files to it, and 110 moves them after confirmation.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val activity = activity ?: return
        UploadResultHandler.handleResult(activity, requestCode, resultCode, data) {
            refresh()
        }
        if (requestCode == 1100) {
            refresh()
        }
        if (requestCode == 4112) {
            refresh()
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            return
        }
        if (requestCode == 19) {
            if (data != null) {
                val deData = data.getBooleanExtra(Intent.EXTRA_DATA_REMOVED, false)
                if (deData) {
                    refresh()
                }
            }
            return
        }

        val cloudFile = data?.getParcelableExtra<CloudFile>("SELECT_PATH") ?: return
        when (requestCode) {
            101 -> {
                activity.let {
                    fileOperateViewModel.copyIntoSafeBox(
                        it, chainAdapter.selectedFiles,
                        cloudFile.filePath, mCurrentDir.category, mCurrentDir.path, token)
                }
            }

            110 -> {
                activity.let {
                    // The move runs only from the dialog's OK button; cancel does nothing.
                    moveOutSafeBoxDialog {
                        fileOperateViewModel.moveIntoSafeBox(
                            it, chainAdapter.selectedFiles,
                            cloudFile.filePath, mCurrentDir.category, mCurrentDir.path, token)
                    }
                }
            }
        }
    }

    /**
     * Builds an action sheet for the selection: export with mode argument 2 from the current
     * folder path, download, and copy, which is enabled only when exactly one item is selected.
     * Each action reads chainAdapter.selectedFiles when tapped, not when the sheet is built.
     */
    private fun showMoreDialog() {
        val builder = ActionDialogBuilder(activity)
        builder.addAction(R.string.safe_box_encrypt_to_copy_local, R.drawable.ic_more_encrypted_copy) {
            activity?.let {
                fileOperateViewModel.exportFiles(it, 2, chainAdapter.selectedFiles, mCurrentDir.filePath)
            }
        }
        builder.addAction(R.string.safe_box_encrypt_to_download_local, R.drawable.ic_more_download) {
            activity?.let {
                fileOperateViewModel.downloadFiles(it, chainAdapter.selectedFiles)
            }
        }
        builder.addActionEnabled(R.string.copy_files, R.drawable.ic_more_copy,
            View.OnClickListener {
                activity?.let {
                    fileOperateViewModel.copyFiles(it, chainAdapter.selectedFiles, mCurrentDir.path, token)
                }
            }, chainAdapter.selectedCount == 1)
        showMoreDialog = builder.build()
        showMoreDialog?.show()
    }

    /**
     * Shows nothing without an activity or while isDestroying is set.
     */
    private fun moveOutSafeBoxDialog(callback: () -> Unit) {
        val activity = activity ?: return
        if (isDestroying) {
            return
        }
        // 显示对话框
        val controller = CommonDialogController()
        val dialog = controller.createDialog(activity, R.string.safe_box_quit, R.string.safe_box_move_into_safe_box_desc,
            R.string.move_into_safe_box, R.layout.safe_box_move_dialog)
        controller.setListener(object : DialogCtrListener {
            override fun onOkBtnClick() {
                callback()
            }

            override fun onCancelBtnClick() {}
        })
        dialog.show()
    }

    /**
     * Stops the view-model timer, unregisters from the tracker and the broadcast manager, and
     * stores the leave time: 0 after the lock menu item, otherwise the current time in
     * milliseconds.
     */
    override fun onDestroy() {
        super.onDestroy()
        safeBoxViewModel.stopTimer()
        PerformanceTracker.instance.unregister(refreshHandler)
        AppConfig.getInstance().putLong("key_safe_box_leave",
            if (clickLockNow) 0 else System.currentTimeMillis())
        LocalBroadcastManager.getInstance(BaseApplication.getApp()).unregisterReceiver(uploadTaskCompleteReceiver)
    }

    /**
     * 5 uploads into the current folder through the view model, 1001 opens the upload sheet, and
     * 1011 does nothing. Any other value, such as an empty-item view id, goes to UploadLauncher
     * with the current folder. Needs an activity.
     */
    private fun uploadAction() {
        val activity = activity?:return
        when (uploadId) {
            5 -> {
                fileOperateViewModel.uploadFiles(activity, mCurrentDir)
            }
            1001 -> {
                // 上传文件的基本操作入口
                showUploadDialog()
            }
            1011 -> {
                return
            }
            else -> {
                UploadLauncher.startUpload(uploadId, activity, mCurrentDir)
            }
        }
    }

    /**
     * Any open more dialog is closed and forgotten on a configuration change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        showMoreDialog?.close()
        showMoreDialog = null
    }

    /**
     * Popup menu handler. 513 dismisses the popup and opens the password page. 514 sets
     * clickLockNow and finishes the activity, so onDestroy stores 0 as the leave time. Other ids
     * are ignored.
     */
    override fun onItemClick(id: Int) {
        val activity = activity ?: return
        when (id) {
            513 -> {
                settingPopup.dismiss()
                SafeBoxPwdAboutActivity.start(activity)
            }
            514 -> {
                clickLockNow = true
                activity.finish()
            }
        }
    }

    /**
     * Launches the player over a query on the current user's safe-box URI, filtered to music
     * suffixes on server_path and sorted by a default SortRule, starting at this file's path.
     * Needs a context.
     */
    private fun openAudioFiles(cloudFile: CloudFile) {
        val context = context ?: return
        val uri = SafeBoxFiles.getUri(AccountManager.AccountSession.getUid())
        val projection = SafeBoxFiles.getProjection()
        val fileSelection = FileType.getFileSelection("server_path",
            FileType.MUSIC_SUFFIX)
        val sortOrder = SortRule().getSortOrder()
        AudioPlayerLauncher().launch(context, uri, projection, fileSelection, null, sortOrder, cloudFile.path)
    }

}
