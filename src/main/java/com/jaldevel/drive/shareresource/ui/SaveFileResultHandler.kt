/*
 * Handles the result Bundle of a save. It always stops the fragment's loading state first, then
 * branches on whether the Bundle holds a non-empty success list. On success it hands the list to
 * the activity-scoped PlayerViewModel, logs the success and the elapsed time, can download the
 * saved files, and shows an ad dialog or a fallback toast. Otherwise it sends event 24 to the
 * player.
 */
package com.jaldevel.drive.shareresource.ui

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.ViewModelProviders
import com.jaldevel.drive.R
import com.jaldevel.drive.ads.AdManager
import com.jaldevel.drive.ads.view.AdDialogHelper
import com.jaldevel.drive.base.utils.PerformanceTracker
import com.jaldevel.drive.embedded.player.viewmodel.PlayerViewModel
import com.cyviren.compass.files.ui.cloudfile.viewmodel.CloudFileViewModel
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.statistics.StatisticsLogger
import com.cyviren.compass.shareresource.ui.DetailContentFragment

private class SaveFileResultHandler(
    private val fragment: DetailContentFragment,
    private val startTimeMillis: Long,
    private val downloadAfterSave: Boolean,
) : Function1<Bundle?, Unit> {
    override fun invoke(it: Bundle?) {
        fragment.stopLoading()
        // A null Bundle or a missing key yields null, which the check below treats like an empty
        // list.
        val result = it?.getParcelableArrayList<Parcelable>("com.jaldevel.drive.RESULT_SUCCESS")
        if (it != null && !result.isNullOrEmpty()) {
            PerformanceTracker.instance.markPoint(5026)
            val playerViewModel = fragment.activity?.let {
                ViewModelProviders.of(it).get(PlayerViewModel::class.java)
            }
            playerViewModel?.apply {
                addResults(result)
                sendEvent(17)
                // 保存成功，
                StatisticsLogger.log("resource_save_file_succeeded")
            }
            // 上报保存耗时
            StatisticsLogger.logValue(
                "resuorce_video_play_save_duration",
                (System.currentTimeMillis() - startTimeMillis).toString()
            )
            // Without an attached activity, the download and the ad step are skipped, though the
            // logging above has already run.
            val activity = fragment.activity ?: return
            if (downloadAfterSave) {
                fragment.activity?.let {
                    ViewModelProviders.of(it).get(CloudFileViewModel::class.java)
                }?.downloadFiles(activity, result, SaveFileDownloadCallback)
            }
            // The toast shows when there is no activity or showAdDialog does not return true.
            if (fragment.activity?.let {
                    AdDialogHelper.showAdDialog(
                        it,
                        fragment.videoTitle,
                        AdManager.instance.adKey
                    )
                } != true
            ) {
                ToastUtils.showToast(R.string.download_after_save)
            }
        } else {
            fragment.activity?.let {
                ViewModelProviders.of(it).get(PlayerViewModel::class.java)
            }?.sendEvent(24)
        }
    }
}
