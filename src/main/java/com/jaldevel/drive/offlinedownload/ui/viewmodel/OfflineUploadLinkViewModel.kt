/*
 * Submits a remote-upload task for an HTTP or ED2K link, or queries a magnet link's file list and
 * opens the file list screen. Outcomes go straight to an IView rather than through LiveData.
 * addOfflineTask builds an AddRestTaskReceiver and hands it a FileInfoSuccessReceiver, which is
 * passed on to its superclass. Magnet queries go through QueryMagnetFileInfoReceiver, which checks
 * that the view is not being destroyed and logs success or failure. It then rejects lists over
 * 1200 entries before calling the private openMagnetFileList.
 */
package com.jaldevel.drive.offlinedownload.ui.viewmodel

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils

import com.jaldevel.drive.R
import com.jaldevel.drive.kernel.android.util.file.FileNameUtils
import com.jaldevel.drive.kernel.util.CollectionUtils
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.offlinedownload.io.model.MagnetFileInfo
import com.jaldevel.drive.offlinedownload.io.model.QueryMagnetInfoResponse
import com.jaldevel.drive.offlinedownload.module.RestTaskInfo
import com.jaldevel.drive.offlinedownload.receiver.GetOfflineFileInfoResultReceiver
import com.jaldevel.drive.offlinedownload.receiver.OfflineDownloadResultReceiver
import com.jaldevel.drive.offlinedownload.ui.MagnetFileListActivity
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.view.IView
import com.jaldevel.drive.util.WeakRefResultReceiver
import com.jaldevel.drive.base.service.ServiceErrorUtils
import com.jaldevel.drive.viewmodel.ViewModelHolder
import com.jaldevel.drive.offlinedownload.service.OfflineDownloadApi
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e

import java.io.File
import java.util.Locale

@Tag("OfflineUploadLinkViewModel")
class OfflineUploadLinkViewModel(application: Application) : ViewModelHolder(application) {

    fun addOfflineTask(iView: IView, url: String, path: String) {
        val restTaskInfo: RestTaskInfo
        if (url.uppercase(Locale.getDefault()).startsWith("HTTP")) {
            restTaskInfo = RestTaskInfo.obtainHttpRestTaskInfo()
        } else if (url.uppercase(Locale.getDefault()).startsWith("ED2K")) {
            restTaskInfo = RestTaskInfo.obtainEmuleRestTaskInfo()
        } else {
            return
        }
        // Ensures a trailing slash: "/Docs" becomes "/Docs/", and "/Docs/" stays as it is.
        restTaskInfo.savePath = if (path.endsWith("/")) {
            path
        } else {
            "$path/"
        }
        restTaskInfo.sourceUrl = url
        OfflineDownloadApi.addRestTask(
            iView.context,
            AddRestTaskReceiver(iView,
                FileInfoSuccessReceiver(iView)), restTaskInfo, null)
        // The event is logged right after the request is handed off, before any result arrives.
        StatisticsLogger.logEvent("remote_upload_click_new_link_save")
    }

    /**
     * Unlike addOfflineTask, this does not check the URL. Handler() with no argument binds to the
     * calling thread's Looper, so the caller must be on a thread that has one.
     */
    fun queryMagnetFiles(iView: IView, url: String, selectPath: String) {
        OfflineDownloadApi.queryMagnetInfo(iView.context, url,
            QueryMagnetFileInfoReceiver(iView, Handler(),
                this, url, selectPath))
    }

    private fun openMagnetFileList(context: Context, sourceUrl: String,
                                   fileInfoList: ArrayList<MagnetFileInfo>,
                                   selectPath: String) {
        // Follows the same rules as the LinkVerifyViewModel version: no empty URL, no empty list,
        // and a non-empty first-entry name, with an empty selectPath mapped to the fixed
        // remote-upload folder.
        if (sourceUrl.isEmpty() || CollectionUtils.isEmpty(fileInfoList)) {
            return
        }
        val fileName = FileNameUtils.getFileName(fileInfoList[0].fileName)
        if (TextUtils.isEmpty(fileName)) {
            return
        }
        val path = if (selectPath.isEmpty()) "/From：Remote Upload"
        else selectPath + File.separator + fileName
        MagnetFileListActivity.startActivity(context, fileName, path,
            fileInfoList, sourceUrl, true)
    }

    private class FileInfoSuccessReceiver(view: IView) : GetOfflineFileInfoResultReceiver(view) {

        /**
         * The superclass handles the result first; success is then shown on result code 1 unless
         * the view is being destroyed.
         */
        override fun onResult(reference: IView, resultCode: Int, resultData: Bundle) {
            super.onResult(reference, resultCode, resultData)
            if (reference.isDestroying) {
                return
            }
            if (1 == resultCode) {
                reference.showSuccess(null)
            }
        }
    }

    private class AddRestTaskReceiver(val view: IView,
                                      getOfflineFileInfoResultReceiver: GetOfflineFileInfoResultReceiver) : OfflineDownloadResultReceiver(
        view, getOfflineFileInfoResultReceiver) {

        override fun onResult(reference: IView, resultCode: Int, resultData: Bundle) {
            super.onResult(reference, resultCode, resultData)
            // After the superclass runs, result code 1 shows a submit-complete toast and calls
            // showSuccess(0).
            if (1 == resultCode) {
                ToastUtils.showToast(view.context, R.string.submit_complete)
                view.showSuccess(0)
            }
        }
    }

    private class QueryMagnetFileInfoReceiver(private val iView: IView,
                                              handler: Handler,
                                              private val viewModel: OfflineUploadLinkViewModel,
                                              private val mSourceUrl: String,
                                              private val mSelectPath: String) : WeakRefResultReceiver<OfflineUploadLinkViewModel>(
        viewModel, handler) {

        override fun onResult(viewModel: OfflineUploadLinkViewModel, resultCode: Int, resultData: Bundle) {
            // Once the view is being destroyed nothing is shown or logged, failures included.
            if (iView.isDestroying) {
                return
            }
            if (1 == resultCode) {
                // Success is shown and logged before the response is read, so a missing parcelable
                // still counts as successful.
                iView.showSuccess(null)
                OfflineStats.logResult(mSourceUrl, "successful")
                val response = resultData.getParcelable<QueryMagnetInfoResponse>(
                    "com.jaldevel.drive.EXTRA_QUERY_MAGNET_INFO_RESPONSE") ?: return
                // More than 1200 entries shows an error and opens nothing; an empty list returns
                // without any message.
                if (!CollectionUtils.isEmpty(response.magnetInfos) && response.magnetInfos.size > 1200) {
                    iView.showError(iView.context.getString(R.string.torrent_file_too_many))
                    return
                }
                if (CollectionUtils.isEmpty(response.magnetInfos)) {
                    return
                }
                iView.context.let {
                    viewModel.openMagnetFileList(it,
                        mSourceUrl, response.magnetInfos, mSelectPath)
                }
            } else {
                OfflineStats.logResult(mSourceUrl, "failed")
                // Service errors show the timeout message; other failures log the raw code, which
                // is 0 if absent, and pass it to showError.
                if (ServiceErrorUtils.isServiceError(resultData)) {
                    iView.showError(iView.context.getString(R.string.get_offline_file_timeout))
                } else {
                    val error = resultData.getInt("com.jaldevel.drive.ERROR")
                    "QueryMagnetFileInfoReceiver::onResult errno = $error".e()
                    iView.showError(error)
                }
            }
        }
    }
}
