/*
 * Sorts a pasted URL into a kind and publishes the outcome through read-only LiveData streams the
 * UI observes. URLs that UrlChecker accepts as links or as magnet links are passed back as they
 * are. HTTP URLs of video sites are probed off the main thread for a video resource. Magnet URLs
 * can also be sent to OfflineDownloadApi for their file list. The inner result receiver then posts
 * either that list paired with its source URL or a string resource id for an error.
 * openMagnetFileList turns such a list into a launch of the magnet file list screen.
 */
package com.jaldevel.drive.offlinedownload.ui.viewmodel

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.jaldevel.drive.R
import com.jaldevel.drive.readOnly
import com.jaldevel.drive.common.scheduler.TaskScheduler
import com.jaldevel.drive.viewmodel.ViewModelHolder
import com.jaldevel.drive.network.search.util.UrlChecker
import com.jaldevel.drive.offlinedownload.service.OfflineDownloadApi
import com.jaldevel.drive.offlinedownload.io.model.MagnetFileInfo
import com.jaldevel.drive.offlinedownload.io.model.QueryMagnetInfoResponse
import com.jaldevel.drive.offlinedownload.ui.MagnetFileListActivity
import com.jaldevel.drive.sniffer.domain.job.server.ResourceProbe
import com.jaldevel.drive.sniffer.http.ContentTypes
import com.jaldevel.drive.sniffer.model.ResourceItem
import com.jaldevel.drive.sniffer.util.extractFileName
import com.jaldevel.drive.sniffer.util.stripExtension
import com.jaldevel.drive.kernel.android.util.file.FileNameUtils
import com.jaldevel.drive.kernel.util.CollectionUtils
import com.jaldevel.drive.error.ErrorCodes
import com.jaldevel.drive.base.service.ServiceErrorUtils
import com.jaldevel.drive.util.WeakRefResultReceiver
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d

import java.io.File

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Tag("LinkVerifyViewModel")
class LinkVerifyViewModel(application: Application) : ViewModelHolder(application) {

    private val _videoItem = MutableLiveData<ResourceItem>()
    val videoItemData: LiveData<ResourceItem> = _videoItem.readOnly()

    private val _linkUrl = MutableLiveData<String>()
    val linkUrlData: LiveData<String> = _linkUrl.readOnly()

    private val _magnetFiles = MutableLiveData<Pair<String, ArrayList<MagnetFileInfo>>>()
    val magnetFilesData: LiveData<Pair<String, ArrayList<MagnetFileInfo>>> = _magnetFiles.readOnly()

    private val _magnetUrl = MutableLiveData<String>()
    val magnetUrlData: LiveData<String> = _magnetUrl.readOnly()

    private val _errorRes = MutableLiveData<Int>()
    val errorResData: LiveData<Int> = _errorRes.readOnly()

    /**
     * Probes the URL on the TaskScheduler dispatcher and builds a ResourceItem from the response.
     * Back in the launching coroutine it posts the item only if checkIsVideo accepts it and null
     * otherwise, so observers also receive null when the probe fails.
     */
    fun resolveVideoUrlInfo(url: String) {
        viewModelScope.launch {
            val item = withContext(TaskScheduler.instance.dispatcher()) {
                // A null probe result ends the block early with null instead of building an item.
                val authority = ResourceProbe.probe(url) ?: return@withContext null
                val contentTypes = ContentTypes.normalize(authority.contentType)
                ResourceItem(
                    authority.url,
                    contentTypes,
                    authority.contentLength,
                    0,
                    // fall back to a generic title when no usable name can be taken from the url
                    authority.url.extractFileName()?.stripExtension()?.takeIf { it.isNotBlank() } ?: "video",
                    0,
                    0,
                    authority.contentType,
                    authority.url,
                    0.0,
                    false
                )
            }
            _videoItem.postValue(item?.takeIf {
                it.checkIsVideo()
            })
        }
    }

    /**
     * The checks run in order and the first match wins, so a URL that isLinkUrl accepts never
     * reaches the video or magnet branches. When no branch matches it returns false and updates no
     * LiveData.
     */
    fun dispatchUrl(url: String): Boolean {
        return when {
            UrlChecker.isLinkUrl(url) -> {
                // .value is set synchronously, so dispatchUrl has to be called on the main thread.
                _linkUrl.value = url
                true
            }

            UrlChecker.isHttpUrl(url) && UrlChecker.isVideoSite(url) -> {
                resolveVideoUrlInfo(url)
                true
            }

            UrlChecker.isMagnetUrl(url) -> {
                _magnetUrl.value = url
                true
            }
            else -> false
        }
    }

    /**
     * Only magnet URLs are sent to OfflineDownloadApi. The receiver gets a main-looper Handler, so
     * its onResult, which sets LiveData values directly, runs on the main thread. Any other URL
     * publishes the message resource for error code 0.
     */
    fun queryMagnetFileInfo(context: Context, url: String) {
        when {
            UrlChecker.isMagnetUrl(url) -> {
                OfflineDownloadApi.queryMagnetInfo(
                    context,
                    url,
                    this.QueryMagnetFileInfoReceiver(Handler(Looper.getMainLooper()), this, url)
                )
            }

            else -> _errorRes.value = ErrorCodes.toMessageRes(0)
        }
    }

    fun openMagnetFileList(
        context: Context, sourceUrl: String,
        fileInfoList: ArrayList<MagnetFileInfo>,
        selectPath: String
    ) {
        // Does nothing for an empty source URL, for an empty list, or when the first entry yields
        // no file name. If getFileName returns "a" for the first entry, selectPath "/Movies" gives
        // "/Movies/a" where the separator is '/'; an empty selectPath uses a fixed remote-upload
        // folder instead.
        if (sourceUrl.isNotEmpty() && !CollectionUtils.isEmpty(fileInfoList)) {
            val fileName = FileNameUtils.getFileName(fileInfoList[0].fileName)
            if (TextUtils.isEmpty(fileName)) {
                return
            }
            val path = if (selectPath.isEmpty()) "/From：Remote Upload"
            else selectPath + File.separator + fileName
            MagnetFileListActivity.startActivity(
                context, fileName, path, fileInfoList, sourceUrl, true
            )
        }
    }

    /**
     * Writes _errorRes through the enclosing view model but _magnetFiles through the viewModel
     * argument. mSourceUrl is paired with the result so observers know which link the files belong
     * to.
     */
    inner class QueryMagnetFileInfoReceiver(
        handler: Handler, viewModel: LinkVerifyViewModel,
        private val mSourceUrl: String
    ) :
        WeakRefResultReceiver<LinkVerifyViewModel>(viewModel, handler) {

        override fun onResult(viewModel: LinkVerifyViewModel, resultCode: Int, resultData: Bundle) {
            // Result code 1 means success; a missing response parcelable ends handling without any
            // LiveData update.
            if (resultCode == 1) {
                val response = resultData.getParcelable<QueryMagnetInfoResponse>(
                    "com.jaldevel.drive.EXTRA_QUERY_MAGNET_INFO_RESPONSE"
                ) ?: return

                when {
                    // Lists of more than 1200 entries are not published; the too-many-files
                    // message is shown instead.
                    !CollectionUtils.isEmpty(response.magnetInfos) && response.magnetInfos.size > 1200 -> {
                        "Magnet File 多于1200个".d()
                        _errorRes.value = R.string.torrent_file_too_many
                    }

                    else -> {
                        viewModel.let {
                            // Uses postValue, so the pair reaches observers asynchronously on the
                            // main thread.
                            it._magnetFiles.postValue(Pair(mSourceUrl, response.magnetInfos))
                        }
                    }
                }
            } else if (ServiceErrorUtils.isServiceError(resultData)) {
                // Service errors are checked before the generic code and map to the timeout
                // message.
                _errorRes.value = R.string.get_offline_file_timeout
            } else {
                // Any other failure reads the numeric code under the ERROR key, which is 0 if
                // absent, and maps it through ErrorCodes.
                val error = resultData.getInt("com.jaldevel.drive.ERROR")
                _errorRes.value = ErrorCodes.toMessageRes(error)
                "Magnet File 解析失败: $error".d()
            }
        }
    }
}
