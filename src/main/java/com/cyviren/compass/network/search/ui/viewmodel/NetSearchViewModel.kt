/*
 * Holds the UI state for a screen that shows resources sniffed from a web page and saves the ones
 * the user selects. Sniff outcomes arrive through onImagesResult, onVideoResult,
 * onResourcesDetected or handleError and are posted to results as a ResultUiState: status 0
 * carries item data, while 1, 2 and 3 drive the loading, error and empty displays. stateCount and
 * selectionEnabled are derived from results, and canSave combines selectionEnabled with the
 * video/image checkboxes and the saving flag. saveSelected turns the selected items into
 * ResourceItems and queues transfer tasks, a cloud save through SaveUseCase, or both, and
 * showSaveResult turns the save outcome into toastMessage text. Calling setPage, markRequestStart
 * and loadJson before the result arrives gives the parse statistics the right page, start time and
 * json.
 */
package com.cyviren.compass.network.search.ui.viewmodel

import android.app.Application
import android.content.Context
import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.common.database.CursorLiveData
import com.jaldevel.drive.common.resourcesOf
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.sniffer.model.Page
import com.jaldevel.drive.sniffer.model.ResourceItem
import com.jaldevel.drive.sniffer.model.SniffResult
import com.google.gson.JsonArray
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.Result
import com.torsavio.united.core.os.livedata.observeOnce
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.account.Account
import com.cyviren.compass.remoteconfig.RemoteConfigHolder
import com.cyviren.compass.network.search.domain.usecase.SaveUseCase
import com.cyviren.compass.network.search.ui.result.NetResourceItemUiState
import com.cyviren.compass.network.search.ui.result.ResultDataUiState
import com.cyviren.compass.network.search.ui.result.ResultUiState
import com.cyviren.compass.network.search.ui.result.toResourceItemUiState
import com.cyviren.compass.network.search.ui.result.toVideoItemUiState
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.transfer.base.entity.TransferDataSource
import com.cyviren.compass.transfer.base.entity.TransferFileInfo
import com.cyviren.compass.transfer.base.entity.TransferSourceRange
import com.cyviren.compass.transfer.task.DownloadTaskManager
import com.cyviren.compass.transfer.task.download.request.model.TransferTaskRequest
import com.cyviren.compass.ui.transfer.RejectAddTaskListener
import com.cyviren.compass.viewmodel.BaseViewModel
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

@Tag("NetSearchViewModel")
class NetSearchViewModel(application: Application) : BaseViewModel(application) {
    /**
     * Single source of screen state; the result callbacks write it with postValue, but
     * onResourcesDetected uses setValue, so that path must run on the main thread.
     */
    val results = MutableLiveData<ResultUiState>()

    /**
     * Exposed read-only but backed by MutableLiveData, which updateSelectionState casts back to
     * post; it starts true before any item has been toggled.
     */
    val selectionEnabled: LiveData<Boolean> = MutableLiveData(true)

    // Number of items in a successful result (status 0), otherwise 0
    val stateCount: LiveData<Int> = results.map {
        // A null state and every non-zero status both yield 0, and distinctUntilChanged stops a
        // new result with the same item count from notifying again.
        if (it != null && it.status == 0) {
            it.data?.items?.size ?: 0
        } else 0
    }.distinctUntilChanged()
    /**
     * Emits the row count of the cursor that getOfflineDownloadNum returns for the application
     * context.
     */
    val saveCount: LiveData<Int> = CursorLiveData({ it.count }) {
        DriveContext.getOfflineDownloadNum(getApplication<Application>())
    }

    /**
     * Built on first access to saveDirLiveData from the path stored by the last video save; a
     * blank stored path falls back to the same default folder that saveSelected uses.
     */
    private val saveDir = lazy { MutableLiveData<CloudFile>().apply {
        val s = ConfigManager3.getInstance().getString("net_search_save_path")
        value = if (s.isBlank()) CloudFile("/From\uff1aVideo Downloader") else CloudFile(s)
    } }

    /**
     * First is the saved count and second the message text; resetSaveState posts -1 with an empty
     * string as the cleared value.
     */
    val toastMessage = MutableLiveData<Pair<Int, String>>()
    /**
     * Set to the number of resources only for image-only saves; saves that include video report
     * through toastMessage instead.
     */
    val savedCount = MutableLiveData<Int>()
    /**
     * Snapshot of (video, image) checkbox values, posted on every saveSelected call, even when it
     * then returns false.
     */
    val buttonStates = MutableLiveData<Pair<Boolean, Boolean>>()

    val saveDirLiveData: MutableLiveData<CloudFile> get() = saveDir.value

    var page: Page? = null
        private set
    private var jsonSource = ""
    /**
     * Stays 0 after setPage until markRequestStart runs; reportSniffTime receives it as the start
     * time.
     */
    private var requestStartTime = 0L

    val videoChecked = MutableLiveData(true)
    val imageChecked = MutableLiveData(false)
    /**
     * Selects which remote config key loadSaveTypeSettings reads.
     */
    private var autoSave = false
    private val saving = MutableLiveData(false)

    /**
     * Nothing saved and no errors shows no toast; all succeeded shows the sum; nothing saved shows
     * a single error message; a partial save shows the sum, the error count and a summary. Every
     * branch except the first reports the same event with the saved count.
     */
    private fun showSaveResult(totalCount: Int, errors: ArrayList<Int>) {
        when {
            totalCount == 0 && errors.isEmpty() -> return
            errors.isEmpty() -> {
                toastMessage.value = totalCount to
                    resourcesOf().getString(R.string.net_search_save_task_sum, totalCount)
                StatisticsReporter.reportEvent(
                    "network_search_save_task_number",
                    totalCount.toString()
                )
            }
            totalCount == 0 -> {
                toastMessage.value = totalCount to firstErrorMessage(errors)
                StatisticsReporter.reportEvent(
                    "network_search_save_task_number",
                    totalCount.toString()
                )
            }
            else -> {
                // Example: totalCount 3 and errors [36009, 36009] give the sum-with-number text
                // for (3, 2), a newline, then the file-too-large message from buildErrorSummary.
                toastMessage.value = totalCount to
                    resourcesOf().getString(
                        R.string.net_search_save_task_sum_with_number,
                        totalCount, errors.size
                    ) + "\n" + buildErrorSummary(errors)
                StatisticsReporter.reportEvent(
                    "network_search_save_task_number",
                    totalCount.toString()
                )
            }
        }
    }

    /**
     * LiveData that indicates whether the saving operation is in progress
     * @post true - saving operation is in progress
     * <br></br> false - saving operation is not in progress
     */
    val isSaving: MutableLiveData<Boolean>
        get() = saving

    /**
     * Set the current page and reset the result to the empty state
     *
     * @param page sniffed page
     */
    fun setPage(page: Page?) {
        this.page = page
        // Status 3 clears the previous page's items, and resetting the start time stops a stale
        // request start from being reported for the new page.
        results.postValue(ResultUiState(3))
        requestStartTime = 0
    }

    /**
     * Keep the sniffed json and show the json loading state
     *
     * @param jsonStr json string
     */
    fun loadJson(jsonStr: String) {
        this.jsonSource = jsonStr
        // Status 1 is the json loading state; jsonSource is later attached to every parse
        // statistic.
        results.postValue(ResultUiState(1))
        System.currentTimeMillis()
    }

    /**
     * Remember when the sniff request started
     */
    fun markRequestStart() {
        requestStartTime = System.currentTimeMillis()
    }

    /**
     * Restores the defaults: video checked, image unchecked, not saving, and no toast. Because
     * these are posted, values read right after the call may still be the old ones.
     */
    fun resetSaveState() {
        savedCount.postValue(0)
        saving.postValue(false)
        videoChecked.postValue(true)
        imageChecked.postValue(false)
        toastMessage.postValue(-1 to "")
    }

    /**
     * Save the sniffed resources
     *
     * @param activity BaseActivity
     * @return true if successfully triggered saving operation
     */
    @Suppress("CheckResult")
    fun saveSelected(activity: BaseActivity): Boolean {
        // A local copy allows smart casts inside the save callback and keeps the page fixed for
        // this save, even if setPage runs meanwhile.
        val page = page
        buttonStates.postValue((videoChecked.value ?: false) to (imageChecked.value ?: false))
        // Returns false when the current state carries no data.
        val state = results.value?.data ?: return false
        // For video results, take the first resolution of each selected item
        val resources = if (state.dataType == 1) {
            state.items.filter { it.selected }.map {
                // Format type 0 takes the first video resolution and any other value the first
                // audio one. An item with an empty list becomes a blank-url entry that the
                // trailing filter drops.
                val bestVideoResolution = if (it.selectedFormatType == 0) {
                    it.videoResolutions.firstOrNull()
                } else {
                    it.audioResolutions.firstOrNull()
                }
                when (bestVideoResolution) {
                    null -> ResourceItem(url = "")
                    else -> ResourceItem(
                        url = bestVideoResolution.url,
                        type = bestVideoResolution.ext,
                        size = bestVideoResolution.size,
                        title = it.name,
                    )
                }
            }.filter { it.url.isNotBlank() }
        } else state.items.filter { it.selected }.map { it.data ?: ResourceItem(url = it.icon, type = it.ext, title = it.name) }
        // In the non-video branch, an item without data falls back to its icon as the url. Returns
        // false before any task or toast when no resource is left.
        if (resources.isEmpty()) return false

        // Add a transfer task for each resource
        if (imageChecked.value == true) {
            // Each resource gets a new DownloadTaskManager built from the account's key and token,
            // and its task always targets the default folder, not saveDirLiveData.
            resources.forEach {
                DownloadTaskManager(Account.instance.getSecretKey(), Account.instance.accessToken)
                    .addTask(
                        TransferFileInfo(
                            url = it.url,
                            name = it.nameWithExt(),
                            size = it.size
                        ),
                        TransferTaskRequest(
                            TransferDataSource("/From\uff1aVideo Downloader"),
                            TransferSourceRange(url = it.url, size = it.size),
                            RejectAddTaskListener(),
                            0,
                        ),
                        null,
                        1
                    )
            }
            // 图片提示
            if (videoChecked.value != true) {
                savedCount.postValue(resources.size)
            }
        }

        // Save the resources to the chosen cloud folder
        if (videoChecked.value == true) {
            // The urls are joined into a JSON array string that serves as the query key for every
            // save statistic below.
            val array = JsonArray()
            resources.forEach {
                array.add(it.url)
            }
            val mQueryKey = array.toString()
            if (page != null) {
                VideoDownloadStatistics.reportDownloadSave(page.channelName, mQueryKey)
            }

            // The chosen folder is persisted before the save result is known, so the next lazy
            // init of saveDir starts from it.
            val uri = saveDirLiveData.value?.getFilePath() ?: "/From\uff1aVideo Downloader"
            ConfigManager3.getInstance().putString("net_search_save_path", uri)
            // The use case result pair (saved count, error codes) feeds showSaveResult. Page
            // statistics are reported only when a page is set, and the save event only for pages
            // flagged usJsDetect.
            SaveUseCase(activity, resources, uri, page?.url ?: "")
                .action()
                .observeOnce(action = {
                    if (it != null) {
                        showSaveResult(it.first, it.second)
                        if (page != null) {
                            VideoDownloadStatistics.reportDownloadAction(
                                page.channelName,
                                mQueryKey
                            )
                            if (page.usJsDetect) {
                                StatisticsReporter.reportSaveEvent(
                                    "video_downloader_save",
                                    page.channelName,
                                    it.first.toString(),
                                    it.second.toString(),
                                    mQueryKey
                                )
                            }
                        }
                    }
                })
        }
        // Returns true once saving has been started, before the asynchronous save result arrives.
        return true
    }

    /**
     * Must be set before loadSaveTypeSettings for the right config key to be read.
     */
    fun setAutoSave(autoSave: Boolean) {
        this.autoSave = autoSave
    }

    /**
     * Load image result
     *
     * @param page sniffed page
     * @param imagesResult sniff result
     * @param userAction whether to report the parse statistics
     */
    fun onImagesResult(page: Page, imagesResult: Result<SniffResult>, userAction: Boolean) {
        if (imagesResult !is Result.Success) {
            handleError(page, imagesResult)
            return
        }
        // A success with no image list returns without posting, so the previous state, such as
        // loading, stays on screen.
        val resources = imagesResult.data?.imageResources ?: return
        // Data type 2 marks an image result, matching the type passed to each item.
        results.postValue(ResultUiState(0, data = ResultDataUiState(2, resources.map {
            it.toResourceItemUiState(page, type = 2)
        })))
        if (userAction) {
            VideoDownloadStatistics.reportParseResult(page.channelName, jsonSource, "successful")
            VideoDownloadStatistics.reportSniffTime(
                page.channelName,
                requestStartTime,
                System.currentTimeMillis(),
                2
            )
        }
    }

    /**
     * Load video result
     *
     * @param page sniffed page
     * @param videoResult sniff result
     * @param userAction whether to report the parse statistics
     */
    fun onVideoResult(page: Page, videoResult: Result<SniffResult>, userAction: Boolean) {
        if (videoResult !is Result.Success) {
            handleError(page, videoResult)
            return
        }
        val resource = videoResult.data
        if (resource != null) {
            // A video result always becomes a single item with data type 1. A null payload posts
            // the empty state, yet the statistics below still report success.
            results.postValue(ResultUiState(0, data = ResultDataUiState(1, listOf(resource.toVideoItemUiState(getApplication<Application>().applicationContext, page)))))
        } else {
            results.postValue(ResultUiState(3))
        }
        if (userAction) {
            VideoDownloadStatistics.reportParseResult(page.channelName, jsonSource, "successful")
            VideoDownloadStatistics.reportSniffTime(
                page.channelName,
                requestStartTime,
                System.currentTimeMillis(),
                1
            )
        }
    }

    fun onResourcesDetected(page: Page, userAction: Boolean) {
        val resources = results.value?.data?.items
        // Each detected resource is matched to an existing item whose key equals its url and
        // passed as oldItem. The list is reversed, so the last detected resource is shown first.
        this.results.setValue(ResultUiState(0, data = ResultDataUiState(0, page.netResources.map {
            val oldItem = resources?.firstOrNull { item -> it.url == item.key }
            it.toResourceItemUiState(page, oldItem, 0)
        }.reversed())))
        if (userAction) {
            StatisticsReporter.reportEvent(
                "network_search_resource_detected",
                page.channelName
            )
        }
    }

    fun startSaving() {
        saving.postValue(true)
    }

    /**
     * Rename the sniffed resource
     *
     * @param item ui state
     * @param name new name
     */
    fun renameItem(item: NetResourceItemUiState, name: String) {
        // Both the underlying resource title and the UI name are changed in place; nothing is
        // posted to results, so observers are not notified.
        item.data?.changeTitle(name)
        item.name = name
    }

    fun toggleImageChecked() {
        imageChecked.postValue(imageChecked.value != true)
    }

    fun toggleVideoChecked() {
        videoChecked.postValue(videoChecked.value != true)
    }

    fun toggleItem(item: NetResourceItemUiState): Boolean {
        // The item is mutated in place and selectionEnabled is recomputed from the current
        // results.
        item.selected = !item.selected
        updateSelectionState()
        return true
    }

    private fun updateSelectionState() {
        // Only a status 0 state can enable selection; any other state, or no selected item, posts
        // false.
        val hasSelection =
            results.value?.takeIf { it.status == 0 }
                ?.data?.items?.any { it.selected } == true
        (selectionEnabled as? MutableLiveData)?.postValue(hasSelection)
    }

    /**
     * Check whether the source can be saved
     */
    fun canSave(): Boolean {
        // Saving needs at least one checked type, no save in progress, and at least one selected
        // item.
        return (videoChecked.value == true || imageChecked.value == true) &&
            saving.value != true &&
            selectionEnabled.value == true
    }

    fun loadSaveTypeSettings() {
        // Example: "1,2" gives [1, 2], so both boxes are checked. Any non-integer entry, including
        // the single empty entry from a blank string, fails the whole parse, and the empty
        // fallback unchecks both.
        val arr = runCatching {
            RemoteConfigHolder.ConfigStore.getString(
                if (autoSave) {
                    "web_video_default_save_type"
                } else {
                    "youtube_res_video_default_save_type"
                }
            ).split(",").map(String::toInt)
        }.getOrNull().orEmpty()
        videoChecked.postValue(arr.contains(1))
        imageChecked.postValue(arr.contains(2))
    }

    /**
     * Handle the error result
     *
     * @param page sniffed page
     * @param error Result object
     */
    fun handleError(page: Page, error: Result<*>) {
        // Network, server and unknown errors post status 2 with a message and drawable plus a
        // statistics label; any other Result only reports "others" and leaves results unchanged.
        when (error) {
            is Result.NetworkError -> {
                val text = getApplication<Application>().getString(R.string.share_resource_empty_content)
                results.postValue(ResultUiState(2, text, com.valnetec.drive.R.drawable.net_search_network_error))
                VideoDownloadStatistics.reportParseResult(page.channelName, jsonSource, "nointernet")
            }
            is Result.ServerError -> {
                // A missing error number becomes 0, which falls through to the unknown error text.
                val code = error.errorNumber ?: 0
                val msg = errorMessageForCode(code, getApplication<Application>())
                results.postValue(ResultUiState(2, msg, com.valnetec.drive.R.drawable.net_search_parse_error))
                VideoDownloadStatistics.reportParseResult(page.channelName, jsonSource, "failed")
            }
            is Result.UnknownError -> {
                val errorData = error.errorData
                // Prefers the message stored under the error data key and falls back to the
                // generic unknown error text.
                val msg: String = errorData?.getString("com.torsavio.ERROR") ?: getApplication<Application>().getString(R.string.unknown_error)
                results.postValue(ResultUiState(2, msg, com.valnetec.drive.R.drawable.net_search_parse_error))
                VideoDownloadStatistics.reportParseResult(page.channelName, jsonSource, "timeout")
            }
            else -> VideoDownloadStatistics.reportParseResult(page.channelName, jsonSource, "others")
        }
    }

    /**
     * Build the error message for the save errors: the shared error's message
     * if all errors are the same, otherwise the message for -2
     *
     * @param errors save errors
     * @return error message
     */
    private fun firstErrorMessage(errors: ArrayList<Int>): String {
        // Requires a non-empty list; showSaveResult calls it only when nothing was saved and
        // errors exist. Example: [36001, 36004] differ, so -2 is mapped and falls back to the
        // network error text.
        val firstError = errors[0]
        return if (errors.any { it != firstError }) {
            errorMessageRes(-2)
        } else {
            errorMessageRes(firstError)
        }
    }

    private fun errorMessageRes(error: Int): String {
        @StringRes
        val errorMsgRes = when (error) {
            36001 -> R.string.link_incorrect
            36004 -> R.string.save_failed_empty_download_address
            36009 -> R.string.net_search_save_error_file_too_large
            36012 -> R.string.net_search_save_error_video_clip
            36013 -> R.string.net_search_save_error_video_duration
            36031 -> R.string.net_search_save_error_ext
            36038 -> R.string.infobox_login_E_BUSY_too_much
            else -> R.string.network_error_message
        }
        return resourcesOf().getString(errorMsgRes)
    }

    /**
     * 31003 and every unlisted code share the unknown error text.
     */
    private fun errorMessageForCode(error: Int, context: Context): String = when (error) {
        31000 -> context.getString(R.string.server_error_bad_request)
        31001 -> context.getString(R.string.server_error_auth)
        31002 -> context.getString(R.string.server_error_too_large)
        31003 -> context.getString(R.string.unknown_error)
        31004 -> context.getString(R.string.server_error_forbidden)
        else -> context.getString(R.string.unknown_error)
    }

    // Specific message only when all errors are the same and not -2
    private fun buildErrorSummary(errors: ArrayList<Int>): String {
        // Also requires a non-empty list. Example: [36009, 36009] gives the file-too-large text,
        // while [-2, -2] or any mix gives the generic "more errors" text.
        val firstError = errors[0]
        val allSame = errors.all { it == firstError } && firstError != -2
        return if (allSame) errorMessageRes(firstError)
        else resourcesOf().getString(R.string.net_search_save_error_more)
    }

    /**
     * Read-only view of the flag that setAutoSave sets.
     */
    val isAutoSave: Boolean
        get() = autoSave
}
