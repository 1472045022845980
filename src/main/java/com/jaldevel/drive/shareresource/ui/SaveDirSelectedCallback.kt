/*
 * Callback run once a target folder is chosen. It records the folder on the fragment, starts the
 * save, and then reports a click event whose parameters come from SaveClickTraceBlock.
 */
package com.jaldevel.drive.shareresource.ui

import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.statistics.clickEventTrace
import com.cyviren.compass.shareresource.ui.DetailContentFragment

/**
 * 保存文件夹选择后回调
 */
internal class SaveDirSelectedCallback(
    private val fragment: DetailContentFragment,
) : (CloudFile, Boolean) -> Unit {
    override fun invoke(selectedFile: CloudFile, bothSaved: Boolean) {
        onSaveDirSelected(selectedFile, bothSaved)
    }

    private fun onSaveDirSelected(selectedFile: CloudFile, bothSaved: Boolean) {
        // Stored before saveFile is called, so the fragment already holds the chosen folder when
        // the save starts.
        fragment.rootSelectFilePath = selectedFile
        fragment.saveFile(bothSaved)
        // The event is sent after saveFile returns, and bothSaved is forwarded so the event
        // records "both" or "cloud".
        clickEventTrace(
            "resource_save_result_click",
            "detail",
            "detail",
            "null",
            SaveClickTraceBlock(fragment, bothSaved)
        )
    }
}
