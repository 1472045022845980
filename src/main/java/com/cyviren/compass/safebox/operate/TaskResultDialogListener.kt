/*
 * Handles the buttons of the task-result tips dialog. OK opens FileManagerDupFilesActivity when
 * resultType is 2 and FileManagerFailedListActivity for any other value. Both buttons dismiss the
 * dialog.
 */
package com.cyviren.compass.safebox.operate

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import com.cyviren.compass.files.ui.cloudfile.FileManagerDupFilesActivity
import com.cyviren.compass.files.ui.cloudfile.FileManagerFailedListActivity
import com.cyviren.compass.ui.manager.DialogCtrListener

class TaskResultDialogListener(
    private val resultType:Int,
    private val activity:Activity,
    private val dialog: Dialog):DialogCtrListener {

    override fun onCancelBtnClick() {
        dialog.dismiss()
    }

    override fun onOkBtnClick() {
        if (resultType == 2) {
            // 意为重复任务
            val intent = Intent(activity, FileManagerDupFilesActivity::class.java)
            // The duplicates screen always receives task type 0; only the failed-list screen gets
            // the result type.
            intent.putExtra("extra_task_type", 0)
            activity.startActivity(intent)
        } else {
            val intent = Intent(activity, FileManagerFailedListActivity::class.java)
            intent.putExtra("extra_file_manager_failed_type", resultType)
            activity.startActivity(intent)
        }
        // Dismissed after the activity is started, so the dialog closes whichever screen opens.
        dialog.dismiss()
    }
}
