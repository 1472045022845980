/*
 * Tracks up to five picked cloud files, downloads them and publishes their local paths once all
 * are ready. toggleFile adds or removes a file from the selection. startDownload sets busy and
 * starts one download per file, storing any local path that comes back at once. DownloadCallback
 * stores the rest as they finish. publishResultIfComplete runs after each of these steps and
 * clears busy and posts the result only when every selected file has a non-null path.
 */
package com.cyviren.compass.files.ui.pick

import android.app.Application
import android.util.ArrayMap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.util.ToastUtils
import com.cyviren.compass.files.download.DownloadWithoutUITask
import com.cyviren.compass.files.download.OnDownloadListener
import com.cyviren.compass.viewmodel.BaseViewModel

/**
 * 选取文件
 */
class PickViewModel(application: Application) : BaseViewModel(application) {

    private val mDownloadTask: DownloadWithoutUITask by lazy {
        DownloadWithoutUITask()
    }

    private val mSelectedFiles = ArrayList<CloudFile>()
    private val mutableResult = MutableLiveData<ArrayList<String>>()
    val result: LiveData<ArrayList<String>> = mutableResult
    private val mutableBusy = MutableLiveData(false)
    val busy: LiveData<Boolean> = mutableBusy
    /**
     * Maps a remote file path to its local path; an absent or null entry means that file is not
     * ready.
     */
    private val mDownloadPaths = ArrayMap<String, String?>()

    /**
     * 下载文件
     */
    fun startDownload(){
        if (mSelectedFiles.isEmpty()) {
            return
        }

        mutableBusy.value = true
        //文件下载
        for (file in mSelectedFiles) {
            val localUrlPair: Pair<String?, OnDownloadListener?> = mDownloadTask.startDownload(file, DownloadCallback(file.path))
            // 如果是直接创建的拉起线程，表不用等待下载完毕
            if (localUrlPair.first?.isNotEmpty() == true) {
                mDownloadPaths[file.path] = localUrlPair.first
            }
        }
        // Covers the case where every path was returned at once.
        publishResultIfComplete()
    }

    private fun addFile(file: CloudFile): Boolean {
        // With five files already chosen, a sixth is refused with a toast and false.
        if (mSelectedFiles.size >= 5) {
            val max = BaseShellApplication.getInstance().resources.getString(R.string.file_picked_max_notify, 5L)
            ToastUtils.showToast(max)
            return false
        }

        if (!mSelectedFiles.contains(file)) {
            mSelectedFiles.add(file)
            return true
        }

        return false
    }

    private fun publishResultIfComplete() {
        for (file in mSelectedFiles) {
            val localUrl = mDownloadPaths[file.path]
            // 有一个还没下载完成
            if (localUrl == null) {
                return
            }
        }

        mutableBusy.value = false
        mutableResult.value = ArrayList(mDownloadPaths.values.filterNotNull())
    }

    /*
    * 勾选文件
    * */
    fun toggleFile(cloudFile: CloudFile): Boolean {
        val result: Boolean
        val existIndex = mSelectedFiles.indexOf(cloudFile)
        if (existIndex >= 0) {
            mSelectedFiles.removeAt(existIndex)
            result = false
        } else {
            result = addFile(cloudFile)
        }
        return result
    }

    inner class DownloadCallback(private val path: String) : OnDownloadListener {

        override fun onDownloadFinished(localUrl: String?) {
            // A null localUrl keeps this file counted as unfinished, so nothing is published.
            mDownloadPaths[path] = localUrl
            publishResultIfComplete()
        }
    }

}
