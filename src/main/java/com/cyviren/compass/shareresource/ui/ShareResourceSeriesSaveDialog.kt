/*
 * A bottom-sheet dialog that lets the user pick episodes of a shared resource and save them into a
 * cloud directory. show() builds the dialog, and its view callback stores the fragment and calls
 * initView, which binds the widgets, observes the activity-scoped SerialListViewModel and wires
 * the click handlers. Tapping save runs saveSelectedFiles, which starts a batch transfer; its
 * receiver calls handleSaveResult, which records statistics, updates VideoPlayerViewModel and,
 * after a minimum delay, opens a follow-up share dialog. Directory picking comes back through
 * onActivityResult, so the host activity must forward results here. saveStartTime is written when
 * a save starts and read when it succeeds.
 */
package com.cyviren.compass.shareresource.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.service.CloudFileIntentHandler
import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.base.utils.MessageDispatcher
import com.cyviren.compass.business.widget.dialog.DialogFragmentBuilder
import com.cyviren.compass.embedded.player.viewmodel.VideoPlayerViewModel
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.model.ShareResourceUtils
import com.cyviren.compass.shareresource.module.ShareResourceSaveHelper
import com.cyviren.compass.shareresource.module.runAfterMinimumDelay
import com.cyviren.compass.shareresource.module.setShowResourceFile
import com.cyviren.compass.shareresource.ui.state.SeriesUiItemState
import com.cyviren.compass.shareresource.ui.view.ShareResourceSeriesView
import com.cyviren.compass.shareresource.ui.view.TransferErrorReceiver
import com.cyviren.compass.shareresource.util.GradientDrawableFactory
import com.cyviren.compass.shareresource.viewmodel.SerialListViewModel
import com.cyviren.compass.statistics.EventTraceReporter
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.util.DeviceUtil
import com.cyviren.compass.util.FileSizeFormatter
import com.cyviren.compass.viewmodel.AppViewModelFactory
import rubik.generate.context.jaldevel_com_jaldevel_drive_files.FilesContext

/**
 * 网盘剧集保存弹窗
 */
class ShareResourceSeriesSaveDialog(
    val activity: FragmentActivity,
    private val owner: LifecycleOwner,
    private val resourceDataItem: ShareResourceDataItem,
    private val seriesList: List<SeriesUiItemState>,
    private val scrollToPosition: Int,
    private val from: String
) {
    /**
     * View references filled in by initView; they stay null until the dialog view exists, so every
     * access goes through a safe call.
     */
    private var selectedIcon: ImageView? = null
    private var remoteSaveLayout: View? = null
    private var remainingSpaceText: TextView? = null
    private var seriesView: ShareResourceSeriesView? = null
    private var selectAllText: TextView? = null
    private var uploadButton: TextView? = null
    /**
     * Set in the show() builder callback and used by dismiss(), the close button and
     * handleSaveResult.
     */
    private var dialogFragment: DialogFragment? = null

    /**
     * Wall-clock milliseconds taken just before the transfer is launched; it feeds both the
     * duration statistic and runAfterMinimumDelay.
     */
    private var saveStartTime = 0L
    var onDismissCallback: (() -> Unit)? = null
    var onCancelCallback: (() -> Unit)? = null
    private var saveInProgress = false

    /**
     * Resolved lazily from a ViewModelProvider scoped to the activity, so other users of the same
     * activity and class share its state. It throws IllegalStateException when the application is
     * not a BaseApplication, and its first use is in observeViewModel during initView.
     */
    private val viewModel: SerialListViewModel by lazy {
        val application = activity.application
        if (application !is BaseApplication) {
            throw IllegalStateException("curApplication($application) is not BaseApplication")
        }
        ViewModelProvider(activity, AppViewModelFactory.getInstance(application))[SerialListViewModel::class.java]
    }


    /**
     * Acts only on an OK result with request code 10001, the same code initView passes to
     * startActivityForSelectPath. Null data is ignored, and the chosen CloudFile, which may be
     * null if the extra is absent, goes to setUploadDir and so reaches the uploadCloudFile
     * observer.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            10001 -> {
                if (data == null) return
                val directory = data.getParcelableExtra<CloudFile>(FilesContext.getSelectPathResultKey())
                viewModel.setUploadDir(directory)
            }
        }
    }

    /**
     * Called by the result receiver's success callback. The button is re-enabled and the dialog
     * dismissed in every case before the result is inspected. A missing bundle or an empty success
     * list only sets a seek progress on VideoPlayerViewModel and returns, with no statistic and no
     * result dialog.
     */
    private fun handleSaveResult(resultData: Bundle?) {
        enableSaveButton()
        dialogFragment?.dismissAllowingStateLoss()
        val data = resultData?.getParcelableArrayList<CloudFile>("com.jaldevel.drive.RESULT_SUCCESS")
        if (resultData == null || data.isNullOrEmpty()) {
            val application = activity.application
            if (application !is BaseApplication) {
                throw IllegalStateException("curApplication($application) is not BaseApplication")
            }
            ViewModelProvider(activity, AppViewModelFactory.getInstance(application))[VideoPlayerViewModel::class.java]
                .setSeekProgress(24)
            return
        }
        // For example, a save started at 1000 and finished at 3500 reports "2500".
        val duration = (System.currentTimeMillis() - saveStartTime).toString()
        StatisticsReporter.reportEvent("resuorce_video_play_save_duration", duration)
        MessageDispatcher.sendMessage(5026)
        refreshAfterSaveSuccess(data)
    }

    /**
     * Re-run whenever loadingState or pageNumber changes. The count comes from pageNumber, which
     * the series view's selection callback posts, and the flag from loadingState, which the
     * remote-save row toggles. Full opacity needs both a count above 0 and the flag set: with 3
     * selected and the flag off, alpha is 0.6 and the text is the save label plus "(3)".
     */
    @SuppressLint("SetTextI18n")
    private fun updateSaveButton() {
        val selectCount = viewModel.pageNumber.value ?: 0
        val selectAll = viewModel.loadingState.value ?: false

        // 更新按钮样式
        if (selectCount > 0 && selectAll) {
            uploadButton?.setBackgroundResource(R.drawable.bg_selector_btn)
            uploadButton?.alpha = 1f
        } else {
            uploadButton?.setBackgroundResource(R.drawable.bg_selector_btn)
            uploadButton?.alpha = 0.6f
        }

        // 更新按钮文本
        uploadButton?.text = if (selectCount > 0) {
            activity.getString(R.string.share_resource_collection_series_dialog_save) + "($selectCount)"
        } else {
            activity.getString(R.string.share_resource_collection_series_dialog_save)
        }
        selectedIcon?.setImageDrawable(
            ContextCompat.getDrawable(
                activity, if (selectAll) {
                    R.drawable.ic_net_resource_checked_shape
                } else {
                    R.drawable.ic_net_resource_uncheck_shape
                }
            )
        )
        remoteSaveLayout?.background = if (selectAll) {
            createSelectedBackground()
        } else {
            createUnselectedBackground()
        }
        // The select-all label follows the series view's own selection state, not loadingState.
        if (seriesView?.isSelectAll() == true) {
            selectAllText?.text = activity.getString(R.string.trans_tab_all_deselect)
        } else {
            selectAllText?.text = activity.getString(R.string.share_resource_collection_series_dialog_select_all)
        }
    }

    /**
     * Does nothing, not even the result dialog, when no upload directory is set. The player view
     * model receives the saved files only when the host is a ShareResourceDetailVideoActivity.
     */
    private fun refreshAfterSaveSuccess(data: ArrayList<CloudFile>) {
        val cloudFile = viewModel.uploadCloudFile.value
        cloudFile?.run {
            val path = when {
                this.path.isNullOrBlank() -> activity.getString(R.string.my_file)
                this.path == "/" -> activity.getString(R.string.my_file)
                else -> this.path
            }
            val curActivity = activity
            if (curActivity is ShareResourceDetailVideoActivity) {
                val application = curActivity.application
                if (application !is BaseApplication) {
                    throw IllegalStateException("curApplication($application) is not BaseApplication")
                }
                ViewModelProvider(
                    curActivity,
                    AppViewModelFactory.getInstance(application)
                )[VideoPlayerViewModel::class.java].run {
                    setFileList(data)
                    setSeekProgress(17)
                }
                StatisticsReporter.reportAction("resource_save_file_succeeded")
            }
            // The result dialog is deferred through runAfterMinimumDelay, measured from the moment
            // the save started.
            runAfterMinimumDelay(saveStartTime) {
                showResultDialog(activity, resourceDataItem, data)
            }
        }
    }

    /**
     * Returns at once unless loadingState is true, when the series view is missing, or when
     * nothing is selected. In all of these cases disableSaveButton has not yet run, so the button
     * stays usable.
     */
    private fun saveSelectedFiles() {
        if (viewModel.loadingState.value != true) return

        // 准备转存参数
        val uploadDir = viewModel.uploadCloudFile.value?.filePath ?: "/"
        val uk = resourceDataItem.shareInfo.uk.toString()
        val shareId = resourceDataItem.shareInfo.shareId.toString()
        val shareUrl = resourceDataItem.shareInfo.fileName
        // 获取已选中项
        val selectedItems = seriesView?.selectedItems() ?: return
        if (selectedItems.isEmpty()) return

        // 准备文件ID和路径列表
        val fileIdList = ArrayList<String>()
        val filePathList = ArrayList<String?>()
        selectedItems.forEach {
            fileIdList.add(it.fsId.toString())
            filePathList.add(it.path)
        }


        // 准备接收结果
        val transferErrorReceiver = TransferErrorReceiver(
            activity,
            { enableSaveButton() },
            {}
        )

        // Success goes to handleSaveResult, and the failure callback re-enables the button.
        val resultReceiver = ShareResourceSaveResultReceiver(
            activity,
            transferErrorReceiver,
            { resultData -> handleSaveResult(resultData) },
            { enableSaveButton() }
        )

        val application = activity.application
        if (application !is BaseApplication) {
            throw IllegalStateException("curApplication($application) is not BaseApplication")
        }
        val videoPlayerViewModel =
            ViewModelProvider(activity, AppViewModelFactory.getInstance(application))[VideoPlayerViewModel::class.java]
        // The player view model's current file is set to the destination directory, or to a root
        // CloudFile when none is set.
        videoPlayerViewModel.setCurrentFile(this.viewModel.uploadCloudFile.value ?: CloudFile("/"))

        // The button is disabled before the launch, so its handler cannot start another transfer
        // until a receiver callback re-enables it.
        disableSaveButton()
        saveStartTime = System.currentTimeMillis()

        // 发送请求
        CloudFileTaskLauncher.startBatchTask(
            activity,
            resultReceiver,
            filePathList,
            uploadDir,
            uk,
            shareId,
            null,
            fileIdList,
            1,
            CloudFileIntentHandler.CONFLICT_NEW_COPY
        )
    }

    /**
     * Records the first saved file through setShowResourceFile, logs a view event, then shows the
     * follow-up dialog whose share handler either cancels sharing or requests a share link for the
     * saved paths.
     */
    private fun showResultDialog(
        activity: FragmentActivity,
        resourceDataItem: ShareResourceDataItem,
        data: List<CloudFile>
    ) {
        if (data.isNotEmpty()) {
            activity.setShowResourceFile(data[0])
        }
        var saveHelper = ShareResourceSaveHelper()
        EventTraceReporter.viewEventTrace("save_after_popup_show") {
            ShareResourceUtils.fillTraceParams(
                this,
                resourceDataItem
            )
        }
        saveHelper.showWebSiteAdDialog(
            activity,
            resourceDataItem.shareInfo.fileName
        ) { view, dialog ->
            // 点击了“分享”按钮
            EventTraceReporter.clickEventTrace("save_after_popup_share_bt_click") {
                ShareResourceUtils.fillTraceParams(this, resourceDataItem)
            }
            // When link sharing is unsupported, the dialog is dismissed and the controller's
            // cancellation path runs instead of a link request.
            if (!DeviceUtil.isShareLinkSupported()) {
                dialog.dismissAllowingStateLoss()
                saveHelper.createFileShareController(activity, resourceDataItem)
                    ?.onShareCancelled()
                return@showWebSiteAdDialog
            }

            // The paths of all saved files are passed in the order the transfer returned them.
            val path = data.map { it.path }.toList()
            saveHelper.startShareLinkRequest(
                activity,
                view,
                dialog,
                resourceDataItem,
                path,
            )
        }
    }


    /**
     * Paired with enableSaveButton: one disables the button and shows progress text while a
     * transfer runs, the other restores the normal state.
     */
    private fun disableSaveButton() {
        uploadButton?.isEnabled = false
        uploadButton?.text = activity.getString(R.string.share_resource_downloading)
    }

    private fun enableSaveButton() {
        uploadButton?.isEnabled = true
        uploadButton?.text = activity.getString(R.string.download_tab_all_operate_save)
    }


    /**
     * The progress bar stays visible until uploadCloudFile first emits. Root is set as the
     * destination before observing, so the label starts at "my files".
     */
    private fun observeViewModel(view: View) {
        val progressView = view.findViewById<ProgressBar>(R.id.upload_progress)
        progressView.show()
        viewModel.setUploadDir(CloudFile("/"))
        viewModel.uploadCloudFile.observe(owner) { cloudPathFile ->
            val progressView = view.findViewById<ProgressBar>(R.id.upload_progress)
            progressView.hide()
            val tvUploadToDir = view.findViewById<TextView>(R.id.tv_upload_to_dir)
            when {
                cloudPathFile?.path.isNullOrBlank() -> tvUploadToDir.text =
                    activity.getString(R.string.home_top_categroy_my_file)

                cloudPathFile?.path == "/" -> tvUploadToDir.text =
                    activity.getString(R.string.home_top_categroy_my_file)

                // The safebox path gets its own label; any other non-root path is shown as is.
                cloudPathFile?.path == "/_pcs_.safebox" -> tvUploadToDir.text =
                    activity.getString(R.string.setting_safebox)

                else -> tvUploadToDir.text = cloudPathFile?.path
            }
        }
        viewModel.loadingState.observe(owner) {
            updateSaveButton()
        }
        viewModel.pageNumber.observe(owner) {
            updateSaveButton()
        }
        // Skipped when the response has no data. Otherwise it shows total minus used, so total
        // 2048 and used 512 shows formatSize(1536).
        viewModel.capacity.observe(owner) {
            val quota = it.data ?: return@observe
            val remain = FileSizeFormatter.formatSize(quota.total - quota.used)
            remainingSpaceText?.text =
                activity.getString(R.string.share_resource_detail_capacity_under_remote_button, remain)
        }
    }

    /**
     * Both backgrounds share the radius, border width and orientation and differ only in border
     * color, which marks whether the remote-save flag is set.
     */
    private fun createSelectedBackground() = GradientDrawableFactory.createGradientDrawable(
        radius = 8f,
        borderSize = 1f,
        borderColor = R.color.color_08bfd8,
        orientation = 0
    )

    private fun createUnselectedBackground() = GradientDrawableFactory.createGradientDrawable(
        radius = 8f,
        borderSize = 1f,
        borderColor = R.color.progress_unuse_gray,
        orientation = 0
    )


    /**
     * observeViewModel runs before seriesView, selectAllText and uploadButton are looked up. Any
     * updateSaveButton call delivered before those assignments finds null fields and skips them
     * through safe calls.
     */
    private fun initView(view: View) {
        selectedIcon = view.findViewById(R.id.ivRemoteSelected)
        remoteSaveLayout = view.findViewById(R.id.llRemoteSave)
        remainingSpaceText = view.findViewById(R.id.tvRemoteRemainingSpace)
        observeViewModel(view)
        seriesView = view.findViewById(R.id.seriesView)
        selectAllText = view.findViewById(R.id.tv_select_all)
        uploadButton = view.findViewById(R.id.tv_upload)
            seriesView?.hiddenTitle()
            seriesView?.switchToEditMode()
            seriesView?.setOnSelectChanged {
                // The selection count posted here reaches pageNumber, whose observer restyles the
                // button.
                viewModel.pageNumber.postValue(it)
            }
            seriesView?.setData(seriesList)
            // A negative scrollToPosition means no initial scroll.
            if (scrollToPosition >= 0) {
                seriesView?.scrollToPosition(scrollToPosition)
            }

            selectAllText?.setOnClickListener {
                seriesView?.selectAll()
            }
            view.findViewById<ImageView>(R.id.img_close).setOnClickListener {
                dialogFragment?.dismissAllowingStateLoss()
            }
            view.findViewById<View>(R.id.cs_upload_to).setOnClickListener {
                val activity = activity ?: return@setOnClickListener
                FilesContext.startActivityForSelectPath(
                    activity,
                    viewModel.uploadCloudFile.value ?: CloudFile(),
                    10001
                )
            }
            // The statistic is reported after saveSelectedFiles with the total and selected
            // counts; the selected count becomes the text "null" if the series view is absent.
            view.findViewById<TextView>(R.id.tv_upload).apply {
                setOnClickListener {
                    saveSelectedFiles()
                    StatisticsReporter.reportWithParams(
                        "series_save_dialog_save_click",
                        seriesList.size.toString(), seriesView?.selectedItems()?.size.toString()
                    )
                }
            }
            // Flips loadingState, which both gates saveSelectedFiles and drives the button and row
            // styling.
            view.findViewById<View>(R.id.llRemoteSave).setOnClickListener {
                viewModel.toggleLoading()
            }
        }

        /**
         * The builder callback receives the created view: it widens the window to match the
         * parent, stores the fragment, sets the slide animation and then calls initView. The
         * dismiss listener clears saveInProgress and calls onDismissCallback, and the show event
         * is reported with from.
         */
        fun show() {
            DialogFragmentBuilder(
                R.layout.share_resource_activity_save_episode,
                DialogFragmentBuilder.Theme.BOTTOM,
                { view, dialog ->
                    dialog.dialog?.window?.apply {
                        attributes?.apply {
                            width = WindowManager.LayoutParams.MATCH_PARENT
                            attributes = this
                        }
                    }
                    dialogFragment = dialog
                    dialog.dialog?.window?.run {
                        setWindowAnimations(R.style.anim_dialog_slide_from_bottom)
                    }
                    dialog.dialog?.setCanceledOnTouchOutside(true)
                    dialog.dialog?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
                    initView(view)
                }
            ).apply {
                style = R.style.CustomSeriesSaveDialogTheme
                enterAnimationEnabled = false
                setCanceledOnTouchOutside(false)
                onShow = {
                    onCancelCallback?.invoke()
                }
                setOnDismiss {
                    saveInProgress = false
                    onDismissCallback?.invoke()
                }
            }.show2(activity)
            StatisticsReporter.reportEvent("series_save_dialog_show", from)
        }

        /**
         * Does nothing if the dialog was never shown, because dialogFragment is then null.
         */
        fun dismiss() {
            dialogFragment?.dismissAllowingStateLoss()
        }
    }
