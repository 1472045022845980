/*
 * Shows a bottom-anchored list of files from several share links passed in the start intent. The
 * user can pick files and save them to a chosen cloud folder, or tap a single file to preview it
 * according to its type. The view model owns loading, directory navigation, the save folder and
 * transfer tasks. The activity observes that view model's live data in initViewModel and drives
 * the adapter's select mode, the title bar and the bottom save bar from it. When the first
 * non-empty list arrives, every row starts out selected. Opening a video from someone else's share
 * can, under one experiment value, save it to an auto-save folder first, with a VIP guide when the
 * save fails with a code the save strategy recognises.
 */
package com.cyviren.compass.share.multi

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.base.utils.ActivityUtils
import com.cyviren.compass.base.utils.MessageDispatcher
import com.cyviren.compass.business.widget.dialog.DialogFragmentBuilder
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.io.model.ManageResponse
import com.jaldevel.drive.cloudfile.utils.FileType
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract
import com.cyviren.compass.files.provider.SelectFolderLauncher
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.kernel.architecture.config.AppConfig
import com.jaldevel.drive.kernel.util.UkUtils
import com.jaldevel.drive.kernel.util.ToastUtils
import com.cyviren.compass.preview.model.FeedImageBean
import com.cyviren.compass.share.multi.sharelink.ShareFileItem
import com.cyviren.compass.share.multi.sharelink.ShareMultiBaseItem
import com.cyviren.compass.sharelink.image.ShareImageList
import com.jaldevel.drive.statistics.StatisticsLogger
import com.cyviren.compass.ui.preview.ImagePreviewHelper
import com.cyviren.compass.ui.preview.OpenFileHelper
import com.cyviren.compass.ui.preview.playback.AudioPlaybackLauncher
import com.cyviren.compass.ui.preview.video.VideoSourceBuilder
import com.cyviren.compass.ui.preview.video.VideoSourceLauncher
import com.cyviren.compass.ui.widget.EmptyView
import com.cyviren.compass.ui.widget.LoadingDialog
import com.cyviren.compass.ui.widget.dialog.Loading
import com.cyviren.compass.ui.widget.titlebar.ICommonTitleBarClickListener
import com.cyviren.compass.ui.widget.titlebar.ITitleBarSelectedModeListener
import com.cyviren.compass.ui.widget.titlebar.GeneralTitleBar
import com.cyviren.compass.FeatureSwitch
import com.jaldevel.drive.kernel.util.ToastHelper
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.cyviren.compass.vip.VipInfoManager
import com.cyviren.compass.vip.scene2.FileTransSaveStrategyImpl
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.os.livedata.observeOnce
import com.torsavio.united.core.util.JsonUtils
import com.torsavio.united.widget.ViewVisibilityUtils
import com.valnetec.drive.R
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import org.json.JSONObject

@Tag("MultiShareListActivity")
class MultiShareListActivity : BaseActivity() {

    companion object {

        private const val PAGE_NAME = "multi_share_list"

        /**
         * Puts the link list under "MULTI_SHARE_LIST", which initView reads back and hands to the
         * view model; from and extraParams are only used to tag statistics events.
         */
        fun start(
            context: Context,
            urls: ArrayList<String>,
            from: String,
            extraParams: String
        ) {
            val intent = Intent(context, MultiShareListActivity::class.java)
            intent.putStringArrayListExtra("MULTI_SHARE_LIST", urls)
            intent.putExtra("chain_share_from", from)
            intent.putExtra("chain_share_extra_params", extraParams)
            context.startActivity(intent)
        }
    }

    /**
     * Set in onResume and read in onPause to log how long the page was visible, in seconds as a
     * float string; for example, 4500 ms between the two gives "4.5".
     */
    private var resumeTime = 0L

    /**
     * Falls back to an empty string when the intent has no extra, so the statistics calls never
     * receive null.
     */
    private val from: String by lazy {
        intent?.getStringExtra("chain_share_from") ?: ""
    }
    private val extraParams: String by lazy {
        intent?.getStringExtra("chain_share_extra_params") ?: ""
    }
    /**
     * Parsed once from extraParams, or an empty object when parsing returns null, and tagged with
     * pageFrom; getExtraParamStr later writes into this same instance.
     */
    private val extraParamsObj: JSONObject by lazy {
        (JsonUtils.toJsonObject(extraParams) ?: JSONObject()).also { json ->
            JsonUtils.putString(json, "pageFrom", PAGE_NAME)
        }
    }

    /**
     * Shown in the path label and used as the picker's start folder whenever the view model has no
     * save folder.
     */
    private val defaultPath: String by lazy { "/" + context.getString(R.string.default_save_loction_name) }
    /**
     * Created on first use and shown while any transfer group is still in mode 1.
     */
    private val saveDialog by lazy { LoadingDialog.show(this, R.string.save_to_netdisk_tip) }
    /**
     * Used only by the video auto-save flow, through autoSaveStartLoading and autoSaveStopLoading.
     */
    private val autoSaveLoading by lazy { Loading(this, false) }

    /**
     * Makes only the first non-empty list switch into select mode with every row selected; later
     * lists keep whatever mode is current.
     */
    private var isFirstShow = true

    /**
     * The factory is built from the application, so the check fails with IllegalStateException if
     * the application is not a BaseApplication; ViewModelProvider returns the same instance for
     * this activity across configuration changes.
     */
    private val viewModel: MultiShareListViewModel by lazy {
        val application = this.application
        check(application is BaseApplication) { "curApplication($application) is not BaseApplication" }
        ViewModelProvider(
            this, ViewModelFactories.viewModelFactoryProvider.createFactory(application)
        )[MultiShareListViewModel::class.java]
    }

    /**
     * Taps only preview, and only for file rows outside select mode; in select mode, or on any
     * other row type, this listener does nothing.
     */
    private val onItemClickListener: (Int, ShareMultiBaseItem) -> Unit = { _, data ->
        if (!adapter.isSelectMode() && data is ShareFileItem) {
            previewFile(data)
        }
    }

    /**
     * A long press on a file row outside select mode enters select mode with that row passed as
     * the starting item.
     */
    private val onItemLongClickListener: (Int, ShareMultiBaseItem) -> Unit = { _, data ->
        if (!adapter.isSelectMode() && data is ShareFileItem) {
            enterMutilChoiceMode(data)
        }
    }

    /**
     * The trailing lambda is the adapter's selection-change callback and routes every change to
     * onSelectedChange.
     */
    private val adapter: MultiShareListAdapter by lazy {
        MultiShareListAdapter(
            onItemClickListener, onItemLongClickListener
        ) { onSelectedChange() }
    }

    /**
     * Both the super call and the slide-in animation are wrapped so any Throwable goes to
     * GaeaExceptionCatcher instead of crashing the screen; finish plays the matching slide-out.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_stay)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * The recycler gets its adapter and the observers are registered before the load starts, so
     * the first list and load state land on a ready UI; a missing link extra is passed on as null.
     */
    override fun initView() {
        initSystemUI()
        initPageUI()
        initListener()
        initViewModel()

        val urls = intent?.getStringArrayListExtra("MULTI_SHARE_LIST")
        viewModel.loadMultiShareList(this, lifecycleOwner, urls)
    }

    /**
     * Restarts the visible-time clock on each resume, so the duration logged in onPause covers
     * only the latest visible stretch.
     */
    override fun onResume() {
        try {
            super.onResume()
            resumeTime = System.currentTimeMillis()
            StatisticsLogger.logPageEvent("multi_share_list_page_show", from, extraParams)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onPause() {
        try {
            super.onPause()
            StatisticsLogger.logPageEvent(
                "multi_share_list_page_show_time",
                ((System.currentTimeMillis() - resumeTime) / 1000f).toString()
            )
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    private fun initPageUI() {
        initTitleBar()

        // With no item animator, rows are redrawn without change animations when selection or the
        // list changes.
        findViewById<RecyclerView>(R.id.multi_share_list).let {
            it.itemAnimator = null
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
    }

    /**
     * In the title bar, the right button closes the page, and the back button steps up one
     * directory through the view model; the currentDirData observer hides that button at the root.
     */
    private fun initTitleBar() {
        mTitleBar = GeneralTitleBar(this).apply {
            setBackButtonVisible(false)
            setTitle(R.string.share_select_title)
            setRightButtonIcon(R.drawable.icon_close_black_selector)

            setBackgroundRes(R.color.white)
            setEditBackgroundColor(R.color.white)
            setOnTitleBarClickListener(object : ICommonTitleBarClickListener {
                override fun onRightButtonClicked(view: View) {
                    finish()
                }

                override fun onBackButtonClicked() {
                    viewModel.goBack(
                        this@MultiShareListActivity,
                        this@MultiShareListActivity.lifecycleOwner
                    )
                }
            })
            setSelectedModeListener(object : ITitleBarSelectedModeListener {
                override fun onCancelClick() {
                    exitMutilChoiceMode()
                }

                override fun onSelectAllClick() {
                    adapter.toggleSelectAll()
                }
            })
        }
    }

    private fun initViewModel() {
        // Only states 1 and 3 show the empty view; any other value, including completed loads,
        // hides it.
        viewModel.loadStateData.observe(this) {
            val emptyView = findViewById<EmptyView>(R.id.ll_empty_view)
            // 1: loading, 3: nothing to show
            when (it) {
                1 -> {
                    emptyView.setLoading(R.string.loading)
                    ViewVisibilityUtils.visible(emptyView)
                }

                3 -> {
                    emptyView.setLoadNoData(R.string.load_nodata)
                    ViewVisibilityUtils.visible(emptyView)
                }

                else -> {
                    ViewVisibilityUtils.gone(emptyView)
                }
            }
        }
        // An empty list is ignored and the current rows stay. A null list is not caught here and
        // clears the rows.
        viewModel.fileListData.observe(this) {
            if (it?.isEmpty() == true) {
                return@observe
            }

            adapter.setItems(it.orEmpty())
            // The first list opens select mode with no starting row and then toggles select-all,
            // so every row begins selected.
            if (isFirstShow) {
                isFirstShow = false
                enterMutilChoiceMode(null)
                adapter.toggleSelectAll()
            } else if (adapter.isAllSelected()) {
                adapter.toggleSelectAll()
            }
        }
        // A null current directory means the root of the shared list: the default title is shown
        // and the back button is hidden; otherwise the directory's file name becomes the title.
        viewModel.currentDirData.observe(this) {
            if (it == null) {
                mTitleBar.setTitle(R.string.share_select_title)
                mTitleBar.setBackButtonVisible(false)
            } else {
                mTitleBar.setTitle(it.cloudFile.filename)
                mTitleBar.setBackButtonVisible(true)
            }
        }
        // Observed through lifecycleOwner rather than the activity; a null folder shows
        // defaultPath in the path label.
        viewModel.saveDirData.observe(lifecycleOwner) {
            findViewById<TextView>(R.id.select_path).text = it ?: defaultPath
        }
        viewModel.transferTasksData.observe(this) { groups ->
            if (groups.isNullOrEmpty()) {
                return@observe
            }
            // Group status: 1 saving, 2 saved, 3 failed
            if (groups.any { it.mode == 1 }) {
                // Any group still saving keeps the dialog up; success and failure handling only
                // run once no group is in mode 1.
                saveDialog.show()
            } else {
                saveDialog.hide()
                if (groups.any { it.mode == 2 }) {
                    // The success dialog lists the files of the first group only; when groups are
                    // both saved and failed, the dialog and the toast both appear.
                    val files = groups.firstOrNull()?.files ?: arrayListOf()
                    showSuccessDialog(viewModel.saveDirData.value ?: "", files)
                    exitMutilChoiceMode()
                }
                if (groups.any { it.mode == 3 }) {
                    ToastUtils.showToast(R.string.load_nodata)
                }
            }
        }

        // Runs after the observers are attached, so the folder the view model resolves from null
        // reaches the path label.
        viewModel.updateSaveDirPath(this, lifecycleOwner, null)
    }

    private fun initSystemUI() {
        window.setGravity(Gravity.BOTTOM)
        // Gravity BOTTOM together with the full screen width makes the window sit as a full-width
        // panel at the bottom of the screen.
        window.attributes.width = DeviceInfoUtils.getScreenWidth()
    }

    private fun initListener() {
        // Opens the folder picker with request code 1000; onActivityResult handles that result and
        // also starts the save right away.
        findViewById<ConstraintLayout>(R.id.save_selector).setOnClickListener {
            val savePath = viewModel.saveDirData.value
            SelectFolderLauncher.startSelectFolderForActivity(
                this, 105, CloudFile(savePath ?: defaultPath), 1000
            )
            StatisticsLogger.logEvent("multi_share_list_select_path_click")
        }

        // Saves the adapter's current selection to the view model's save folder. The log joins
        // every share id but only distinct surls, so two files from one link add one surl.
        findViewById<TextView>(R.id.save).setOnClickListener {
            val files = adapter.getSelectedItems()
            viewModel.saveFiles(this, this, files)
            StatisticsLogger.logClickEvent(
                "multi_share_list_save_click",
                files.map { it.shareId }.joinToString(),
                from,
                extraParams,
                files.map { it.surl }.distinct().joinToString()
            )
        }
    }

    /**
     * Fills in the saved path. Both buttons close the dialog with dismissAllowingStateLoss, which
     * does not throw when the activity state has already been saved. "Check file" opens the parent
     * folder of the saved files.
     */
    private fun showSuccessDialog(path: String, files: ArrayList<CloudFile>) {
        DialogFragmentBuilder(R.layout.share_save_success_dialog, DialogFragmentBuilder.Theme.CENTER) { view, fragment ->
            view.findViewById<TextView>(R.id.path_tv).text = getString(R.string.share_link_save_success_dialog_path, path)
            view.findViewById<View>(R.id.save_success_dialog_close).setOnClickListener {
                fragment.dismissAllowingStateLoss()
                StatisticsLogger.logEvent("share_link_save_success_dialog_close_click")
            }
            view.findViewById<View>(R.id.check_file_tv).setOnClickListener {
                OpenFileHelper().openParentDirOfFiles(this, files)
                fragment.dismissAllowingStateLoss()
                StatisticsLogger.logClickEvent("share_link_save_success_dialog_check_file_click", "dir")
            }
        }.show(this)
    }

    /**
     * Clearing the last selected row leaves select mode entirely; otherwise the save button is
     * enabled and the title shows selected count against file-row count, for example 3 of 7.
     */
    fun onSelectedChange() {
        if (adapter.getSelectedItems().isEmpty()) {
            exitMutilChoiceMode()
        } else {
            findViewById<TextView>(R.id.save).isEnabled = true
            mTitleBar.setSelectedCount(adapter.getSelectedItems().size, adapter.countFileItems())
        }
    }

    /**
     * A null item starts select mode with no row preselected; the first-list path then selects
     * all. The bottom save bar only shows while in select mode.
     */
    private fun enterMutilChoiceMode(item: ShareFileItem?) {
        mTitleBar.switchToEditMode()
        adapter.enterSelectMode(item)

        val bottomView = findViewById<View>(R.id.cl_save_path)
        ViewVisibilityUtils.visible(bottomView)
        StatisticsLogger.logEvent("multi_share_list_enter_multi_choice_mode")
    }

    /**
     * Disables the save button and hides the bottom bar, so no save can start without a selection.
     */
    private fun exitMutilChoiceMode() {
        findViewById<TextView>(R.id.save).isEnabled = false
        mTitleBar.switchToNormalMode()
        adapter.exitSelectMode()

        val bottomView = findViewById<View>(R.id.cl_save_path)
        ViewVisibilityUtils.gone(bottomView)
        StatisticsLogger.logEvent("multi_share_list_exit_multi_choice_mode")
    }

    /**
     * Dispatches on file type: folders open in place without a log event; images, videos and music
     * preview and log with the share id; every other type goes to downloadAndOpenFile.
     */
    private fun previewFile(fileItem: ShareFileItem) {
        val cloudFile = fileItem.cloudFile
        val fileType = FileType.getType(cloudFile.getFileName(), cloudFile.isDir())
        if (fileType == FileType.FOLDER) {
            viewModel.enterDirectory(this, lifecycleOwner, fileItem)
            return
        }
        if (fileType == FileType.IMAGE) {
            viewImageFile(listOf(fileItem), 0)
            StatisticsLogger.logClickEvent(
                "multi_share_list_preview_image", from, getExtraParamStr(fileItem.shareId)
            )
            return
        }
        if (fileType == FileType.VIDEO) {
            viewVideo(fileItem)
            StatisticsLogger.logClickEvent(
                "multi_share_list_preview_video", from, getExtraParamStr(fileItem.shareId)
            )
            return
        }
        if (fileType == FileType.MUSIC) {
            viewMedia(fileItem, false)
            StatisticsLogger.logClickEvent(
                "multi_share_list_preview_music", from, getExtraParamStr(fileItem.shareId)
            )
            return
        }
        downloadAndOpenFile(fileItem)
    }

    /**
     * If the share belongs to the signed-in account (the parsed uk matches) or the file is already
     * marked saved, the video plays from a saved copy when one exists; otherwise the experiment
     * decides.
     */
    private fun viewVideo(fileItem: ShareFileItem) {
        if (UkUtils.parseLong(fileItem.uk) == AccountManager.instance.getUk() || fileItem.cloudFile.isSaved) {
            playVideoFile(fileItem)
        } else {
            playVideoByABTest(fileItem)
        }
    }

    /**
     * Looks up a saved file by md5; a match plays from the account's cloud-file list, and no match
     * streams from the share's dlink.
     */
    private fun playVideoFile(fileItem: ShareFileItem) {
        viewModel.checkFileIsSaved(fileItem.cloudFile.md5).observeOnce { file ->
            if (file != null) {
                playSavedVideo(file, false)
            } else {
                viewMedia(fileItem, true)
            }
        }
    }

    private fun playVideoByABTest(fileItem: ShareFileItem) {
        // Experiment group 2 auto-saves the video before playing it
        if (FeatureSwitch.getVideoPlayAbValue() == 2L) {
            checkAutosaveDir(fileItem)
        } else {
            // Other experiment values stream straight from the share link without saving.
            viewMedia(fileItem, true)
        }
    }

    /**
     * Opens the video player over the account's cloud-file rows filtered to video suffixes on
     * server_path, starting at the saved file's path; autoPlayAfterSave is passed through to the
     * launcher.
     */
    private fun playSavedVideo(cloudFile: CloudFile, autoPlayAfterSave: Boolean) {
        val videoUri = CloudFileContract.CloudFileUriBuilder.buildUri(1, AccountManager.instance.getAccountId())
        val projection = CloudFileContract.Query.PROJECTION
        val selection = "" + FileType.getFileSelection("server_path", FileType.VIDEO_SUFFIX)
        VideoSourceLauncher().openUriWithAutoPlay(
            this,
            videoUri,
            projection,
            selection,
            null,
            null,
            cloudFile.path,
            false,
            true,
            autoPlayAfterSave
        )
    }

    /**
     * The one-time observer is registered before checkAutoSaveDir is started, so the result is not
     * missed. A blank folder only closes the loading dialog, while a folder continues to the
     * save-then-play step.
     */
    fun checkAutosaveDir(fileItem: ShareFileItem) {
        viewModel.autoSaveDirData.observeOnce { path ->
            if (path.isNullOrBlank()) {
                autoSaveStopLoading()
            } else {
                playVideoAfterAutoSaved(fileItem, path)
            }
        }

        viewModel.checkAutoSaveDir(this)
        autoSaveStartLoading(R.string.auto_save_loading_dir)
    }

    /**
     * On success with files, the files are marked saved, the first one plays from the cloud list,
     * the loading closes and a delayed message carrying that file is sent; success with no files
     * only closes the loading. A failed or null response goes to onSaveFailed as an auto-save.
     */
    private fun playVideoAfterAutoSaved(fileItem: ShareFileItem, savePath: String) {
        viewModel.transferSingleFile(this, lifecycleOwner, fileItem).observeOnce { response ->
            if (response?.isSuccess == true) {
                val files = response.extra.files
                if (!files.isNullOrEmpty()) {
                    onSaveSuccess(files)
                    playSavedVideo(files[0], true)
                    autoSaveStopLoading()

                    MessageDispatcher.ActionTracker.sendMessageDelayed(501, 1, 1, null, 500L, files[0])
                    StatisticsLogger.logClickEvent(
                        "share_link_video_auto_save_success",
                        fileItem.shareId,
                        from,
                        getExtraParamStr(fileItem.shareId)
                    )
                } else {
                    autoSaveStopLoading()
                }
            } else {
                onSaveFailed(fileItem, response, true)
            }
        }
    }

    /**
     * Hands the saved files to the view model so their rows can be marked as saved.
     */
    private fun onSaveSuccess(savedFiles: List<CloudFile>) {
        viewModel.markSavedFiles(savedFiles)
    }

    /**
     * A null response gives errno 0 and limit 0. Non-auto saves go straight to the VIP strategy
     * without a listener. Auto saves either get the VIP guide, for codes the strategy recognises,
     * or a toast with the code, for example errno 7 gives "…(7)".
     */
    private fun onSaveFailed(fileItem: ShareFileItem, response: ManageResponse?, autoSave: Boolean) {
        val limitNumber = response?.quantityLimit ?: 0
        val errno = response?.errorNo ?: 0
        val vipStrategy = FileTransSaveStrategyImpl()
        if (!autoSave) {
            vipStrategy.trySave(errno, limitNumber, this, null)
            return
        }
        if (vipStrategy.isReceiverCode(errno)) {
            autoSaveStopLoading()
            val isCurrentVip = VipInfoManager.isVip()
            // isCurrentVip is captured before the guide opens, so this callback can tell whether
            // the user became VIP during it. Newly VIP users retry the auto-save and clear the
            // downgrade flag; everyone else streams, and the flag is set true.
            val listener = VipGuideDismissResultReceiver(this) {
                VipInfoManager.getVipInfoLiveData().observeOnce { vipInfo ->
                    autoSaveStopLoading()

                    if (!isCurrentVip && vipInfo?.isVip == true) {
                        checkAutosaveDir(fileItem)
                        AppConfig.getPreferences().putBoolean(
                            "share_link_play_video_downgrade_to_a", false
                        )
                    } else {
                        viewMedia(fileItem, true)
                        AppConfig.getPreferences().putBoolean(
                            "share_link_play_video_downgrade_to_a", true
                        )
                        MessageDispatcher.ActionTracker.sendMessageDelayed(501, 0, 0, null, 500L, null)
                        StatisticsLogger.logEvent("share_link_video_auto_save_down_to_a")
                    }
                }
            }
            vipStrategy.trySave(errno, limitNumber, this, listener)
            StatisticsLogger.logClickEvent("share_link_video_auto_save_failed", errno.toString())
        } else {
            autoSaveStopLoading()
            ToastHelper.show(getString(R.string.auto_save_failed_tip) + "(" + errno + ")", false)
            StatisticsLogger.logClickEvent("share_link_video_auto_save_failed", errno.toString())
        }
    }

    /**
     * Shows the dialog first and then sets its text from the resource.
     */
    private fun autoSaveStartLoading(loadingTxtRes: Int) {
        autoSaveLoading.show()
        autoSaveLoading.setText(getString(loadingTxtRes))
    }

    /**
     * Checks isShowing before dismissing, so the many call sites can call it whether or not the
     * dialog is up.
     */
    fun autoSaveStopLoading() {
        if (autoSaveLoading.isShowing()) {
            autoSaveLoading.dismiss()
        }
    }

    /**
     * Without a dlink there is nothing to stream, so the user sees a toast and no player starts.
     * Otherwise the share's uk, share id, name, size, file id and md5 go to the player with a null
     * seKey.
     */
    fun viewMedia(fileItem: ShareFileItem, isVideo: Boolean) {
        val cloudFile = fileItem.cloudFile
        val linkUrl = cloudFile.dlink
        if (linkUrl.isNullOrBlank()) {
            ToastUtils.showToast(R.string.file_not_found_tip)
            return
        }
        val filePath = cloudFile.getFilePath()
        val shareUserID = fileItem.uk
        val shareID = fileItem.shareId
        val fileName = cloudFile.getFileName()
        val fileSize = cloudFile.getSize()
        val fsid = cloudFile.getFileId().toString()
        val md5 = cloudFile.md5

        startMediaPlayer(
            filePath, linkUrl, shareUserID, shareID,
            fileName, fileSize, fsid, null, isVideo, md5
        )
    }

    private fun startMediaPlayer(
        path: String,
        linkUrl: String,
        shareUserID: String,
        shareID: String,
        fileName: String,
        fileSize: Long,
        fsid: String,
        seKey: String?,
        isVideo: Boolean,
        md5: String
    ) {
        // isVideo picks the video or audio launcher; both share the VideoSourceBuilder launch
        // signature, so the call below is the same for each.
        val mediaPlayerLauncher: VideoSourceBuilder = if (isVideo) VideoSourceLauncher() else AudioPlaybackLauncher()
        mediaPlayerLauncher.launch(
            this, path, linkUrl, shareUserID, shareID, fileName,
            null, fsid, fileSize, seKey, md5
        )
    }

    /**
     * Overwrites shareId on the shared object on each call, so the returned string always holds
     * the latest share id plus pageFrom and the original params.
     */
    private fun getExtraParamStr(shareId: String): String {
        JsonUtils.putString(extraParamsObj, "shareId", shareId)
        return extraParamsObj.toString()
    }

    /**
     * Builds one preview intent per item, each over a one-element list with the given index; the
     * only caller passes a single item at index 0. A null intent starts nothing.
     */
    private fun viewImageFile(images: List<ShareFileItem>, index: Int) {
        for (item in images) {
            val previewData = FeedImageBean(
                item.shareId, item.uk, item.uk, null
            ).apply {
                mSecKey = null
                mFrom = 101
            }

            ImagePreviewHelper().buildPreviewIntent(
                this,
                ShareImageList(arrayListOf(item.cloudFile), index, previewData),
                previewData
            )?.also { intent -> startActivity(intent) }
        }
    }

    /**
     * Builds an open-file intent from the share's download link, size, name and file id; when the
     * helper returns null, nothing opens.
     */
    private fun downloadAndOpenFile(fileItem: ShareFileItem) {
        val cloudFile: CloudFile = fileItem.cloudFile
        OpenFileHelper().buildOpenFileIntent(
            this,
            cloudFile.getFileDlink(),
            cloudFile.getSize(),
            cloudFile.getFileName(),
            cloudFile.getFileId().toString(),
            "file_link_share"
        )?.also { intent ->
            startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_multi_share_list
    }

    override fun needSetPortrait(): Boolean {
        return true
    }

    /**
     * Applies the transparent status bar here and returns false.
     */
    override fun needSetStatusBar(): Boolean {
        ActivityUtils.setStatusBar(this, Color.TRANSPARENT)
        return false
    }

    /**
     * The slide-out animation matches the slide-in set in onCreate.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.anim_stay, R.anim.anim_slide_out_bottom)
    }

    /**
     * Non-OK results change nothing. For request 1000, the picked folder's path (or null when the
     * extra is missing) becomes the save folder, and the current selection is saved at once.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            if (resultCode != RESULT_OK) {
                return
            }

            if (requestCode == 1000) {
                val savePath = data?.getParcelableExtra<CloudFile>("SELECT_PATH")
                viewModel.updateSaveDirPath(this, lifecycleOwner, savePath?.getFilePath())

                val files = adapter.getSelectedItems()
                viewModel.saveFiles(this, lifecycleOwner, files)
                StatisticsLogger.logClickEvent(
                    "multi_share_list_select_path_save_click",
                    files.map { it.shareId }.joinToString(),
                    from,
                    extraParams,
                    files.map { it.surl }.distinct().joinToString()
                )
            }
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * Back first leaves select mode, then walks up the directory stack, and only closes the page
     * at the root.
     */
    override fun onBackPressed() {
        if (adapter.isSelectMode()) {
            exitMutilChoiceMode()
        } else if (viewModel.pathStack.isNotEmpty()) {
            viewModel.goBack(this, lifecycleOwner)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Routes any Throwable from the base class to GaeaExceptionCatcher.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * Routes any Throwable from the base class to GaeaExceptionCatcher.
     */
    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }
}
