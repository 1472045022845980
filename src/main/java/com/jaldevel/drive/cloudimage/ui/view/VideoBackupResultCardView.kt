/*
 * Video backup card for storage analysis, switching in refreshUI between a button state while auto
 * backup is off and a progress state while it is on. The off state reads count and size from
 * loadVideoBackupResult, and the on state reads them from videoInfoLiveData. Compared with
 * VideoBackupCardView, its description depends on membership, and a VIP click also invokes
 * onVideoBackupOpen so the host can react. Non-VIP clicks open the business guide and the VIP
 * page.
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
import com.jaldevel.drive.vip.VipInfoManager
import com.jaldevel.drive.vip.VipManager
import com.jaldevel.drive.vip.ui.BusinessGuideActivity

class VideoBackupResultCardView(
    context: Context,
    private val owner: BaseActivity,
    private val backupForAnalyzeRepo: BackupAnalyzeHelper,
    private val viewModel: StorageAnalyzeViewModel
) : AbsStorageAnalyzeCardView(context) {
    /**
     * Whether auto backup was on at construction. It decides whether a zero count is shown in the
     * on state and turns true after the first update of a click-driven refresh.
     */
    var isInitAutoBackup = backupForAnalyzeRepo.isAutoBackupOn()
    /**
     * Invoked only on the VIP path of onButtonClick, right after the refresh is posted, so it runs
     * before that refresh does.
     */
    var onVideoBackupOpen: (()->Unit)? = null

    override fun buttonText(): String = context.getString(R.string.buckup_open)

    /**
     * Evaluated again on each off-state refreshUI, so the text follows membership at refresh time.
     * It is checked through VipInfoManager, while the click path uses VipManager.
     */
    override fun descriptionText(): String =
        if (VipInfoManager.isVip()) context.getString(R.string.video_backup_description_hasbackup)
        else context.getString(R.string.video_backup_description_text)

    override fun labelText(): String = context.getString(R.string.label_video_to_backup)

    override fun onButtonClick() {
        if (VipManager.isVip()) {
            backupForAnalyzeRepo.startBackup(owner)
            enableButton(false)
            // Deferred so the state switch happens after startBackup has returned and the click
            // handler has finished.
            post {
                refreshUI(true)
            }
            onVideoBackupOpen?.invoke()
        } else {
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
            // Bound to the owner's lifecycle. An update is ignored when the pair or either of its
            // values is null.
            viewModel.videoInfoLiveData()?.observe(owner) {
                if (it == null) return@observe
                val totalNum = it.first
                val totalSize = it.second
                if (totalNum == null || totalSize == null) return@observe
                if (totalNum > 0) {
                    setDataInfoText(context.getString(R.string.backup_data_info_video, it.first, it.second))
                } else if (isInitAutoBackup){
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
            setDescText(descriptionText())
            viewModel.loadVideoBackupResult(owner)?.observe(owner) {
                if (it == null) return@observe
                val data = it.data
                if (data == null) return@observe
                val totalNum = data.first
                if (totalNum == null) return@observe
                if (totalNum > 0) {
                    // A null size is shown as an empty string, and the count is still printed.
                    setDataInfoText(context.getString(R.string.backup_data_info_video, data.first, data.second ?: ""))
                } else {
                    setDataInfoText(context.getString(R.string.backup_data_info_video, 0, "0KB"))
                }
            }
            // Logged on every refresh that ends in the off state, not only on the card's first
            // display.
            StatisticsLogger.logView("storage_analyzer_no_backup_video_show")
        }
    }
}
