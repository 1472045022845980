/*
 * Sorts a link the user entered into one of three routes and exposes the result as LiveData for
 * the screen to observe. Sniffable links go straight to directLink, HTTP links with a video
 * extension are probed on a background dispatcher and published as a ResourceItem, and magnet
 * links are passed to magnetUrl. Magnet metadata is then fetched through RestTaskServiceLauncher;
 * its reply reaches QueryMagnetFileInfoReceiver on the main looper and becomes either magnetFiles
 * or an errorCode. openMagnetFileList then sends the chosen file list to MagnetFileListActivity
 * with a derived target folder.
 */
package com.cyviren.compass.offlinedownload.ui.viewmodel

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.jaldevel.drive.base.service.ServiceHelper
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import com.jaldevel.drive.kernel.util.CollectionUtils
import com.jaldevel.drive.sniffer.domain.job.server.probeResource
import com.jaldevel.drive.sniffer.http.getExtension
import com.jaldevel.drive.sniffer.model.ResourceItem
import com.jaldevel.drive.sniffer.util.fileNameFromUrl
import com.jaldevel.drive.sniffer.util.sanitizeFileName
import com.jaldevel.drive.util.WeakRefResultReceiver
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.cyviren.compass.asLiveData
import com.cyviren.compass.error.ErrorMessageMapper
import com.cyviren.compass.network.search.sniffer.hasVideoExtension
import com.cyviren.compass.network.search.sniffer.isHttpUrl
import com.cyviren.compass.network.search.sniffer.isMagnetUrl
import com.cyviren.compass.network.search.sniffer.isSniffableUrl
import com.cyviren.compass.offlinedownload.io.model.MagnetFileInfo
import com.cyviren.compass.offlinedownload.io.model.QueryMagnetInfoResponse
import com.cyviren.compass.offlinedownload.ui.MagnetFileListActivity
import com.cyviren.compass.offlinerest.RestTaskServiceLauncher
import com.cyviren.compass.viewmodel.BaseViewModel

import java.io.File

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Tag("LinkVerifyViewModel")
class LinkVerifyViewModel(application: Application) : BaseViewModel(application) {
    private val mutableResourceItem = MutableLiveData<ResourceItem?>()
    private val mutableDirectLink = MutableLiveData<String>()
    /**
     * The first value is the magnet URL that was queried, and the second is its file list, so the
     * screen can hand both to openMagnetFileList.
     */
    private val mutableMagnetFiles = MutableLiveData<Pair<String, ArrayList<MagnetFileInfo>>>()
    private val mutableMagnetUrl = MutableLiveData<String>()
    private val mutableErrorCode = MutableLiveData<Int>()

    val resourceItem: LiveData<ResourceItem?> = mutableResourceItem.asLiveData()
    val directLink: LiveData<String> = mutableDirectLink.asLiveData()
    val magnetFiles: LiveData<Pair<String, ArrayList<MagnetFileInfo>>> =
        mutableMagnetFiles.asLiveData()
    val magnetUrl: LiveData<String> = mutableMagnetUrl.asLiveData()
    val errorCode: LiveData<Int> = mutableErrorCode.asLiveData()

    /**
     * 根据输入链接的类型分发
     * @return true：已分发处理；false：未知类型
     */
    fun dispatchUrl(url: String): Boolean = when {
        // The checks run in order, so a link that matches more than one takes the first branch:
        // sniffable beats HTTP video, and magnet is tried last.
        url.isSniffableUrl() -> {
            mutableDirectLink.value = url
            true
        }

        url.isHttpUrl() && url.hasVideoExtension() -> {
            // Returns true at once, before probing ends; the outcome arrives later through
            // resourceItem.
            resolveVideoUrl(url)
            true
        }

        url.isMagnetUrl() -> {
            mutableMagnetUrl.value = url
            true
        }

        else -> false
    }

    fun queryMagnetInfo(context: Context, url: String) {
        // Re-checks the scheme here because this method can be called directly; a non-magnet link
        // maps error 0 to a message and starts no request.
        if (!url.isMagnetUrl()) {
            mutableErrorCode.value = ErrorMessageMapper.getErrorMessage(0)
            return
        }
        RestTaskServiceLauncher.queryMagnetInfo(
            context,
            url,
            QueryMagnetFileInfoReceiver(Handler(Looper.getMainLooper()), this, url)
        )
    }


    inner class QueryMagnetFileInfoReceiver(
        handler: Handler?, viewModel: LinkVerifyViewModel, private val mSourceUrl: String
    ) : WeakRefResultReceiver<LinkVerifyViewModel>(viewModel, handler) {

        override fun onResult(viewModel: LinkVerifyViewModel, resultCode: Int, resultData: Bundle?) {
            // Only result code 1 counts as success, and every other code takes the error branch.
            if (resultCode == 1) {
                val queryMagnetInfoResponse: QueryMagnetInfoResponse =
                    resultData?.getParcelable("com.jaldevel.drive.EXTRA_QUERY_MAGNET_INFO_RESPONSE")
                        ?: return
                // More than 1200 entries are rejected, so 1200 passes and 1201 sets the error
                // instead of publishing the list.
                if (!CollectionUtils.isEmpty(queryMagnetInfoResponse.magnetInfos) && queryMagnetInfoResponse.magnetInfos.size > 1200) {
                    "Magnet File 多于1200个".d()
                    mutableErrorCode.value = 2132280906
                    return
                }
                viewModel.mutableMagnetFiles.postValue(
                    Pair(mSourceUrl, queryMagnetInfoResponse.magnetInfos)
                )
            } else {
                // A network failure is reported before the error code in the bundle is read.
                if (ServiceHelper.hasNetworkError(resultData)) {
                    mutableErrorCode.value = 2132281074
                    return
                }
                // With no bundle, or no value under the key, this falls back to 0, which maps to
                // the same message as a non-magnet link.
                val error = resultData?.getInt("com.jaldevel.drive.ERROR") ?: 0
                mutableErrorCode.value = ErrorMessageMapper.getErrorMessage(error)
                "Magnet File 解析失败: $error".d()
            }
        }

    }

    fun resolveVideoUrl(url: String) {
        viewModelScope.launch {
            // The probe and the ResourceItem are built off the main thread, and the block yields
            // null if probeResource finds nothing.
            val item = withContext(TaskSchedulerImpl.backgroundDispatcher) {
                val resource = probeResource(url) ?: return@withContext null
                val extension = getExtension(resource.contentType)
                val size = resource.contentLength
                // The title is the file name taken from the URL and sanitized, or "video" when
                // there is no name or it is blank after sanitizing.
                ResourceItem(
                    url = resource.url,
                    type = extension,
                    size = size,
                    title = resource.url.fileNameFromUrl?.let { name ->
                        name.sanitizeFileName().takeIf { it.isNotBlank() }
                    } ?: "video",
                    mimeType = resource.contentType,
                )
            }
            // Posts null both when the probe failed and when checkIsVideo rejects the item, so
            // observers see one result for both cases.
            mutableResourceItem.postValue(item?.takeIf { it.checkIsVideo() })
        }
    }

    fun openMagnetFileList(
        context: Context,
        sourceUrl: String,
        fileInfoList: ArrayList<MagnetFileInfo>,
        selectPath: String
    ) {
        // An empty source URL or an empty file list opens nothing.
        if (sourceUrl.isEmpty() || CollectionUtils.isEmpty(fileInfoList)) return
        // The folder name comes only from the first file in the list.
        val name = PathUtils.toSafeFileName(fileInfoList[0].fileName)
        if (name.isNullOrEmpty()) return
        // An empty selectPath uses the fixed folder without the name, while for example
        // "/Downloads" with a name of "Movie" gives "/Downloads/Movie" on Android.
        val targetDir = if (selectPath.isEmpty()) "/From：Remote Upload" else selectPath + File.separator + name
        MagnetFileListActivity.startActivity(
            context, name, targetDir, fileInfoList, sourceUrl, true
        )
    }
}
