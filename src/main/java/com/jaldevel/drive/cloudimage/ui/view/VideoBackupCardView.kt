/*
 * Storage-analysis card for videos that are not backed up, with two states chosen in refreshUI by
 * whether auto backup is on. In the off state it shows the backup button and the count and size
 * from loadVideoBackupResult. In the on state it hides the button and shows the remaining count
 * and size from videoInfoLiveData. A click from a VIP user starts the backup, disables the button
 * and posts refreshUI(true) to switch states. Any other user is sent to the business guide and the
 * VIP page.
 */
package com.jaldevel.drive.cloudimage.ui.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.R
import com.jaldevel.drive.cloudimage.helper.BackupAnalyzeHelper
import com.jaldevel.drive.cloudimage.ui.viewmodel.StorageAnalyzeViewModel
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.vip.VipManager
import com.jaldevel.drive.vip.ui.BusinessGuideActivity

/**
 * 分析结果卡片 - 没有备份的视频
 */
class VideoBackupCardView(
    context: Context,
    private val owner: BaseActivity,
    private val backupForAnalyzeRepo: BackupAnalyzeHelper,
    private val viewModel: StorageAnalyzeViewModel
) : AbsStorageAnalyzeCardView(context) {
    /**
     * Records whether auto backup was already on when the card was built. In the on state, a zero
     * count is printed as 0 and 0KB only while this is true. A refresh started by a click sets it
     * after its first update.
     */
    var isInitAutoBackup = backupForAnalyzeRepo.isAutoBackupOn()

    override fun buttonText(): String = context.getString(R.string.buckup_open)

    override fun descriptionText(): String = context.getString(R.string.free_up_space_on_your_dev)

    override fun labelText(): String = context.getString(R.string.label_video_to_backup)

    override fun onButtonClick() {
        if (VipManager.isVip()) {
            backupForAnalyzeRepo.startBackup(owner)
            enableButton(false)
            // Runs refreshUI on a later turn of the view's message queue, after startBackup has
            // returned and this click has been handled.
            post {
                refreshUI(true)
            }
        } else {
            // The anonymous ResultReceiver does not override onReceiveResult, so any result sent
            // back is dropped.
            BusinessGuideActivity.launch(context,
                -1,
                10009,
                object : ResultReceiver(Handler(Looper.getMainLooper())) {})
            VipManager.openVipPage(context)
        }
        StatisticsLogger.logEvent("storage_analyzer_backup_video_click")
    }

    fun refreshUI(fromClick: Boolean) {
        if (backupForAnalyzeRepo.isAutoBackupOn()) {
            hideButton()
            showDataInfoText()
            setLabelText(context.getString(R.string.label_video_left_num_backup))
            setDescText(context.getString(R.string.backup_switch_opened))
            // Bound to the owner activity's lifecycle. The pair holds the count and the size text,
            // and an update missing either one is skipped.
            viewModel.videoInfoLiveData()?.observe(owner) {
                if (it == null) return@observe
                val totalNum = it.first
                val totalSize = it.second
                if (totalNum == null || totalSize == null) return@observe
                if (totalNum > 0) {
                    setDataInfoText(context.getString(R.string.backup_data_info_video, it.first, it.second))
                } else if (isInitAutoBackup) {
                    setDataInfoText(context.getString(R.string.backup_data_info_video, 0, "0KB"))
                }
                if (fromClick) {
                    isInitAutoBackup = true
                }
            }
        } else {
            showButton()
            showDataInfoText()
            setLabelText(context.getString(R.string.label_video_to_backup))
            setDescText(context.getString(R.string.free_up_space_on_your_dev))
            viewModel.loadVideoBackupResult(owner)?.observe(owner) {
                if (it == null) return@observe
                val data = it.data
                if (data == null) return@observe
                val totalNum = data.first
                if (totalNum == null) return@observe
                if (totalNum > 0) {
                    // A missing size is printed as an empty string rather than skipping the
                    // update.
                    setDataInfoText(context.getString(R.string.backup_data_info_video, data.first, data.second ?: ""))
                } else {
                    // A zero or negative count always falls back to 0 and 0KB in this state,
                    // whatever the snapshot says.
                    setDataInfoText(context.getString(R.string.backup_data_info_video, 0, "0KB"))
                }
            }
            StatisticsLogger.logView("storage_analyzer_no_backup_video_show")
        }
    }
}
