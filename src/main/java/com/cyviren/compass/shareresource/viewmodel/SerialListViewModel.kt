/*
 * Loads the episode list of a shared series and opens a chosen episode in the detail video page.
 * requestSeriesList runs a use case, maps each response entry to a SeriesUiItemState on a
 * background dispatcher, then hands the list to the optional callback and to seriesList.
 * openSeriesItem picks the episode and start position, either from the intent's progress extra or
 * from the last watch record. It then passes them to loadAndOpenDetailVideo, which shows a loading
 * dialog, loads the player's native libraries and starts the detail activity. The ViewModel also
 * holds the upload directory, a loading flag, a page number and a lazily fetched capacity.
 */
package com.cyviren.compass.shareresource.viewmodel

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.os.Build

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl
import com.jaldevel.drive.kernel.android.ext.WeakReferenceProperty
import com.torsavio.united.core.os.livedata.observeOptionalOwner
import com.torsavio.united.core.os.livedata.subscribe
import com.torsavio.united.core.util.time.TimeUtils
import com.cyviren.compass.DynamicPlayerSoManager
import com.cyviren.compass.DynamicSoLoadListener
import com.cyviren.compass.R
import com.cyviren.compass.business.core.domain.job.server.response.CapacityResponse
import com.cyviren.compass.business.core.domain.usecase.GetCapacityUseCase
import com.cyviren.compass.embedded.player.viewmodel.VideoPlayerViewModel
import com.cyviren.compass.shareresource.domain.getShareResourceVideoUrl
import com.cyviren.compass.shareresource.domain.usecase.GetSerialListUseCase
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.ui.ShareResourceDetailVideoActivity
import com.cyviren.compass.shareresource.ui.state.SeriesUiItemState
import com.cyviren.compass.ui.widget.LoadingDialog
import com.cyviren.compass.usecase.UpdateUploadDirUseCase
import com.cyviren.compass.util.FileSizeFormatter
import com.cyviren.compass.viewmodel.BaseViewModel

import kotlinx.coroutines.launch

class SerialListViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Written only through postValue, because requestSeriesList fills it from the background
     * dispatcher.
     */
    private val seriesListState = MutableLiveData<List<SeriesUiItemState>>()
    val seriesList: LiveData<List<SeriesUiItemState>> = seriesListState

    /**
     * The public property below reads this during construction, so the lazy value is created as
     * soon as the ViewModel is built.
     */
    private val uploadCloudFileState by lazy { MutableLiveData<CloudFile>() }
    val uploadCloudFile: LiveData<CloudFile> = uploadCloudFileState

    /**
     * Starts as true; toggleLoading flips it.
     */
    val loadingState = MutableLiveData<Boolean>(true)

    /**
     * Starts at 0 and is not written anywhere in this class.
     */
    val pageNumber = MutableLiveData<Int>(0)

    /**
     * The capacity use case runs only on the first read of capacity, and that LiveData is then
     * reused for every later read.
     */
    private val capacityLazy = lazy { GetCapacityUseCase(getApplication()).action.invoke() }
    val capacity: LiveData<CapacityResponse> by capacityLazy

    /** The series list's getter form that the detail views call. */
    @JvmName("seriesListOf")
    fun getSeriesList(): LiveData<List<SeriesUiItemState>> = seriesList

    /**
     * Requests the episodes of a shared series; [tvCnt] is the episode count asked for. A direct
     * peek reads the same list.
     */
    fun requestSeriesList(
        shareId: Long,
        tvCnt: Int,
        uk: Long,
        path: String,
        isDirectPeek: Boolean = false,
        selectable: Boolean = true,
        callback: ((List<SeriesUiItemState>) -> Unit)? = null,
    ) {
        val application = getApplication<Application>()

        // If the use case yields null, nothing is subscribed, so neither the callback nor
        // seriesList ever receives a value.
        GetSerialListUseCase(
            application,
            shareId,
            tvCnt,
            uk,
            path
        ).action.invoke()?.subscribe { result ->
            viewModelScope.launch(TaskSchedulerImpl.backgroundDispatcher) {
                // If result, data or list is null, an empty list is still delivered. Null text
                // fields become empty strings, duration is multiplied by 1000 before formatting
                // (90 becomes 90000), and seriesNumber is one-based, so the third entry gets 3.
                val series = result?.data?.list?.asSequence()
                    ?.mapIndexed { index, response ->
                        SeriesUiItemState(
                            coverUrl = response.thumbUrl ?: "",
                            title = response.filename ?: "",
                            duration = TimeUtils.formatDuration(
                                response.duration * 1000,
                                true
                            ),
                            size = FileSizeFormatter.formatFileSize(response.size),
                            showCheck = selectable,
                            fsId = response.id,
                            path = response.path ?: "",
                            dLink = response.dlink ?: "",
                            md5 = response.md5 ?: "",
                            seriesNumber = index + 1
                        )
                    }?.toList().orEmpty()

                // The callback runs on the background dispatcher, not the main thread, and before
                // the post reaches observers.
                callback?.invoke(series)
                seriesListState.postValue(series)
            }
        }
    }

    fun setUploadDir(file: CloudFile?) {
        UpdateUploadDirUseCase(file).action.invoke()
            .subscribe {
                // A null result from the use case falls back to a CloudFile for the root path "/".
                val newFile = it ?: CloudFile("/")
                // This uses value, not postValue, so the subscribe callback has to arrive on the
                // main thread, as LiveData requires for setValue.
                uploadCloudFileState.value = newFile
            }
    }

    fun toggleLoading() {
        // A null value counts as not loading. Because value changes only when the main thread
        // handles the post, a second call made before then reads the same old value.
        val currentLoading = loadingState.value ?: false
        loadingState.postValue(!currentLoading)
    }

    fun openSeriesItem(
        activity: Activity?,
        dataItem: ShareResourceDataItem,
        seriesList: List<SeriesUiItemState>,
        series: SeriesUiItemState,
        index: Int,
        item: ShareResourceDataItem?,
        detailViewModel: ShareResourceDetailViewModel?,
        viewLifecycleOwner: LifecycleOwner,
        playerViewModel: VideoPlayerViewModel?
    ) {
        // Builds the URL of the tapped episode, which is used whenever no watch record picks
        // another one.
        val seriesPath = getShareResourceVideoUrl(
            serverPath = series.path,
            uk = dataItem.shareInfo.uk,
            shareId = dataItem.shareInfo.shareId,
            fsId = series.fsId
        )

        // A missing extra or a null activity both give 0.
        val progress = activity?.intent?.getLongExtra(
            "KEY_PROGRESS", 0L
        ) ?: 0L
        // A nonzero progress opens the tapped episode at once. A null activity also takes this
        // branch, but loadAndOpenDetailVideo then does nothing.
        if (activity == null || progress != 0L) {
            loadAndOpenDetailVideo(
                activity = activity,
                videoUrl = seriesPath,
                dataItem = dataItem,
                currentIndex = index,
                item = series,
                playProgress = progress
            )

        } else {
            // No progress was passed in, so resume from the last watch record if there is one
            val episodeId = item?.resourceInfo?.id ?: 0L
            val lastHistory = detailViewModel?.getWatchHistory(episodeId)
            // Without a detail view model or a history LiveData, no page is opened at all.
            if (lastHistory != null && detailViewModel != null) {
                // Only the first value is taken; the observer is then removed, so later history
                // changes do not open the video again.
                lastHistory.observeOptionalOwner(viewLifecycleOwner) {
                    // Only the last record counts. An empty list, or a last record of 0, opens the
                    // tapped episode instead.
                    if (!it.isNullOrEmpty() && it.last().progressAndSeriesItemPos != 0L) {
                        val finalProgress = it.last().progressAndSeriesItemPos
                        // The detail view model splits the stored combined value into a seek
                        // position and an episode index.
                        val lastSeekProgress = detailViewModel.getPlayProgress(finalProgress)
                        var newIndex = detailViewModel.getEpisodeIndex(finalProgress)
                        var newVideoPath: String
                        val newSeries: SeriesUiItemState
                        // An out-of-range index, for example 12 in a 10-episode list, falls back
                        // to the tapped episode but keeps the recorded seek position.
                        if (newIndex in seriesList.indices) {
                            val path = seriesList[newIndex].path
                            newVideoPath = getShareResourceVideoUrl(
                                serverPath = path,
                                uk = dataItem.shareInfo.uk,
                                shareId = dataItem.shareInfo.shareId,
                                fsId = seriesList[newIndex].fsId
                            )
                            newSeries = seriesList[newIndex]
                        } else {
                            newIndex = index
                            newVideoPath = seriesPath
                            newSeries = series
                        }

                        loadAndOpenDetailVideo(
                            activity = activity,
                            videoUrl = newVideoPath,
                            dataItem = dataItem,
                            currentIndex = newIndex,
                            item = newSeries,
                            playProgress = lastSeekProgress
                        )
                        // This runs right after the open is requested, without waiting for the
                        // native libraries to load.
                        playerViewModel?.setSeekProgress(25)
                    } else {
                        // Here progress is always 0, because the outer branch was entered only
                        // with a zero progress.
                        loadAndOpenDetailVideo(
                            activity = activity,
                            videoUrl = seriesPath,
                            dataItem = dataItem,
                            currentIndex = index,
                            item = series,
                            playProgress = progress
                        )
                    }
                }
            }
        }

    }

    /**
     * Does nothing when activity is null. Otherwise the detail page opens only after the native
     * libraries report that they are loaded.
     */
    private fun loadAndOpenDetailVideo(
        activity: Activity?,
        videoUrl: String,
        dataItem: ShareResourceDataItem,
        currentIndex: Int,
        item: SeriesUiItemState,
        playProgress: Long
    ) {
        if (activity != null) {
            // The delegate yields a nullable Dialog, so every later use goes through a safe call.
            val weakDialog by WeakReferenceProperty<Dialog?> {
                LoadingDialog.build(activity, activity.getString(R.string.dynamic_so_loading))
            }
            weakDialog?.setCancelable(false)
            weakDialog?.show()
            // The player's native libraries are loaded on demand before opening the detail page
            val sdkManager = DynamicPlayerSoManager.Companion.getInstance(activity)
            // Each listener path dismisses the dialog first. On error no page is opened.
            sdkManager.loadSo("javaClass", object : DynamicSoLoadListener {
                override fun onLoaded() {
                    weakDialog?.dismiss()
                    val intent = ShareResourceDetailVideoActivity.createIntent(
                        activity = activity,
                        videoUrl = videoUrl,
                        info = dataItem,
                        shareFrom = 2,
                        currentIndex = currentIndex,
                        videoTitle = item.title,
                        pickCode = item.md5,
                        fsId = item.fsId,
                        playProgress = playProgress,
                        openCollect = false,
                    )
                    // On API 28 and lower the activity is started without a result. On newer
                    // versions it is started with request code 1, so the result comes back to the
                    // calling activity.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                        activity.startActivity(intent)
                    } else {
                        activity.startActivityForResult(intent, 1)
                    }
                }

                override fun onError(error: Throwable) {
                    weakDialog?.dismiss()
                }
            })
        }
    }
}
