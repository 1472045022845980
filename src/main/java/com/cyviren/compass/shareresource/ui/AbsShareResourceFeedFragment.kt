/*
 * Base fragment for feeds of shared resources that handles sharing and saving a feed item. A share
 * click builds share options, opens the share controller with shareHandler, and traces the click.
 * A save click takes one of two paths: for items with from == 3 it parses the YouTube source with
 * FetchVideoInfoWork into a NetSearchViewModel shown by NetSearchDialogFragment; otherwise it
 * opens the drive save dialog and passes the chosen folder to ShareResourceSaveHelper.
 * tempDataItem and rootSelectFilePath carry the item and target folder from onItemSaveClick
 * through onActivityResult into saveFile, so a path-picker result only saves after a save click
 * has set tempDataItem. Subclasses override resType, getTab, isPagerFragment and scrollToTop to
 * shape trace parameters and the scroll-to-top reaction.
 */
package com.cyviren.compass.shareresource.ui

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.app.Dialog

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher
import com.jaldevel.drive.kernel.util.ToastUtils
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.ads.view.showAddRestAdDialog
import com.cyviren.compass.base.utils.MessageDispatcher
import com.cyviren.compass.embedded.player.banner.PlayerUrlUtils
import com.cyviren.compass.embedded.player.viewmodel.VideoPlayerViewModel
import com.cyviren.compass.files.ui.cloudfile.viewmodel.CloudFileViewModel
import com.cyviren.compass.network.search.ui.NetSearchDialogFragment
import com.cyviren.compass.network.search.ui.result.NetResourceItemUiState
import com.cyviren.compass.network.search.ui.result.ResolutionOptionUiState
import com.cyviren.compass.network.search.ui.result.ResultDataUiState
import com.cyviren.compass.network.search.ui.result.ResultUiState
import com.cyviren.compass.network.search.ui.viewmodel.NetSearchViewModel
import com.cyviren.compass.shareresource.isPlayableResource
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.model.fillTraceParams
import com.cyviren.compass.shareresource.module.ShareResourceSaveHelper
import com.cyviren.compass.shareresource.ui.view.TransferErrorReceiver
import com.cyviren.compass.shareresource.util.ResourceActionUtil
import com.cyviren.compass.shareresource.util.buildShareText
import com.cyviren.compass.shareresource.viewmodel.SerialListViewModel
import com.cyviren.compass.shareresource.viewmodel.SortVideoOfflineDownloadParams
import com.cyviren.compass.statistics.EventTraceReporter
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.share.ShareOption
import com.cyviren.compass.ui.widget.BaseFragment
import com.cyviren.compass.ui.widget.LoadingDialog
import com.cyviren.compass.viewmodel.AppViewModelFactory

import com.torsavio.united.international.webplayer.parser.work.FetchVideoInfoWork

import rubik.generate.context.jaldevel_com_jaldevel_drive_files.FilesContext
import rubik.generate.context.jaldevel_com_jaldevel_drive_sharelink.SharelinkContext
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

open class AbsShareResourceFeedFragment : BaseFragment() {

    /**
     * Runs on the main looper and only reacts to what == 1092. tempDataItem is set by
     * onItemSaveClick, not by the share path, so the logged flag reflects the last item whose save
     * was clicked. If no item was saved, the nullable Boolean prints as "null". Returning true
     * marks every message as handled.
     */
    protected val shareHandler = Handler(Looper.getMainLooper()) {
        if (it.what == 1092) {
            StatisticsReporter.logAction(
                "share_resource_share_success", tempDataItem?.isPlayableResource().toString()
            )
            MessageDispatcher.ActionTracker.track(5027)
        }
        true
    }
    /** [shareHandler] in the getter form that subclasses call. */
    @JvmName("shareHandlerOf")
    protected fun getShareHandler(): Handler = shareHandler

    /** [getPageName] in the property form that subclasses read. */
    protected val pageName: String
        @JvmName("pageNameOf") get() = getPageName()

    /**
     * Written only by onTabPageSelect; nothing in this class reads it.
     */
    var fragmentActive = false
    private var tempDataItem: ShareResourceDataItem? = null
    private var saveDialog: ShareResourceSeriesSaveDialog? = null
    /**
     * Built on first access. It throws when the activity is null or its application is not a
     * BaseApplication, because a null application also fails the type check.
     */
    private val seriesFeedViewModel: SerialListViewModel by lazy {
        val application = activity?.application
        if (application !is BaseApplication) {
            throw IllegalStateException("curApplication($application) is not BaseApplication")
        }
        val factory = AppViewModelFactory.getInstance(application)
        ViewModelProvider(this, factory)[SerialListViewModel::class.java]
    }
    /**
     * Starts at the drive root and is replaced by the folder chosen in the save dialog or the path
     * picker.
     */
    private var rootSelectFilePath: CloudFile = CloudFile("/")
    /**
     * Built lazily with requireContext, so first use must happen while the fragment is attached.
     */
    private val loadingDialog: Dialog by lazy { LoadingDialog.build(requireContext(), getString(R.string.loading_tip)) }

    open fun resType(): Int = -1


    open fun onTabPageSelect(select: Boolean) {
        fragmentActive = select
    }

    protected open fun getModuleName(): String {
        // With no tab and the default resType, the module name is "-1".
        return getTab() ?: resType().toString()
    }

    protected open fun getPageName(): String {
        // Pager fragments report "explore" and all others report "listpage"; every trace event
        // below uses this value.
        return if (isPagerFragment()) "explore" else "listpage"
    }

    protected open fun isPagerFragment(): Boolean {
        return false
    }

    protected open fun getTab(): String? {
        return null
    }

    protected open fun showShareDialogFragment(
        shareData: ShareResourceDataItem, handler: Handler?
    ) {
        // When detached, no share UI opens, but the click is still traced and reported below.
        activity?.let {
            val shareOptions = ShareOption.Builder(it).apply {
                setLink(shareData.shareInfo.link)
                setResourceId(shareData.resourceInfo.id)
                setShareText(buildShareText(shareData))
                setTrackShare(false)
            }.build()
            SharelinkContext.createFileShareController(
                it, shareOptions, handler, 3
            )?.onShareCancelled()
        }
        // The event name depends on whether the item came from the YouTube source; any other
        // value, including null youtubeInfo, gives resource_share_click.
        EventTraceReporter.logActionWithScope(
            if (shareData.youtubeInfo?.isFromYoutubeCrack == true) "ytb_resource_share_click" else "resource_share_click",
            getPageName(), getModuleName(), ""
        ) {
            fillTraceParams(shareData)
        }
        ResourceActionUtil().trackShare(shareData.reportServerShortUrl)
    }


    protected open fun onItemShareClick(itemData: ShareResourceDataItem) {
        showShareDialogFragment(itemData, shareHandler)
    }

    @JvmOverloads
    protected fun onItemSaveClick(itemData: ShareResourceDataItem, needSetDarkMode: Boolean = true) {
        // These guards return before tempDataItem is set and before the resource_save_click trace,
        // so a detached fragment or a non-BaseActivity host logs nothing.
        val activity = activity ?: return
        // This local shadows the saveDialog field; the drive-save callbacks below dismiss and
        // assign this local.
        var saveDialog: DialogFragment? = null
        val baseActivity = activity as? BaseActivity ?: return
        tempDataItem = itemData
        if (itemData.from == 3) {
            val viewModel = NetSearchViewModel(baseActivity.application)
            val youtubeUrl = itemData.youtubeInfo?.origin_res_id
            if (youtubeUrl != null) {
                // The observer is kept in a var so each run of startParse can remove the previous
                // one before registering a new one; otherwise retries would add observers and log
                // duplicate result events.
                var saveClickObserver: Observer<Pair<Boolean, Boolean>?>? = null
                // Each run posts the loading state, starts a fresh fetch and rebinds the button
                // observer. The dialog's retry callback runs the same lambda again.
                val startParse: () -> Unit = {
                    // 1: loading
                    viewModel.results.postValue(ResultUiState(1))
                    FetchVideoInfoWork(youtubeUrl) { _, info ->
                        if (info != null) {
                            val title = info.detailInfo?.title ?: ""
                            val cover =
                                info.detailInfo?.thumbnail?.thumbnails?.getOrNull(0)?.url ?: ""
                            val duration = info.videoList?.getOrNull(0)?.duration ?: ""
                            // Every video stream becomes an mp4 option. The last option is
                            // preselected, and an empty or null list leaves nothing selected.
                            val videoRes = info.videoList?.map {
                                ResolutionOptionUiState(
                                    url = it.url.orEmpty(),
                                    resolution = it.resolution,
                                    size = it.size,
                                    format = "mp4"
                                )
                            } ?: listOf()
                            videoRes.lastOrNull()?.selected = true
                            // Audio streams are handled the same way as video streams, labelled
                            // m4a, with the last option preselected.
                            val audioRes = info.audioList?.map {
                                ResolutionOptionUiState(
                                    url = it.url.orEmpty(),
                                    resolution = it.resolution,
                                    size = it.size,
                                    format = "m4a"
                                )
                            } ?: listOf()
                            audioRes.lastOrNull()?.selected = true
                            // The parse result always wraps exactly one item, which carries both
                            // option lists and is marked selected.
                            val resultList = listOf(
                                NetResourceItemUiState(
                                    title,
                                    "",
                                    "",
                                    cover,
                                    R.drawable.ic_net_video,
                                    duration,
                                    1,
                                    "",
                                    false,
                                    videoUrl = videoRes,
                                    audioUrl = audioRes
                                )
                            )
                            resultList.lastOrNull()?.selected = true
                            // 0: success
                            viewModel.results.postValue(
                                ResultUiState(0, data = ResultDataUiState(
                                    resultType = 1, resultList = resultList
                                )
                                )
                            )
                        } else {
                            // 2: error
                            viewModel.results.postValue(
                                ResultUiState(2,
                                    errorText = baseActivity.getString(R.string.parse_failed),
                                    drawableRes = R.drawable.net_search_parse_error)
                            )
                        }
                    }.start()
                    saveClickObserver?.let { viewModel.buttonStates.removeObserver(it) }
                    saveClickObserver = Observer<Pair<Boolean, Boolean>?> { triple ->
                        val result = triple ?: return@Observer
                        val save = result.first
                        val download = result.second
                        // The (save, download) pair maps to a trace value: (true, true) gives
                        // both, (true, false) gives cloud, (false, true) gives local, and (false,
                        // false) returns without logging.
                        when {
                            // 保存并下载
                            save && download -> {
                                "both"
                            }
                            // 保存到网盘
                            save -> {
                                "cloud"
                            }
                            // 下载到本地
                            download -> {
                                "local"
                            }
                            // 不保存不下载
                            else -> return@Observer
                        }.let {
                            EventTraceReporter.logActionWithScope("resource_save_result_click",
                                getPageName(),
                                getModuleName(),
                                "") {
                                fillTraceParams(itemData)
                                to("result", it)
                            }
                        }
                    }
                    viewModel.buttonStates.observe(viewLifecycleOwner, saveClickObserver!!)
                }
                // Parsing starts before the dialog is shown, so the dialog may first see the
                // loading state or an already finished result.
                startParse.invoke()
                NetSearchDialogFragment.show(baseActivity, viewModel) {
                    startParse.invoke()
                }
            } else {
                // Without a source id, only the toast is visible. The error state goes to the
                // local view model, which is not passed to any dialog in this branch.
                ToastUtils.showToast(R.string.parse_failed)
                viewModel.results.postValue(
                    ResultUiState(2,
                        errorText = baseActivity.getString(R.string.parse_failed),
                        drawableRes = R.drawable.net_search_parse_error)
                )
            }
        } else {
            val isAudio = itemData.from == 3 || itemData.isPlayableResource().not()
            // The first callback receives the chosen cloud folder and the local-download flag. The
            // second receives the dialog fragment so this code can configure and show it.
            DriveContext.showShareResourceSave(isAudio, { cloudFile, localDownload ->
                EventTraceReporter.logActionWithScope(
                    "resource_save_result_click", getPageName(), getModuleName(), ""
                ) {
                    fillTraceParams(itemData)
                    // The drive dialog only reports cloud or both; it never reports local-only.
                    to("result", if (localDownload) "both" else "cloud")
                }
                // Stored in the field so a later path-picker round starts from this folder.
                rootSelectFilePath = cloudFile
                if (itemData.from == 3) {
                    if (baseActivity is BaseActivity) {
                        val youtubeUrl =
                            PlayerUrlUtils.getYoutubeEmbedUrl(itemData.youtubeInfo?.origin_res_id ?: "")
                        val params = SortVideoOfflineDownloadParams(youtubeUrl)
                        ShareResourceSaveHelper().addOfflineDownloadTask(
                            activity = baseActivity,
                            itemData = itemData,
                            resources = params,
                            path = rootSelectFilePath.filePath
                        ).observe(baseActivity) {
                            saveDialog?.dismissAllowingStateLoss()
                            // A count of zero or less from the offline task is treated as failure
                            // and shown as a toast.
                            if (it.first <= 0) {
                                ToastUtils.showToast(R.string.video_transfer_add_failed)
                            }
                        }
                    } else Unit
                } else {
                    // Saves into the chosen folder and passes localDownload through so the helper
                    // can also download locally.
                    ShareResourceSaveHelper().saveShareResourceFile(
                        activity, rootSelectFilePath.filePath, itemData, localDownload
                    )
                }
            }, {
                saveDialog = it.apply {
                    // Auto-close is enabled unless the item came from the YouTube source. showNow
                    // commits the transaction synchronously, before the lambda returns.
                    arguments?.putBoolean("extra_auto_close_tag", itemData.from != 3)
                    arguments?.putBoolean("extra_need_set_dark_mode", needSetDarkMode)
                    showNow(activity.supportFragmentManager, "")
                }

            })
        }
        // Logged for every save click that passed the guards, whichever branch ran.
        EventTraceReporter.logActionWithScope(
            "resource_save_click", getPageName(), getModuleName(), ""
        ) {
            fillTraceParams(itemData)
        }
    }

    /**
     * Transfers tempDataItem into rootSelectFilePath as a single-file batch task. It quietly does
     * nothing if no item was stored or the fragment is detached.
     */
    private fun saveFile(moveToDownload: Boolean) {
        val itemData = tempDataItem ?: return
        val context = context ?: return
        val activity = activity ?: return
        val path = rootSelectFilePath.filePath
        // The batch API takes lists, so the single file's id and path are wrapped as one-element
        // lists.
        val fids = listOf(itemData.shareInfo.fsId.toString())
        val paths = listOf(itemData.shareInfo.path)
        val shorturl = itemData.shareInfo.shareId.toString()
        val uk = itemData.shareInfo.uk.toString()
        val errorReceiver = TransferErrorReceiver(
            activity,
            {}, {})
        val startTime = System.currentTimeMillis()
        // Points the activity-scoped player view model at the target folder before the transfer
        // starts.
        ViewModelProviders.of(activity).get(VideoPlayerViewModel::class.java)?.setCurrentFile(
            rootSelectFilePath)
        val resultReceiver = ShareResourceSaveResultReceiver(activity, errorReceiver, { bundle ->
            val items = bundle?.getParcelableArrayList<CloudFile>("com.jaldevel.drive.RESULT_SUCCESS")
            if (items?.isNotEmpty() == true) {
                // 转存成功
                MessageDispatcher.ActionTracker.track(5026)
                this@AbsShareResourceFeedFragment.activity?.let { act ->
                    ViewModelProviders.of(act).get(VideoPlayerViewModel::class.java)?.let {
                        it.setFileList(items)
                        // Success and failure each push a different fixed seek-progress value to
                        // the player view model.
                        it.setSeekProgress(17)
                        StatisticsReporter.logEvent("resource_save_file_succeeded")
                    }
                }
                StatisticsReporter.logDuration(
                    "resuorce_video_play_save_duration", (System.currentTimeMillis() - startTime).toString()
                )
                // If the activity is gone when the result arrives, the download and toast steps
                // are skipped.
                val adActivity = this@AbsShareResourceFeedFragment.activity ?: return@ShareResourceSaveResultReceiver
                if (moveToDownload) {
                    ViewModelProviders.of(adActivity).get(CloudFileViewModel::class.java)
                        ?.download(adActivity, items) {}
                }
                // Short-circuiting skips the ad on a dead or finishing activity. The toast appears
                // when the ad dialog is skipped or showAddRestAdDialog returns false.
                if (adActivity.isDestroyed || adActivity.isFinishing ||
                    !adActivity.showAddRestAdDialog(
                        itemData.shareInfo.fileName, AdManager.instance.videoSaveSuccessDialogAd
                    )
                ) {
                    ToastUtils.showToast(R.string.resource_resource_saved_tip)
                }
            } else {
                this@AbsShareResourceFeedFragment.activity?.let { act ->
                    ViewModelProviders.of(act).get(VideoPlayerViewModel::class.java)?.let {
                        it.setSeekProgress(24)
                    }
                }
                ToastUtils.showToast(R.string.resource_saved_failed_tip)
            }
        }, {})
        val resourceId = itemData.resourceInfo.id.toString()
        val extraData = mapOf("resource_id" to resourceId)
        // The resource id goes in extraData so the batch task carries it along with the transfer.
        CloudFileTaskLauncher.startBatchTaskWithMap(
            context, resultReceiver, paths, path, uk, shorturl, null, fids, 1, extraData, null
        )
        StatisticsReporter.logAction("resource_circle_detail_save_action", resourceId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An open series save dialog receives the result and handles the chosen path itself.
        // Otherwise the picked path replaces rootSelectFilePath, the old folder is kept if the
        // extra is absent, and the save runs without a local download.
        if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
            saveDialog?.let {
                // the series save dialog handles the chosen path itself
                it.onActivityResult(requestCode, resultCode, data)
                return
            }

            if (data == null) return
            rootSelectFilePath = data.getParcelableExtra(FilesContext.getSelectPathResultKey()) ?: rootSelectFilePath
            saveFile(false)
        }

        // Handled separately from the path result, so any subclass that launches this request gets
        // scrollToTop on success.
        if (requestCode == 20230203 && resultCode == Activity.RESULT_OK) {
            scrollToTop()
        }
    }

    /**
     * No-op by default; list subclasses override it.
     */
    protected open fun scrollToTop() {

    }

    /**
     * Opens the picker at the current folder with request 10001, so the chosen path comes back
     * through onActivityResult.
     */
    private fun startActivityForSelectSavePath() {
        activity?.let {
            FilesContext.startActivityForSelectPath(it, rootSelectFilePath, 10001)
        }
    }
}
