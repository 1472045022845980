/*
 * Storage-analysis card offering cleanup of local media. Its button opens
 * LocalMediaCleanupListActivity for a result, and refreshUI shows the button and data-info line,
 * filling the latter from the view model's cleanInfoLiveData.
 */
package com.cyviren.compass.cloudimage.ui.view

import android.content.Context
import android.content.Intent
import com.valnetec.drive.R
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.cloudimage.ui.LocalMediaCleanupListActivity
import com.cyviren.compass.cloudimage.ui.viewmodel.StorageAnalyzerViewModel

class CleanCardView(
    context: Context,
    private val owner: BaseActivity,
    private val viewModel: StorageAnalyzerViewModel
) : AbsStorageAnalyzeCardView(context) {

    override fun labelText() = context.getString(R.string.label_clean)

    override fun descriptionText() = context.getString(R.string.desc_clean_backup_files)

    override fun buttonText() = context.getString(R.string.clean_now)

    override fun onButtonClick() {
        val cleanMediaIntent = Intent(context, LocalMediaCleanupListActivity::class.java)
        // The result returns to the owner activity with request code 10617.
        owner.startActivityForResult(cleanMediaIntent, 10617)
    }

    fun refreshUI() {
        showButton()
        showDataInfoText()
        // The observer is tied to the owner's lifecycle.
        viewModel.cleanInfoLiveData.observe(owner) {
            // Updates are skipped when the pair or either half is null. A positive first value is
            // formatted with both halves; otherwise 0 and "0KB" are formatted instead.
            if (it == null || it.first == null || it.second == null) return@observe
            if (it.first!! > 0) {
                setDataInfoText(context.getString(2132279812, it.first, it.second))
            } else {
                setDataInfoText(context.getString(2132279812, 0, "0KB"))
            }
        }
    }
}
