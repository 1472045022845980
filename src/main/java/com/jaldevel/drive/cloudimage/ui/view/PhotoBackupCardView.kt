/*
 * Card prompting the user to turn on automatic photo backup. refreshUI picks one of two states
 * from isAutoBackupOpened. When backup is on, it hides the button, swaps the label and
 * description, and observes the view model's photo backup info. When backup is off, it shows the
 * button with the prompt texts, observes the backup result and logs a no-backup event. A click
 * enables backup, disables the button and posts refreshUI(true), so the card is redrawn after the
 * click handler returns.
 */
package com.jaldevel.drive.cloudimage.ui.view

import android.content.Context

import androidx.lifecycle.Observer

import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.cloudimage.helper.BackupAnalyzeHelper
import com.jaldevel.drive.cloudimage.ui.viewmodel.StorageAnalyzeViewModel
import com.jaldevel.drive.statistics.StatisticsLogger

internal class PhotoBackupCardView(
    context: Context,
    private val owner: BaseActivity,
    private val backupForAnalyzeRepo: BackupAnalyzeHelper,
    private val viewModel: StorageAnalyzeViewModel
) : AbsStorageAnalyzeCardView(context) {

    /**
     * True when backup was already on as this card was built. After the first update following a
     * click it is set to true. It decides whether a zero count is shown as 0 and 0KB.
     */
    var isInitAutoBackup = backupForAnalyzeRepo.isAutoBackupOpened()

    override fun buttonText(): String {
        return context.getString(R.string.buckup_open)
    }

    override fun descriptionText(): String {
        return context.getString(R.string.free_up_space_on_your_dev)
    }

    override fun labelText(): String {
        return context.getString(R.string.label_photo_to_backup)
    }

    override fun onButtonClick() {
        backupForAnalyzeRepo.enableAutoBackup(owner)
        enableButton(false)
        // post runs the refresh on a later pass of the UI thread's message queue. The refresh
        // reads isAutoBackupOpened again to pick the state.
        post { refreshUI(true) }
        StatisticsLogger.logEvent("storage_analyzer_backup_photo_click")
    }

    fun refreshUI(fromClick: Boolean) {
        if (backupForAnalyzeRepo.isAutoBackupOpened()) {
            hideButton()
            showDataInfoText()
            setLabelText(context.getString(R.string.label_photo_left_num_backup))
            setDescText(context.getString(R.string.backup_switch_opened))
            // A null LiveData means nothing is observed; a pair with either part null is skipped.
            viewModel.getPhotoBackupInfo()?.observe(owner) {
                if (it?.first == null || it.second == null) return@observe
                // For example, (5, "12MB") shows 5 and 12MB. With a zero count, the text becomes 0
                // and 0KB only if isInitAutoBackup is set; otherwise it keeps its previous text.
                // After backup is enabled from a click, the first zero update is skipped and then
                // the flag is set, so later zero updates show 0KB.
                if (it.first != null && it.first ?: -1L > 0) {
                    val content = context.getString(
                        R.string.backup_data_info_photo,
                        it.first,
                        it.second
                    )
                    setDataInfoText(content)
                } else if (isInitAutoBackup) {
                    val content = context.getString(
                        R.string.backup_data_info_photo,
                        0,
                        "0KB"
                    )
                    setDataInfoText(content)
                }
                if (fromClick) {
                    isInitAutoBackup = true
                }
            }
        } else {
            showButton()
            showDataInfoText()
            setLabelText(context.getString(R.string.label_photo_to_backup))
            setDescText(context.getString(R.string.free_up_space_on_your_dev))
            viewModel.getBackupResult(owner)
                ?.observe(
                    owner,
                    Observer {
                        if (it == null) {
                            return@Observer
                        }
                        // as? only checks that data is a Pair, not its element types; anything
                        // else is ignored. A null count is skipped, a null size becomes an empty
                        // string, and a count of zero or less shows 0 and 0KB.
                        val result = it.data as? Pair<Int?, String?> ?: return@Observer
                        result.first?.let { backupCount ->
                            if (backupCount > 0) {
                                val content = context.getString(
                                    R.string.backup_data_info_photo,
                                    result.first,
                                    result.second ?: ""
                                )
                                setDataInfoText(content)
                            } else {
                                val content = context.getString(
                                    R.string.backup_data_info_photo,
                                    0,
                                    "0KB"
                                )
                                setDataInfoText(content)
                            }
                        }
                    }
                )
            // Logged on every refresh that finds backup off.
            StatisticsLogger.logNoBackupEvent("storage_analyzer_no_backup_photo_show")
        }
    }
}
