/*
 * Tracks a "smooth play" flow for one loaded web page. Each page load resets state and starts a
 * server lookup by the page URL. Each sniff result proposes a local resource and starts a server
 * lookup by title and duration. Candidates from sniffing (flag 1), URL match (flag 2) and feature
 * match (flag 4) are merged as bit flags into smoothResultLiveData, whose status drives the play
 * button: 0 or 1 still accepts candidates, 2 is set when a save starts, 3 means playable and 4
 * means failed. Async results are dropped when currentPage has changed, so onPageLoaded must be
 * called before that page's sniff results arrive.
 */
package com.cyviren.compass.network.search.ui.viewmodel

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao
import com.jaldevel.drive.cloudfile.utils.FileType
import com.jaldevel.drive.common.database.CursorLiveData
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.sniffer.model.Page
import com.jaldevel.drive.sniffer.model.ResourceItem
import com.jaldevel.drive.sniffer.model.SniffResult
import com.google.gson.Gson
import com.torsavio.kotlin.extension.toList
import com.torsavio.united.core.os.livedata.observeValue
import com.torsavio.united.core.os.livedata.observeWithOwner
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.account.Account
import com.cyviren.compass.network.search.domain.usecase.GetResMatchByFeatureUseCase
import com.cyviren.compass.network.search.domain.usecase.GetResMatchByUrlUseCase
import com.cyviren.compass.network.search.domain.usecase.SaveUseCase
import com.cyviren.compass.network.search.sniffer.OfflineTaskFinder
import com.cyviren.compass.network.search.ui.result.ServerRequestUiState
import com.cyviren.compass.network.search.ui.result.SmoothPlayInfo
import com.cyviren.compass.network.search.ui.result.SmoothResultUiState
import com.cyviren.compass.network.search.ui.result.SniffRecord
import com.cyviren.compass.statistics.EventTraceReporter
import com.cyviren.compass.util.DeviceUtil
import com.cyviren.compass.viewmodel.BaseViewModel
import cloudfile.sort.CloudFileSortHelper
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext
import rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource.LibBusinessShareResourceContext
import rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource.ShareResourceDataItem
import java.net.URLEncoder

class SmoothPlayViewModel(application: Application) : BaseViewModel(application) {
    private var currentPage: Page? = null
    private var lastSniffRecord: SniffRecord? = null
    /**
     * Set when the button is clicked in status 1; the timing reports subtract it from the current
     * time.
     */
    private var playStartTime = 0L
    private var currentFileTask: SmoothPlayInfo? = null
    private var currentCloudFile: CloudFile? = null
    /**
     * 1 after an offline download is found and 2 after a server resource is saved;
     * getSmoothPlayType maps it to a report type and startSmoothPlayShow picks the player from it.
     */
    private var playType = 0
    /**
     * Cleared in onPageLoaded so each of these events is reported at most once per page.
     */
    private var playNowReported = false
    private var retryReported = false
    private var smoothPlaying: Boolean = false
    /**
     * When set, playback looks this file up by name inside the saved directory instead of playing
     * the saved item itself.
     */
    private var episodeFile: CloudFile? = null

    @JvmField
    val smoothResultLiveData = MutableLiveData<SmoothResultUiState>()
    @JvmField
    val searchStateLiveData = MutableLiveData<ServerRequestUiState>()
    /**
     * Reads the stored save path once, on first access; a blank value falls back to the same
     * default directory that getSmoothSaveDir uses.
     */
    val saveSmoothDirLiveData by lazy {
        MutableLiveData<CloudFile>().apply {
            val path = ConfigManager3.getInstance().getString("key_smooth_play_save_path")
            value = if (path.isBlank()) {
                CloudFile("/From\uff1aSmooth Playback")
            } else {
                CloudFile(path)
            }
        }
    }

    var referrer: String = "normal"

    /**
     * A page whose host matches one of these by suffix makes isSmoothPlayable return false.
     */
    private val whiteUrlList by lazy { DeviceUtil.whiteUrlList.asList() }

    private val smoothPlaySwitch by lazy { DeviceUtil.isSmoothPlayEnabled() }

    /**
     * Starts a directory listing of file and waits for its result. It then queries by the
     * episode's name, keeps rows whose path contains the directory's fileName, and plays the last
     * row whose name matches exactly.
     */
    private fun playEpisodeFile(lifecycleOwner: BaseActivity, file: CloudFile, episodeFile: CloudFile) {
        CloudFileTaskLauncher.startGetDirectoryFileList(
            lifecycleOwner,
            object : ResultReceiver(Handler()) {
                override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                    super.onReceiveResult(resultCode, resultData)
                    val cursor = CloudFileDao(Account.getSecretKey())
                        .queryByName(episodeFile.fileName.orEmpty(), false, -1)
                    val fileList = CursorLiveData(
                        { it.toList { CloudFile.FACTORY.createFormCursor(it) }?.toList() ?: emptyList() },
                        query = { cursor }
                    )
                    fileList.observeWithOwner(lifecycleOwner) {
                        val filList = it?.filter { i -> i.path?.contains(file.fileName) == true }
                        val playFile = filList?.findLast { f -> f.fileName == episodeFile.fileName}
                        playFile?.let(::playCloudFile)
                    }
                }
            },
            file.filePath,
            true
        )
    }

    /**
     * Passes the file together with a category URI, projection, sort order and a selection that
     * keeps only video suffixes in the server_path column.
     */
    private fun playCloudFile(file: CloudFile) {
        val sb = StringBuilder()
        sb.append(FileType.getFileSelection("server_path", FileType.VIDEO_SUFFIX))
        DriveContext.playMediaFile(
            0, CloudFileContract.FilesContract.getCategoryFilesUri(
                1,
                Account.getSecretKey()
            ), CloudFileContract.Query.PROJECTION,
            sb.toString(),
            null, CloudFileSortHelper().getSortOrder(), file, file.filePath
        )
    }

    private fun reportPlayButtonClick(action: String) {
        EventTraceReporter.clickEventTrace(action, referrer = referrer) {
            to("origin_url", encodeOriginUrl())
            to("resource_url", getEncodedResourceUrl())
        }
    }

    /**
     * Does nothing when shareInfo is missing. Success sets status 3 and playType 2 and records the
     * saved item. Failure clears currentCloudFile and sets status 4.
     */
    private fun saveServerData(activity: FragmentActivity, data: ShareResourceDataItem?) {
        if (data?.shareInfo == null) return
        try {
            activity.intent.putExtra(activity.toString(), true)

            LibBusinessShareResourceContext.saveShareResource(
                activity, getSmoothSaveDir(), data, true
            ) { success, response ->
                if (success) {
                    updateResultState(status = 3)
                    // For example, save dir "/Videos" and file name "a.mp4" give "/Videos/a.mp4".
                    val filePath = getSmoothSaveDir().path + "/" + data.shareInfo.fileName
                    playType = 2
                    currentFileTask = SmoothPlayInfo(
                        data.shareInfo.fileName,
                        filePath,
                        data.shareInfo.fileSize
                    )
                    currentCloudFile = response?.first()
                } else {
                    currentCloudFile = null
                    updateResultState(status = 4)
                }
            }

        } catch (e: Exception) {

        }
    }

    /**
     * Only a result whose first value is 0 changes state here, to status 4. Other results leave
     * status 2, which checkOfflineDownload later inspects.
     */
    private fun saveSniffingSmoothData(lifecycleOwner: BaseActivity, data: ResourceItem?) {
        if (data == null) return
        val path = getSmoothSaveDir().path
        val source = listOf(data)
        val pageUrl = currentPage?.url.orEmpty()
        SaveUseCase(lifecycleOwner, source, path, pageUrl).action.invoke().observeValue {
            if (it == null) return@observeValue
            if (it.first == 0) {
                updateResultState(status = 4)
            }
        }
    }

    /**
     * Reports the attempt, then offers the matched server resource as flag 4. It is only offered
     * while playback is still pending.
     */
    private fun startServerFeatureMatch(title: String, duration: Long, url: String?) {
        EventTraceReporter.clickEventTrace("smooth_playback_server_name_match") {
            to("origin_url", encodeOriginUrl(url))
        }
        val liveData = GetResMatchByFeatureUseCase(title, duration).action.invoke()
        liveData.observeValue { result ->
            if (url != currentPage?.url) return@observeValue
            val data = result?.data?.detail ?: return@observeValue
            EventTraceReporter.clickEventTrace("smooth_playback_server_name_match_successful") {
                to("origin_url", encodeOriginUrl(url))
            }
            if (isPlaybackPending()) {
                updateResultState(
                    status = 1,
                    dataSource = 4,
                    serverFeatureData = data
                )
            }
        }
    }

    /**
     * Marks the URL request as 1 while it runs. It becomes 2 once any response arrives for the
     * current page, even one without data.
     */
    private fun startServerUrlFind(pageUrl: String?) {
        if (pageUrl.isNullOrEmpty()) return
        EventTraceReporter.clickEventTrace("smooth_playback_server_url_match") {
            to("origin_url", encodeOriginUrl(pageUrl))
        }
        updateSearchState(urlRequest = 1)
        val liveData = GetResMatchByUrlUseCase(pageUrl).action.invoke()
        liveData.observeValue { result ->
            if (pageUrl != currentPage?.url) return@observeValue
            updateSearchState(urlRequest = 2)
            val data = result?.data?.detail ?: return@observeValue
            EventTraceReporter.clickEventTrace("smooth_playback_server_url_match_successful") {
                to("origin_url", encodeOriginUrl(pageUrl))
            }
            if (isPlaybackPending()) {
                updateResultState(
                    status = 1,
                    dataSource = 2,
                    serverUrlData = data
                )
            }
        }
    }

    /**
     * Needs a recorded file name and a nonzero playType. Type 1 opens the offline player with the
     * task's server URL and size. Types 2 and 4 play the saved cloud file, or the episode inside
     * it when one is set.
     */
    private fun startSmoothPlayShow(context: BaseActivity) {
        currentFileTask?.fileName ?: return
        if (playType == 0) return
        when (playType) {
            1 -> {
                currentFileTask?.let { task ->
                    DriveContext.openOffLineVideoPlay(
                        context, task.serverUrl, task.fileSize, 0
                    )
                }
            }

            2, 4 -> {
                currentCloudFile?.let { file ->
                    episodeFile?.let { video ->
                        playEpisodeFile(context, file, video)
                    } ?: playCloudFile(file)
                }
            }
        }
        // Without a report type nothing is reported; otherwise the play-now event is sent once per
        // page.
        val playTypeName = getSmoothPlayType() ?: return
        if (!playNowReported) {
            playNowReported = true
            EventTraceReporter.clickEventTrace("smooth_playback_playnow_bt_click", referrer = referrer) {
                to("origin_url", encodeOriginUrl())
                to("resource_url", getEncodedResourceUrl())
                to("type", playTypeName)
            }
        }
    }

    /**
     * Reuses the merged dataSource flags of the current state. Setting status 2 before dispatching
     * makes the button show progress while the save runs.
     */
    private fun retryPlay(lifecycleOwner: BaseActivity) {
        val originDataSource = smoothResultLiveData.value?.dataSource ?: return
        updateResultState(status = 2)
        dispatchResultState(lifecycleOwner, originDataSource)
    }

    /**
     * A null argument keeps the previous value, and 0 is used when there is none. The value is
     * read directly, so a postValue that is still pending is not seen.
     */
    private fun updateSearchState(urlRequest: Int? = null, featureRequest: Int? = null) {
        val value = searchStateLiveData.value
        searchStateLiveData.postValue(
            ServerRequestUiState(
                urlRequest = urlRequest ?: value?.urlRequest ?: 0,
                featureRequest = featureRequest ?: value?.featureRequest ?: 0
            )
        )
    }

    /**
     * Null arguments keep existing fields. For example, an existing dataSource of 1 plus a new
     * dataSource of 4 gives 1 or 4 = 5. With no state yet, the given values fill a default state.
     */
    fun updateResultState(
        status: Int? = null, dataSource: Int? = null,
        sniffingData: ResourceItem? = null,
        serverUrlData: ShareResourceDataItem? = null,
        serverFeatureData: ShareResourceDataItem? = null
    ) {
        val value = smoothResultLiveData.value
        // An existing state keeps its data sources and adds the new one as a flag
        val newState = value?.run {
            SmoothResultUiState(
                status = status ?: this.status,
                dataSource = if (dataSource == null) {
                    this.dataSource
                } else {
                    this.dataSource or dataSource
                },
                sniffingData = sniffingData ?: this.sniffingData,
                serverUrlData = serverUrlData ?: this.serverUrlData,
                serverFeatureData = serverFeatureData ?: this.serverFeatureData
            )
        } ?: SmoothResultUiState().apply {
            this.status = status ?: this.status
            this.dataSource = dataSource ?: this.dataSource
            this.sniffingData = sniffingData ?: this.sniffingData
            this.serverUrlData = serverUrlData ?: this.serverUrlData
            this.serverFeatureData = serverFeatureData ?: this.serverFeatureData
        }
        smoothResultLiveData.postValue(newState)
    }

    /**
     * A null status, meaning no state has been set yet, counts as not pending.
     */
    private fun isPlaybackPending(): Boolean {
        return getPlayState() == 0 || getPlayState() == 1
    }

    /**
     * Stores the current save directory, then saves exactly one source in priority order: URL
     * match, then feature match, then sniffing. For example, dataSource 5 (sniff plus feature)
     * saves the feature-match data.
     */
    private fun dispatchResultState(lifecycleOwner: BaseActivity, dataSource: Int) {
        ConfigManager3.getInstance().putString("key_smooth_play_save_path", getSmoothSaveDir().path)

        val value = smoothResultLiveData.value
        when {
            dataSource.and(2) != 0 -> {
                saveServerData(lifecycleOwner, value?.serverUrlData)
            }

            dataSource.and(4) != 0 -> {
                saveServerData(lifecycleOwner, value?.serverFeatureData)
            }

            dataSource.and(1) != 0 -> {
                saveSniffingSmoothData(lifecycleOwner, value?.sniffingData)
            }
        }

    }

    /**
     * Considers only items whose title equals the given title exactly, and returns null if none
     * match. For example, with the current pick at duration 100 and height 720, a later item at
     * duration 90 and height 1080 replaces it, because 720 is not at least 1080.
     */
    private fun findMatchingResource(
        title: String?,
        resourceList: List<ResourceItem>?
    ): ResourceItem? {
        if (title.isNullOrEmpty() || resourceList.isNullOrEmpty()) return null

        // Takes a later match whenever it is longer or taller than the current pick
        var matched: ResourceItem? = null
        for (item in resourceList.filter { it.title == title }) {
            val current = matched
            if (current != null && current.duration >= item.duration && current.height >= item.height) {
                continue
            }
            matched = item
        }
        return matched
    }


    fun isSmoothPlaying() = smoothPlaying

    /**
     * Acts only in status 2 with a sniffed URL. The callback stores the found file info, leaves
     * state unchanged on success, sets playType 1 and status 3 when useCloudCheck is true, and
     * sets status 4 otherwise.
     */
    fun checkOfflineDownload(context: Context) {
        if (getPlayState() != 2) return
        val url = smoothResultLiveData.value?.sniffingData?.url
        if (url.isNullOrEmpty()) return
        OfflineTaskFinder.findCompletedDownload(
            context,
            url,
            callBack = { success: Boolean, useCloudCheck: Boolean, playedFile: SmoothPlayInfo? ->
                currentFileTask = playedFile
                if (success) return@findCompletedDownload
                if (useCloudCheck) {
                    playType = 1
                    updateResultState(status = 3)
                } else {
                    updateResultState(status = 4)
                }
            },
        )
    }

    /**
     * reportLoadingKill runs after currentPage is replaced but before the status is reset, so it
     * sees the previous status with the new page's URL.
     */
    fun onPageLoaded(page: Page?) {
        currentPage = page
        reportLoadingKill()
        smoothPlaying = false
        searchStateLiveData.postValue(ServerRequestUiState())
        setSmoothResultState(SmoothResultUiState(0))
        startServerUrlFind(page?.url)
        playNowReported = false
        retryReported = false
        episodeFile = null
    }

    /**
     * Reports the time spent only while status is 2. It reports at most once per URL, tracked by
     * lastReportedUrl.
     */
    fun reportLoadingKill() {
        if (getPlayState() != 2) return
        val url = currentPage?.url ?: return
        if (lastReportedUrl == url) return
        lastReportedUrl = url
        EventTraceReporter.clickEventTrace("smooth_playback_kill_time_spend", referrer = referrer) {
            to("origin_url", encodeOriginUrl())
            to("resource_url", getEncodedResourceUrl())
            to("time", System.currentTimeMillis() - playStartTime)
            getSmoothPlayType()?.let { to("type", it) }
        }
    }

    private var lastReportedUrl: String = ""

    /**
     * Reports elapsed time since the play click; it is skipped when no report type is known.
     */
    fun reportSmoothPlayNowSuccess() {
        val playType = getSmoothPlayType() ?: return
        EventTraceReporter.clickEventTrace("smooth_playback_time_spend", referrer = referrer) {
            to("origin_url", encodeOriginUrl())
            to("resource_url", getEncodedResourceUrl())
            to("time", System.currentTimeMillis() - playStartTime)
            to("type", playType)
        }
    }

    fun setEpisodeFile(episodeFile: CloudFile?) {
        this.episodeFile = episodeFile
    }

    fun setSmoothPlaying(smoothPlaying: Boolean) {
        this.smoothPlaying = smoothPlaying
    }

    fun setSmoothResultState(data: SmoothResultUiState) {
        smoothResultLiveData.postValue(data)
    }

    fun updateSmoothResult(data: SmoothResultUiState) = setSmoothResultState(data)

    /**
     * Hosts match by suffix in either direction. For example, page host "m.example.com" and listed
     * host "example.com" match, because the page host ends with the listed one. The device switch
     * must also be on.
     */
    fun isSmoothPlayable(): Boolean {
        val pageHost = currentPage?.host
        if (pageHost.isNullOrEmpty()) return false
        val excludeContains = whiteUrlList.firstOrNull { whiteHost ->
            !whiteHost.isNullOrEmpty() && (whiteHost.endsWith(pageHost) || pageHost.endsWith(whiteHost))
        }
        return excludeContains.isNullOrEmpty() && smoothPlaySwitch
    }

    /**
     * Status 1 starts a save, status 2 opens the transfer list, status 3 plays, and status 4
     * retries the save; the retry is reported once per page.
     */
    fun onPlayButtonClick(context: BaseActivity) {
        when (getPlayState()) {
            1 -> {
                playStartTime = System.currentTimeMillis()
                retryPlay(context)
                reportPlayButtonClick("smooth_playback_play_bt_click")
            }

            2 -> {
                DriveContext.openTransferListTabActivity(context, 2)
                reportPlayButtonClick("smooth_playback_progress_bt_click")
            }

            3 -> {
                startSmoothPlayShow(context)
            }

            4 -> {
                retryPlay(context)
                if (!retryReported) {
                    retryReported = true
                    reportPlayButtonClick("smooth_playback_retry_bt_click")
                }
            }
        }
    }

    /**
     * Fills in a missing duration, drops repeats, offers the best-matching sniffed resource as
     * flag 1 while pending, and then starts the feature match.
     */
    fun onSniffResult(
        page: Page,
        data: SniffResult?
    ) {
        if (data == null) return
        val resourceList = data.resources
        if (resourceList.isNullOrEmpty()) return

        val pageUrl = page.url
        val title: String? = data.title
        var duration: Long = data.duration
        if (duration <= 0) {
            // For example, a duration of 0 with the first same-title resource at 120 gives 120.
            val matchingResourceNoFilter = resourceList.firstOrNull { it.title == title }
            duration = matchingResourceNoFilter?.duration ?: 0
        }

        // Ignore the same sniff result repeated within three seconds
        val now = System.currentTimeMillis()
        // With no previous record, the time difference is measured from 0, so the check does not
        // skip.
        if (
            now - (lastSniffRecord?.snifferTime ?: 0) < 3_000 &&
            lastSniffRecord?.fileName == title &&
            lastSniffRecord?.duration == duration
        ) {
            return
        }
        lastSniffRecord = SniffRecord(System.currentTimeMillis(), title.orEmpty(), duration)

        findMatchingResource(title, data.resources)?.let {
            if (isPlaybackPending()) {
                updateResultState(status = 1, dataSource = 1, sniffingData = it)
            }
        }

        // The status is read directly, so the update posted just above may not be visible yet.
        if (isPlaybackPending() && duration > 0 && !title.isNullOrEmpty()) {
            startServerFeatureMatch(title, duration, pageUrl)
        }
    }

    fun getEncodedOriginUrl() = encodeOriginUrl()

    /**
     * Gives the encoded sniffed resource URL, or an encoded empty string when there is none.
     */
    fun getEncodedResourceUrl(): String {
        return URLEncoder.encode(smoothResultLiveData.value?.sniffingData?.url.orEmpty())
    }

    fun getPlayStartTime() = playStartTime

    fun getCurrentPage() = currentPage

    fun getPlayState() = smoothResultLiveData.value?.status

    /**
     * An explicit url takes precedence over the current page's URL.
     */
    fun encodeOriginUrl(url: String? = null): String {
        return URLEncoder.encode(url ?: currentPage?.url.orEmpty())
    }

    /**
     * A referrer of "bing" always gives 4. Otherwise playType 1, 4 and 2 map to 3, 2 and 1, and
     * any other value gives null, which suppresses the reports that need a type.
     */
    fun getSmoothPlayType(): Int? {
        return when {
            referrer == "bing" -> {
                4
            }

            playType == 1 -> {
                3
            }

            playType == 4 -> {
                2
            }

            playType == 2 -> {
                1
            }

            else -> null
        }
    }

    fun getSearchStateLiveData() = searchStateLiveData

    /**
     * Returns null for empty input and for JSON that Gson fails to parse.
     */
    fun parseShareResourceData(dataJson: String?): ShareResourceDataItem? {
        if (dataJson.isNullOrEmpty()) return null
        return kotlin.runCatching {
            Gson().fromJson(dataJson, ShareResourceDataItem::class.java)
        }.getOrNull()
    }

    fun getSmoothResultLiveData(): MutableLiveData<SmoothResultUiState> {
        return smoothResultLiveData
    }

    fun getSmoothSaveDir() = saveSmoothDirLiveData.value ?: CloudFile("/From\uff1aSmooth Playback")
}
