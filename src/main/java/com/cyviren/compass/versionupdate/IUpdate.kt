/*
 * Contract for an update helper: start checks, report state as LiveData, push download progress
 * and release resources when done.
 */
package com.cyviren.compass.versionupdate

import androidx.lifecycle.LiveData
import com.cyviren.compass.versionupdate.UpdateState.DownloadState

interface IUpdate {
    fun getShowDialog(): LiveData<Boolean>
    /**
     * May return null when no download state is exposed.
     */
    fun getUpdateState(): LiveData<DownloadState>?
    fun checkUpdate(updateOnly: Boolean, showNotifyUpdateDlg: Boolean, showToast: Boolean)
    fun dismiss(): Boolean
    fun hasUpdate(): Boolean
    fun updateProgress(progress: Int, max: Int)
    fun release()
}
