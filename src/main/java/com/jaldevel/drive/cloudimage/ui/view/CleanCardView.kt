/*
 * Card offering cleanup of local media. Its button opens the cleanup list activity through the
 * owner activity. refreshUI shows the button and fills the data line from the view model's clean
 * info, which is a count paired with a size string.
 */
package com.jaldevel.drive.cloudimage.ui.view

import android.content.Context
import android.content.Intent

import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.cloudimage.ui.LocalMediaCleanupListActivity
import com.jaldevel.drive.cloudimage.ui.viewmodel.StorageAnalyzeViewModel

internal class CleanCardView(
    context: Context,
    private val owner: BaseActivity,
    private val viewModel: StorageAnalyzeViewModel
) : AbsStorageAnalyzeCardView(context) {

    override fun buttonText(): String {
        return context.getString(R.string.clean_now)
    }

    override fun descriptionText(): String {
        return context.getString(R.string.desc_clean_backup_files)
    }

    override fun labelText(): String {
        return context.getString(R.string.label_clean)
    }

    /**
     * The result comes back to the owner activity's onActivityResult under request code 10617, so
     * the owner must match that code.
     */
    override fun onButtonClick() {
        owner.startActivityForResult(
            Intent(context, LocalMediaCleanupListActivity::class.java),
            10617
        )
    }

    fun refreshUI() {
        showButton()
        showDataInfoText()
        viewModel.getCleanInfo().observe(owner) {
            // A pair with either part null is skipped, and the previous text stays.
            if (it?.first == null || it.second == null) return@observe
            // Elvis binds tighter than >, so this reads as (first ?: 0) > 0. For example, (3,
            // "2MB") formats 3 and 2MB, while a count of 0 always shows 0 and 0KB whatever size
            // came with it.
            if (it.first ?: 0 > 0) {
                val dataInfoContent = context.getString(
                    R.string.cleaner_data_info,
                    it.first,
                    it.second
                )
                setDataInfoText(dataInfoContent)
            } else {
                val dataInfoContent = context.getString(
                    R.string.cleaner_data_info,
                    0,
                    "0KB"
                )
                setDataInfoText(dataInfoContent)
            }
        }
    }
}
