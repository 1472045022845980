/*
 * Turns a link the user entered into an offline download. addRestTask starts a rest task for HTTP
 * or ED2K links through RestTaskServiceLauncher. queryMagnetInfo asks the same launcher for a
 * magnet's file list, and on success opens MagnetFileListActivity with that list. Results come
 * back later through the nested result receivers, which report success or error to the IView.
 * Magnet query outcomes are also logged through VideoSearchStatistics.
 */
package com.cyviren.compass.offlinedownload.ui.viewmodel

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import com.jaldevel.drive.R
import com.jaldevel.drive.base.service.ServiceHelper
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import com.jaldevel.drive.kernel.util.CollectionUtils
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.util.WeakRefResultReceiver
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.cyviren.compass.offlinedownload.io.model.MagnetFileInfo
import com.cyviren.compass.offlinedownload.io.model.QueryMagnetInfoResponse
import com.cyviren.compass.offlinedownload.module.RestTaskInfo
import com.cyviren.compass.offlinedownload.receiver.GetOfflineFileInfoResultReceiver
import com.cyviren.compass.offlinedownload.receiver.OfflineDownloadResultReceiver
import com.cyviren.compass.offlinedownload.ui.MagnetFileListActivity
import com.cyviren.compass.offlinerest.RestTaskServiceLauncher
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.view.IView
import com.cyviren.compass.viewmodel.BaseViewModel
import java.io.File
import java.util.Locale

@Tag("OfflineUploadLinkViewModel")
class OfflineUploadLinkViewModel(application: Application) : BaseViewModel(application) {
    /**
     * Does nothing when the source URL or the list is empty. It also does nothing when no name can
     * be taken from the first entry's fileName, because that name is shown and also becomes part
     * of the save path.
     */
    private fun openMagnetFileList(context: Context, sourceUrl: String, parse: ArrayList<MagnetFileInfo>, selectPath: String) {
        if (!TextUtils.isEmpty(sourceUrl) && !CollectionUtils.isEmpty(parse)) {
            val fileName = PathUtils.getFileName(parse[0].fileName)
            if (TextUtils.isEmpty(fileName)) {
                return
            }
            // With no selected folder, the fixed default folder is used without the file name.
            // Otherwise the name is appended, so "/Movies" and "a.mkv" give "/Movies/a.mkv".
            val savePath = if (TextUtils.isEmpty(selectPath)) "/From\uff1aRemote Upload" else selectPath + File.separator + fileName
            MagnetFileListActivity.startActivity(context, fileName, savePath, parse, sourceUrl, true)
        }
    }

    fun addRestTask(iView: IView, url: String, path: String) {
        val upperUrl = url.uppercase(Locale.getDefault())
        val restTaskInfo = when {
            upperUrl.startsWith("HTTP") -> RestTaskInfo.obtainHttpRestTaskInfo()
            url.uppercase(Locale.getDefault()).startsWith("ED2K") -> RestTaskInfo.obtainEmuleRestTaskInfo()
            else -> return
        }
        // Adds a trailing slash only when one is missing, so "/Movies" becomes "/Movies/".
        restTaskInfo.savePath = if (path.endsWith("/")) path else "$path/"
        restTaskInfo.sourceUrl = url
        RestTaskServiceLauncher.addRestTask(iView.context, AddRestTaskReceiver(iView, FileInfoSuccessReceiver(iView)), restTaskInfo, null)
        StatisticsReporter.reportEvent("remote_upload_click_new_link_save")
    }

    fun queryMagnetInfo(iView: IView, url: String, selectPath: String) {
        // Handler() binds to the calling thread's Looper, so this must be called on a thread that
        // has one, such as the main thread.
        RestTaskServiceLauncher.queryMagnetInfo(iView.context, url, QueryMagnetFileInfoReceiver(iView, Handler(), this, url, selectPath))
    }

    private class FileInfoSuccessReceiver(view: IView) : GetOfflineFileInfoResultReceiver(view) {
        override fun onResult(view: IView, resultCode: Int, resultData: Bundle?) {
            super.onResult(view, resultCode, resultData)
            // The superclass runs first. The view is then updated only if it is not being torn
            // down, and only for result code 1.
            if (view.isDestroying) return
            if (resultCode == 1) {
                view.showSuccess(null)
            }
        }
    }

    /**
     * Receives the magnet query result. It holds the view, the URL and the chosen folder, so it
     * can report the outcome and pass the file list on to openMagnetFileList.
     */
    private class QueryMagnetFileInfoReceiver(private val view: IView, handler: Handler?, private val viewModel: OfflineUploadLinkViewModel, private val sourceUrl: String, private val selectPath: String) : WeakRefResultReceiver<OfflineUploadLinkViewModel>(viewModel, handler) {
        override fun onResult(viewModel: OfflineUploadLinkViewModel, resultCode: Int, resultData: Bundle?) {
            if (view.isDestroying) {
                return
            }
            if (resultCode == 1) {
                view.showSuccess(null)
                VideoSearchStatistics.reportSearchClick(sourceUrl, "successful")
                // At this point success has already been shown and counted. A bundle without a
                // response then ends quietly.
                val response: QueryMagnetInfoResponse = resultData?.getParcelable("com.jaldevel.drive.EXTRA_QUERY_MAGNET_INFO_RESPONSE") ?: return
                // Exactly 1200 entries still pass, and 1201 shows the error.
                if (!CollectionUtils.isEmpty(response.magnetInfos) && response.magnetInfos.size > 1200) { // 最多只能转存 1200 个文件
                    view.showError(view.context.getString(R.string.download_tab_system_download_torrent_cantsave))
                    return
                }
                // An empty list opens nothing, and no error is shown.
                if (CollectionUtils.isEmpty(response.magnetInfos)) {
                    return
                }
                viewModel.openMagnetFileList(view.context, sourceUrl, response.magnetInfos, selectPath)
            } else {
                VideoSearchStatistics.reportSearchClick(sourceUrl, "failed")
                if (ServiceHelper.isNetworkError(resultData)) {
                    view.showError(view.context.getString(R.string.download_tab_system_download_unavailable))
                    return
                }
                // Falls back to 0 when there is no bundle or no error key.
                val errNo = resultData?.getInt("com.jaldevel.drive.ERROR") ?: 0
                "QueryMagnetFileInfoReceiver::onResult errno = $errNo".e()
                view.showError(errNo)
            }
        }
    }

    private class AddRestTaskReceiver(val view: IView, receiver: GetOfflineFileInfoResultReceiver?) : OfflineDownloadResultReceiver(view, receiver) {
        override fun onResult(view: IView, resultCode: Int, resultData: Bundle?) {
            super.onResult(view, resultCode, resultData)
            if (resultCode == 1) {
                // Uses the view stored in the constructor rather than the callback's parameter. On
                // result code 1 it shows a toast and then calls showSuccess(0).
                ToastUtils.showToast(this.view.context, R.string.add_task_success)
                this.view.showSuccess(0)
            }
        }
    }
}
