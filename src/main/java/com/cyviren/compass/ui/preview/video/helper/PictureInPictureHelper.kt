/*
 * Checks whether the app may use picture-in-picture and whether an activity is in that mode now,
 * and offers a confirm dialog that leads to the system picture-in-picture settings page. The
 * permission check reads the app-op for the application's own uid and package, so it needs no
 * activity. The dialog path builds the dialog, attaches a PipDialogListener holding that dialog
 * and the activity, and only then shows it. Below Android O both checks give false.
 */
package com.cyviren.compass.ui.preview.video.helper

import android.app.Activity
import android.app.AppOpsManager
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.jaldevel.drive.kernel.BaseShellApplication
import com.cyviren.compass.ui.manager.CommonDialogManager
import com.cyviren.compass.ui.manager.DialogCtrListener

/**
 * fun:小窗功能帮助类
 */
object PictureInPictureHelper {

    /** The helper itself, for Java callers that ask for an instance. */
    @JvmField
    val instance: PictureInPictureHelper = this

    /**
     * fun:是否有开启权限
     */
    fun isPipPermissionGranted(): Boolean {
        // The picture-in-picture app-op exists only from API 26, so older systems count as not
        // granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false
        }
        // Only MODE_ALLOWED counts as granted; ignored, errored or default modes all give false.
        return (BaseShellApplication.getInstance()
            .getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager)
            .checkOpNoThrow(
                AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                BaseShellApplication.getInstance().applicationInfo.uid,
                BaseShellApplication.getInstance().packageName
            ) == AppOpsManager.MODE_ALLOWED
    }

    fun isInPipMode(activity: Activity?): Boolean {
        // A null activity or an API below 26 gives false before isInPictureInPictureMode is read,
        // because && stops at the first false.
        return activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && activity.isInPictureInPictureMode
    }

    /**
     * fun:打开小窗权限页面
     */
    private fun openPipSettings(context: Context) {
        Intent(Settings.ACTION_PICTURE_IN_PICTURE_SETTINGS).also { intent ->
            if (context !is Activity) {
                // A context that is not an activity cannot start an activity without a new task
                // flag; from an activity the settings page joins the current task.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            // The package uri points the settings screen at this app.
            intent.data = Uri.parse("package:${context.packageName}")
            context.startActivity(intent)
        }
    }

    fun showPipPermissionDialog(activity: Activity?) {
        val dialogUtil = CommonDialogManager()
        val dialog = dialogUtil.showConfirmDialogFromResIds(
            activity,
            com.valnetec.drive.R.string.alert_tips,
            com.valnetec.drive.R.string.picture_in_picture_permission_confirm_tips,
            com.valnetec.drive.R.string.jump_settings,
            2132281281
        )
        // The listener is set before show, so both buttons reach PipDialogListener, which
        // dismisses this same dialog.
        dialogUtil.setDialogListener(PipDialogListener(dialog, activity))
        dialog.show()
    }

    class PipDialogListener(private val dialog: Dialog, private val activity: Activity?) : DialogCtrListener {
        override fun onCancelBtnClick() {
            dialog.dismiss()
        }

        override fun onOkBtnClick() {
            dialog.dismiss()
            // With a null activity, OK only dismisses the dialog and no settings page opens.
            activity?.let {
                openPipSettings(it)
            }
        }
    }
}
