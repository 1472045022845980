/*
 * Turns clicks on share-resource feed items into share and save flows and logs each step. Sharing
 * builds a share-link controller that reports back through shareHandler on the main looper. Saving
 * takes one of two paths: items with from == 3 open a parse dialog fed by a background
 * ParseWorker; other items open a save dialog whose callback hands the chosen folder to
 * ShareResourceSaveModule. A path picked in the select-path page comes back through
 * onActivityResult into saveFile, which calls CloudFileService.saveShareFiles and updates the
 * activity-scoped PlayerViewModel. tempDataItem and rootSelectFilePath carry the current item and
 * target folder between these steps.
 */
package com.jaldevel.drive.shareresource.ui

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.ads.AdManager
import com.jaldevel.drive.ads.view.AdDialogHelper
import com.jaldevel.drive.base.utils.PerformanceTracker
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.service.CloudFileService
import com.jaldevel.drive.factory.ViewModelFactories
import com.jaldevel.drive.embedded.player.playback.BannerUrls
import com.jaldevel.drive.embedded.player.viewmodel.PlayerViewModel
import com.jaldevel.drive.files.ui.cloudfile.viewmodel.CloudFileViewModel
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.network.search.ui.NetSearchDialogFragment
import com.jaldevel.drive.network.search.ui.model.MediaOption
import com.jaldevel.drive.network.search.ui.model.ParseItem
import com.jaldevel.drive.network.search.ui.model.ParseResult
import com.jaldevel.drive.network.search.ui.model.ParseState
import com.jaldevel.drive.network.search.ui.viewmodel.ParseViewModel
import com.jaldevel.drive.shareresource.ShareResourceHelper
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.jaldevel.drive.shareresource.model.ShareResourceEventTrace
import com.jaldevel.drive.shareresource.module.ShareResourceSaveModule
import com.jaldevel.drive.shareresource.ui.view.ShareResourceSaveDialog
import com.jaldevel.drive.shareresource.util.ShareReportHelper
import com.jaldevel.drive.shareresource.viewmodel.SeriesFeedViewModel
import com.jaldevel.drive.shareresource.viewmodel.SortVideoOfflineDownloadParams
import com.jaldevel.drive.statistics.EventTraceLogger
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.share.ShareOption
import com.jaldevel.drive.ui.widget.BaseFragment
import com.jaldevel.drive.ui.widget.LoadingDialog
import com.torsavio.united.international.webplayer.parser.work.ParseWorker
import rubik.generate.context.jaldevel_com_jaldevel_drive_files.FilesContext
import rubik.generate.context.jaldevel_com_jaldevel_drive_sharelink.SharelinkContext
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

open class AbsShareResourceFeedFragment : BaseFragment() {

    private var saveDialog: SaveDialog? = null

    /**
     * Set by onItemSaveClick and read later by saveFile and by the share handler's success log, so
     * both act on the item most recently passed to onItemSaveClick.
     */
    private var tempDataItem: ShareResourceDataItem? = null

    /**
     * Written only by onTabPageSelect.
     */
    var fragmentActive = false

    open protected val tab: String? get() = null
    open protected val isPagerFragment: Boolean get() = false
    /**
     * Sent as the page argument of every click event logged here.
     */
    open protected val pageName get() = if (isPagerFragment) "explore" else "listpage"
    /**
     * Default share action; passes the fragment's own shareHandler so that share-success messages
     * reach it.
     */
    open protected fun onItemShareClick(item: ShareResourceDataItem) {
        showShareDialogFragment(item, shareHandler)
    }


    /**
     * Builds a ShareOption from the item's link and resource id, with the flag set to false, and
     * lets the controller finish the share. The controller may be null, and the activity block is
     * skipped when the fragment is detached. The click event and the short-url report still run in
     * that case. The event name depends on whether the item is marked as coming from a YouTube
     * crack.
     */
    protected open fun showShareDialogFragment(item: ShareResourceDataItem, shareHandler: Handler?) {
        activity?.let { act ->
            val shareOptionBuilder = ShareOption.ShareOptionBuilder(act)
            shareOptionBuilder.setLink(item.shareInfo.link)
            shareOptionBuilder.setResourceId(item.resourceInfo.id)
            shareOptionBuilder.setFlag(false)
            val shareOption = shareOptionBuilder.build()
            val fileShareController =
                SharelinkContext.createFileShareController(act, shareOption, shareHandler, 3)
            fileShareController?.onShareFinished()
        }

        val event = if (item.youtubeInfo?.isFromYoutubeCrack == true) {
            "ytb_resource_share_click"
        } else {
            "resource_share_click"
        }
        // When the subclass gives no tab, the resource type number is logged as text, for example
        // "-1" with the default resType.
        EventTraceLogger.logClick(event, pageName, tab ?: resType().toString(), "null") {
            ShareResourceEventTrace.addItemParams(this, item)
        }
        ShareReportHelper().report(item.reportServerShortUrl)
    }


    /**
     * Created on first access, scoped to this fragment. It throws IllegalStateException if the
     * hosting application is not a BaseApplication.
     */
    private val seriesFeedViewModel: SeriesFeedViewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelFactories.viewModelFactoryProvider.createFactory(
                activity?.application as? BaseApplication
                    ?: throw IllegalStateException("curApplication(${activity?.application}) is not BaseApplication")
            )
        ).get(SeriesFeedViewModel::class.java)
    }

    /**
     * Starts at the root folder. It is replaced by the path from the save dialog or the
     * select-path result, and then used as the destination folder.
     */
    private var rootSelectFilePath = CloudFile("/")


    /**
     * Needs an attached context on first access, because requireContext throws otherwise.
     */
    private val loadingDialog: Dialog by lazy {
        LoadingDialog.build(requireContext(), getString(R.string.loading_tip))
    }

    /**
     * JvmOverloads gives Java callers a one-argument form with needSetDarkMode = true. The method
     * returns silently if the fragment has no activity or the activity is not a BaseActivity. It
     * stores the item in tempDataItem, then runs the parse flow for from == 3 or the save dialog
     * for anything else. In every case that gets past those checks, it logs resource_save_click
     * once at the end.
     */
    @JvmOverloads
    protected fun onItemSaveClick(itemData: ShareResourceDataItem, needSetDarkMode: Boolean=true) {
        val activity = activity ?: return
        var tempDF :DialogFragment? = null
        val baseActivity = (activity as? BaseActivity)?: return
        tempDataItem = itemData
        if(itemData.from == 3) {

            // Built directly rather than through a ViewModelProvider, so it lives only as long as
            // the closures and the dialog that hold it.
            val parseViewModel = ParseViewModel(baseActivity.application)
            val videoId = itemData.youtubeInfo?.origin_res_id
            if(videoId != null){
                // Maps the result pair to a label: first means cloud and second means local.
                // (true, true) gives "both", (true, false) gives "cloud", (false, true) gives
                // "local", and (false, false) logs nothing.
                val observer0 : Observer<Pair<Boolean, Boolean>> = Observer {
                    it?: return@Observer
                    val result = when {
                        it.first && it.second ->  "both"

                        it.first ->  "cloud"

                        it.second ->  "local"

                        else -> return@Observer
                    }
                    EventTraceLogger.logClick("resource_save_result_click", pageName, resType().toString(), "null"){
                        ShareResourceEventTrace.addItemParams(this, itemData)
                        to("result", result)
                    }
                }
                // Posts the loading state, starts a ParseWorker for the video id, and posts either
                // a single-item result or the failed state. It removes the observer before adding
                // it again, so running starter several times leaves one registration and each
                // result is logged once.
                val starter : ()->Unit ={
                    parseViewModel.stateData.postValue(ParseState(1))
                    val worker = ParseWorker(videoId){_, it ->
                        if(it != null){
                            // Missing fields default to empty: no title, cover or duration becomes
                            // "", no video or audio list becomes an empty list, and a null option
                            // url becomes "".
                            parseViewModel.stateData.postValue(
                                ParseState(0, result = ParseResult(1,
                                items = listOf(
                                    ParseItem(
                                        title = it.detailInfo?.title?:"",
                                        desc = "",
                                        detail = "",
                                        coverUrl = it.detailInfo?.thumbnail?.thumbnails?.getOrNull(0)?.url?:"",
                                        sizeDrawable = R.drawable.icon_net_search_item_video,
                                        size = it.videoList?.getOrNull(0)?.duration?:"",
                                        itemType = 1,
                                        pageUrl = "",
                                        matchMultiType = false,
                                        videoOptions = it.videoList?.map { MediaOption(it.url?:"", it.resolution, it.size, "mp4")} ?: listOf(),
                                        audioOptions = it.audioList?.map { MediaOption(it.url?:"", it.resolution, it.size, "m4a")} ?: listOf()
                                    )
                                )
                            ).apply {
                                // Preselects the only item, plus the last video option and the
                                // last audio option in the worker's list order. An empty list
                                // leaves nothing selected.
                                items.lastOrNull()?.selected = true
                                items.lastOrNull()?.videoOptions?.lastOrNull()?.selected = true
                                items.lastOrNull()?.audioOptions?.lastOrNull()?.selected = true
                            }))
                        }else{
                            // Failure state with the parse-failed text and icon, posted when the
                            // worker gives a null result.
                            parseViewModel.stateData.postValue(ParseState(2, baseActivity.getString(R.string.parse_failed), R.drawable.icon_video_parse_failed_unit))
                        }
                    }
                    worker.start()

                    parseViewModel.resultData.removeObserver(observer0)
                    parseViewModel.resultData.observe(viewLifecycleOwner,observer0)
                }
                // Runs once right away. The callback handed to the dialog reruns the whole parse,
                // including the observer re-registration.
                starter.invoke()
                NetSearchDialogFragment.show(baseActivity, parseViewModel){
                    starter.invoke()
                }
            }else{
                // Without an origin id no worker or dialog is started; only the toast and the
                // failed state are produced.
                ToastUtils.showToast(R.string.parse_failed)
                parseViewModel.stateData.postValue(ParseState(2, baseActivity.getString(R.string.parse_failed), R.drawable.icon_video_parse_failed_unit))
            }

        }else{
        // The first argument is true only when ShareResourceHelper.canSave rejects the item.
        // onFinish logs "both" when includeCloud is set and "cloud" otherwise, then stores the
        // chosen path as rootSelectFilePath. initDialog keeps the dialog in tempDF, writes the
        // auto-close and dark-mode flags into its arguments, and shows it synchronously with
        // showNow.
        DriveContext.showShareResourceSave(itemData.from != 3&&!ShareResourceHelper.canSave(itemData),
            onFinish = { path, includeCloud ->
                EventTraceLogger.logClick("resource_save_result_click", pageName, resType().toString(), "null"){
                    ShareResourceEventTrace.addItemParams(this, itemData)
                    to("result", if(includeCloud) "both" else "cloud")
                }
                rootSelectFilePath = path
                if(itemData.from == 3){
                    if(baseActivity !is BaseActivity){
                        return@showShareResourceSave
                    }
                    val youtubeVideoInfo = itemData.youtubeInfo
                    val params = SortVideoOfflineDownloadParams(
                        BannerUrls.buildUrl(youtubeVideoInfo?.origin_res_id?:"")
                    )
                    val saveModule = ShareResourceSaveModule()
                    saveModule.saveVideoOffline(baseActivity, itemData,params, rootSelectFilePath.filePath)
                        .observe(baseActivity){ p ->
                            tempDF?.dismissAllowingStateLoss()
                            if(p.first <= 0){
                                ToastUtils.showToast(R.string.share_resource_only_vip_can_offline_download)
                            }
                        }
                }else{
                // Hands the chosen path and the includeCloud choice to the save module, using the
                // activity captured at the start of onItemSaveClick.
                val module = ShareResourceSaveModule()
                module.saveTo(activity, path, itemData, includeCloud)}
            },
            initDialog = {
                tempDF = it
                it.arguments?.putBoolean("extra_auto_close_tag",itemData.from != 3)
                it.arguments?.putBoolean("extra_need_set_dark_mode",needSetDarkMode)
                it.showNow(activity.supportFragmentManager, "")
            }
        )}
        // Logged after either branch, even when the parse flow could not start for lack of a video
        // id.
        EventTraceLogger.logClick("resource_save_click", pageName, resType().toString(),"null"){
            ShareResourceEventTrace.addItemParams(this,itemData)
        }
    }



    /**
     * Opens the path picker at the current rootSelectFilePath with request code 10001, which
     * onActivityResult handles.
     */
    private fun startActivityForSelectSavePath() {
        activity?.let { context ->
            FilesContext.startActivityForSelectPath(
                context,
                rootSelectFilePath,
                10001
            )
        }
    }

    /**
     * Default resource type -1. It is the tab fallback in share events and the type argument in
     * save events.
     */
    open fun resType(): Int = -1

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 10001: save path picked in the select-path page
        if (requestCode == 10001
            && resultCode == Activity.RESULT_OK
        ) {
            // When a save dialog is held, it takes the result and saveFile is not run from here.
            saveDialog?.let {
                it.onActivityResult(requestCode, resultCode, data)
                return
            }

            // A missing intent ends handling. A missing CloudFile extra keeps the previous folder,
            // and the save then runs without a download.
            val filePath = data ?: return
            rootSelectFilePath = filePath.getParcelableExtra<CloudFile>(FilesContext.getSelectPathResultKey())
                ?: rootSelectFilePath
            saveFile(false)
        }
        // Any other OK result with this code only scrolls the list back to the top.
        if (requestCode == 20230203 && resultCode == Activity.RESULT_OK) {
            scrollToTop()
        }
    }

    /**
     * No-op by default; subclasses override it to react to request 20230203.
     */
    protected open fun scrollToTop() {}

    /**
     * Needs tempDataItem and an attached fragment, and returns silently otherwise. It sends one
     * file per request: its fsId as the name, its path, and the sharer's uk and share id as
     * strings. The result receiver treats a non-null bundle with a non-empty RESULT_SUCCESS list
     * as success, and anything else as failure.
     */
    private fun saveFile(needDownload: Boolean) {
        val itemData = tempDataItem ?: return
        val context = context ?: return
        val activity = activity ?: return
        val fileNameList = listOf(itemData.shareInfo.fsId.toString())
        val filePathList = listOf(itemData.shareInfo.path)
        val shareUk = itemData.shareInfo.uk.toString()
        val shareId = itemData.shareInfo.shareId.toString()

        val loadingDialog = ShareResourceSaveDialog(activity,
            doOnResume = {
            },
            doOnPause = {
            })

        // Baseline for the save duration in milliseconds. A success 1500 ms later logs "1500".
        val startTime = System.currentTimeMillis()

        // Sets the destination folder on the activity-scoped PlayerViewModel before the request
        // starts. The callback later fetches the same activity's instance.
        val playerViewModel = if (activity != null) {
            ViewModelProviders.of(activity).get(PlayerViewModel::class.java).apply {
                setRootPath(rootSelectFilePath)
            }
        } else null


        CloudFileService.saveShareFiles(
            context, ShareResourceSaveResultReceiver(activity, loadingDialog, {
                when {
                    it != null && !it.getParcelableArrayList<CloudFile>("com.jaldevel.drive.RESULT_SUCCESS").isNullOrEmpty() -> {
                        PerformanceTracker.tracker.track(5026)
                        val cloudFileListResult = it.getParcelableArrayList<CloudFile>("com.jaldevel.drive.RESULT_SUCCESS")
                        cloudFileListResult?.let { result ->
                            val playerViewModel =
                                this@AbsShareResourceFeedFragment.activity?.let { activity ->
                                    ViewModelProviders.of(activity).get(PlayerViewModel::class.java)
                                }
                             // On success, the saved CloudFile list and status 17 go to the player
                             // model, and the success event is logged only when that model exists.
                             if(playerViewModel!=null){
                                 playerViewModel.setResults(result)
                                 playerViewModel.setStatus(17)
                                 StatisticsLogger.logEvent("resource_save_file_succeeded")
                             }
                            StatisticsLogger.logValue("resuorce_video_play_save_duration",
                                (System.currentTimeMillis() - startTime).toString())

                            // If the fragment was detached before the result arrived, the duration
                            // is still logged, but no download, ad or toast follows.
                            val activity = this@AbsShareResourceFeedFragment.activity ?: return@ShareResourceSaveResultReceiver
                            // needDownload is false on the select-path route, so downloading
                            // happens only for callers that pass true.
                            if (needDownload) {
                                val cloudFileViewModel = this@AbsShareResourceFeedFragment.activity?.let { act ->
                                    ViewModelProviders.of(act)
                                        .get(CloudFileViewModel::class.java)
                                }
                                cloudFileViewModel?.downloadFiles(activity, result) {}
                            }

                            // The ad dialog is attempted only for a live activity. The success
                            // toast appears only when no ad dialog was shown.
                            var dialogShowed = false
                            if (!activity.isDestroyed && !activity.isFinishing) {
                                val adController = AdManager.adController
                                if (AdDialogHelper.showAdDialog(activity,
                                        itemData.shareInfo.fileName,
                                        adController)) {
                                    dialogShowed = true
                                }
                            }
                            if (!dialogShowed) {
                                ToastUtils.showToast(R.string.error_successfully_saved)
                            }
                        }

                    }
                    else -> {
                        // A null bundle or an empty success list sets player status 24 and shows
                        // the operation-failed toast.
                        val  playerViewModel = this@AbsShareResourceFeedFragment.activity?.let {
                            ViewModelProviders.of(it).get(PlayerViewModel::class.java)
                        }
                        playerViewModel?.apply {
                            setStatus(24)
                        }
                        ToastUtils.showToast(R.string.operation_failed)
                    }
                }

            }, {
            })
            , filePathList,
            rootSelectFilePath.filePath,
            shareUk,
            shareId,
            null,
            fileNameList,
            1,
            mapOf("resource_id" to itemData.resourceInfo.id.toString()),
            null
        )
        // Logged as soon as the request is issued, whatever its outcome.
        StatisticsLogger.log("resource_circle_detail_save_action", itemData.resourceInfo.id.toString())
    }


    /**
     * Runs on the main thread and returns true for every message. Message 1092 logs share success
     * with canSave for tempDataItem. If no item has been saved yet, the null result prints as
     * "null".
     */
    protected val shareHandler = Handler(Looper.getMainLooper()) {
        when (it.what) {
            1092 ->  {
                StatisticsLogger.log("share_resource_share_success",tempDataItem?.let { item -> ShareResourceHelper.canSave(item) }.toString())
                PerformanceTracker.tracker.track(5027)
            }
        }
        true
    }

    /**
     * Records whether the tab page is currently visible.
     */
    open fun onTabPageSelect(isVisible: Boolean) {
        fragmentActive = isVisible
    }
}
