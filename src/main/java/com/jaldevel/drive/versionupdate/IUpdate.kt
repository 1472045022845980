/*
 * Contract for an update controller: it shows the update dialog, reports download and install
 * state and progress, exposes both as LiveData, and can be released.
 */
package com.jaldevel.drive.versionupdate

import androidx.lifecycle.LiveData
import com.jaldevel.drive.versionupdate.PriceUtils.UpdateState

interface IUpdate {
    fun showUpdateDialog(isForceUpdate: Boolean, showProgress: Boolean, dismissible: Boolean)

    fun isDownloading(): Boolean

    fun isInstalling(): Boolean

    fun updateProgress(progress: Int, alreadyDownload: Int)

    fun observeUpdateInfo(): LiveData<UpdateState>

    fun observeDownloadState(): LiveData<Boolean>

    fun release()
}
