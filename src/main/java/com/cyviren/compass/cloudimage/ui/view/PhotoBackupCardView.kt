/*
 * A storage-analyzer card that shows photo backup state. When backup is off it shows a button that
 * starts backup. Clicking starts backup, disables the button and queues refreshUI. refreshUI picks
 * the enabled or disabled layout from the repo and fills the data line from view-model LiveData
 * observed against the owning activity.
 */
package com.cyviren.compass.cloudimage.ui.view

import android.content.Context
import com.valnetec.drive.R
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.cloudimage.helper.BackupForAnalyzeRepo
import com.cyviren.compass.cloudimage.ui.viewmodel.StorageAnalyzerViewModel
import com.cyviren.compass.statistics.StatisticsReporter

/**
 * 照片备份模块
 */
class PhotoBackupCardView(context: Context,
    private val owner: BaseActivity,
    private val backupForAnalyzeRepo: BackupForAnalyzeRepo,
    private val viewModel: StorageAnalyzerViewModel) : AbsStorageAnalyzeCardView(context) {

    /**
     * Read once at construction, and later set to true by the first result after a click.
     */
    var isInitAutoBackup = backupForAnalyzeRepo.isPhotoBackupEnabled()
    override fun buttonText(): String {
        return context.getString(R.string.buckup_open)
    }

    override fun descriptionText(): String {
        return context.getString(R.string.storage_analyzer_not_backup)
    }



    override fun labelText(): String {
        return context.getString(R.string.label_photo_to_backup)
    }

    override fun onButtonClick() {
        // Backup is started before the UI refresh, so the posted refreshUI can see it as enabled.
        backupForAnalyzeRepo.startPhotoBackup(owner)
        enableButton(false)
        // Posting delays the refresh until the message queue runs, after this click handler
        // returns.
        post {
            refreshUI(true)
        }
        StatisticsReporter.reportClickEvent("storage_analyzer_backup_photo_click")
    }

    fun refreshUI(fromClick: Boolean) {
        if (backupForAnalyzeRepo.isPhotoBackupEnabled()) {
            hideButton() // 启用备份隐藏按钮
            showDataInfoText()
            setLabelText(context.getString(R.string.storage_analyzer_photo_backup_working))
            setDescText(context.getString(R.string.backup_switch_opened))
            viewModel.photoBackupLeftNumAndSize?.observe(owner) {
                if (it == null) {
                    return@observe
                }
                // Results missing either the count or the size are ignored, leaving the previous
                // text in place.
                if (it.first == null || it.second == null) {
                    return@observe
                }
                if (it.first!! > 0) {
                    setDataInfoText(context.getString(R.string.storage_analyzer_not_backup_data, it.first, it.second))
                } else if (isInitAutoBackup) {
                    setDataInfoText(context.getString(R.string.storage_analyzer_not_backup_data, 0, "0KB"))
                }
                // Later zero counts will then render as 0 and 0KB.
                if (fromClick) {
                    isInitAutoBackup = true
                }
            }
        } else {
            showButton()
            enableButton(true)
            showDataInfoText()
            setLabelText(context.getString(R.string.label_photo_to_backup))
            setDescText(context.getString(R.string.storage_analyzer_not_backup))

            viewModel.requestPhotoNeedBackupInfo(owner)?.observe(owner) {
                it?.data?.let { data ->
                    if (data.first != null) {
                        if (data.first!! > 0) {
                            var ext =
                                context.getString(R.string.storage_analyzer_not_backup_data, data.first, data.second ?: "")
                            setDataInfoText(ext)
                        } else {
                            var txt = context.getString(R.string.storage_analyzer_not_backup_data, 0, "0KB")
                            setDataInfoText(txt)
                        }
                    }
                }
            }
            StatisticsReporter.reportShowEvent("storage_analyzer_no_backup_photo_show")
        }
    }
}
