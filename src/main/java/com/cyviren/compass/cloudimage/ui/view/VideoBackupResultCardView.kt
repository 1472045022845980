/*
 * Shows the video-backup card on the storage analyzer's result screen. It behaves like the plain
 * video-backup card, with two differences. Its description text depends on whether the user is a
 * VIP. A VIP click also notifies an optional listener, onVideoBackupOpen. refreshUI reads the
 * repo's backup state on each call: when backup is on, it hides the button and observes the
 * remaining count; otherwise it shows the button and observes the count and size that still need
 * backup, both from view-model LiveData tied to owner.
 */
package com.cyviren.compass.cloudimage.ui.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.R
import com.cyviren.compass.cloudimage.helper.BackupForAnalyzeRepo
import com.cyviren.compass.cloudimage.ui.viewmodel.StorageAnalyzerViewModel
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.vip.VipInfoManager
import com.cyviren.compass.vip.guide.isVipUser
import com.cyviren.compass.vip.ui.BusinessGuideActivity

class VideoBackupResultCardView(
    context: Context,
    private val owner: BaseActivity,
    private val backupForAnalyzeRepo: BackupForAnalyzeRepo,
    private val viewModel: StorageAnalyzerViewModel,
) : AbsStorageAnalyzeCardView(context) {

    /**
     * True from the start only if backup was already on when the card was built; refreshUI(true)
     * sets it after handling its first count, and it decides whether a zero count is shown as 0
     * and 0KB.
     */
    var isInitAutoBackup = backupForAnalyzeRepo.isVideoBackupEnabled()

    override fun buttonText() = context.getString(R.string.buckup_open)

    /**
     * Read again each time the off-state layout is built, so a change in VIP status shows up on
     * the next refreshUI.
     */
    override fun descriptionText(): String {
        return context.getString(
            if (isVipUser()) R.string.storage_analyzer_backup_success_tips
            else R.string.storage_analyzer_no_backup_video_tips
        )
    }

    override fun labelText() = context.getString(R.string.label_video_to_backup)

    override fun onButtonClick() {
        if (VipInfoManager.isVip()) {
            backupForAnalyzeRepo.startVideoBackup(owner)
            // Disabled until the posted refresh runs; if backup is still reported off then, the
            // else branch enables it again.
            enableButton(false)
            // Posted, so the state is read again after this handler returns; fromClick true lets
            // the first handled count set isInitAutoBackup.
            post {
                refreshUI(true)
            }
            // Called right after the refresh is posted, before it runs, and only on the VIP path;
            // a null listener skips the call.
            onVideoBackupOpen?.invoke()
        } else {
            BusinessGuideActivity.startSceneGuide(
                this.context, -1,
                10009,
                object : ResultReceiver(Handler(Looper.getMainLooper())) {
                })
            VipInfoManager.openVipPage(context)
        }
        StatisticsReporter.reportClick("storage_analyzer_backup_video_click")
    }


    /**
     * Null by default; set it from outside to learn when a VIP click has started video backup.
     */
    var onVideoBackupOpen: (() -> Unit)? = null

    fun refreshUI(fromClick: Boolean) {
        if (backupForAnalyzeRepo.isVideoBackupEnabled()) {
            hideButton()
            showDataInfoText()
            setLabelText(context.getString(R.string.label_video_left_num_backup))
            setDescText(context.getString(R.string.backup_switch_opened))
            viewModel.videoBackupLeftNumAndSize?.observe(owner) {
                if (it == null) return@observe
                // A null count leaves the text unchanged, and a null size also skips the flag
                // update.
                if (it.first != null) {
                    if (it.second == null) return@observe
                    // Example: backup is off at creation and the user clicks. The first value (0,
                    // size) shows nothing new but sets the flag, so a later (0, size) shows 0 and
                    // 0KB.
                    if (it.first!! > 0) {
                        setDataInfoText(
                            context.getString(
                                R.string.storage_analyzer_data_info_video,
                                it.first, it.second
                            )
                        )
                    } else if (isInitAutoBackup) {
                        setDataInfoText(
                            context.getString(
                                R.string.storage_analyzer_data_info_video, 0, "0KB"
                            )
                        )
                    }
                    if (fromClick) {
                        isInitAutoBackup = true
                    }
                }
            }
        } else {
            showButton()
            enableButton(true)
            showDataInfoText()
            setLabelText(context.getString(R.string.label_video_to_backup))
            setDescText(descriptionText())
            // The pair is the count and size still to back up. A missing size becomes an empty
            // string, a count of zero or less shows as 0 and 0KB, and a null count keeps the old
            // text.
            viewModel.requestVideoNeedBackupInfo(owner)?.observe(owner) { response ->
                if (response == null) return@observe
                response.data?.apply {
                    if (first != null) {
                        if (first!! > 0) {
                            setDataInfoText(
                                context.getString(
                                    R.string.storage_analyzer_data_info_video,
                                    first, second ?: ""
                                )
                            )
                        } else {
                            setDataInfoText(
                                context.getString(
                                    R.string.storage_analyzer_data_info_video, 0, "0KB"
                                )
                            )
                        }
                    }
                }
            }
            // Sent on every refresh that lands in this branch, including the one after a click
            // that left backup off.
            StatisticsReporter.reportShow("storage_analyzer_no_backup_video_show")
        }
    }
}
