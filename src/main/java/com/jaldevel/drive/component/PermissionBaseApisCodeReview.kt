/*
 * Dialog and statistics helpers around permissions. The DialogBuilder functions wrap caller
 * lambdas in a DialogCtrListener, attach it to the builder before building, and return the Dialog,
 * or a Dialog and LinearLayout pair, for the caller to use. The DialogFragmentBuilder functions
 * inflate a layout, wire one confirm view to dismiss the fragment before acting, and show the
 * fragment themselves. The two logging functions map known Android permission names to counters.
 */
package com.jaldevel.drive.component

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Pair
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.fragment.app.FragmentActivity
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.e
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.cyviren.compass.business.paths.AppConfig
import com.cyviren.compass.business.widget.dialog.DialogFragmentBuilder
import com.cyviren.compass.statistics.BroadcastStat
import com.cyviren.compass.statistics.StatisticsLogForMutilFields
import com.cyviren.compass.ui.manager.DialogBuilder
import com.cyviren.compass.ui.manager.DialogCtrListener
import com.cyviren.compass.util.NightModeUtils
import com.cyviren.compass.util.NotificationHelper

/**
 * Built once, when this file's top-level properties are first initialised, from the base URL
 * AppConfig gives at that moment plus a fixed path.
 */
val bannerUrl = AppConfig.getBaseUrl() + "/moder_cdn_resource/banner_manage_storage_permisson.webp"

fun showStorageDialog(activity: Activity, title: String?, subTitle: String?, content: String?,
    isShowCycle: Boolean, submitstr: String?, @DrawableRes illustration: Int, isCanceledOnOutside: Boolean,
    onOkClick: () -> Unit): Dialog? {
    val builder = DialogBuilder()
    // OK runs onOkClick; cancel is left empty, so dismissing does nothing beyond closing.
    val controller = object : DialogCtrListener {
        override fun onOkBtnClick() {
            onOkClick()
        }

        override fun onCancelBtnClick() {
        }
    }
    // The listener must be set before showPermissionDialog builds the dialog, or OK clicks would
    // not reach onOkClick.
    builder.setDialogCtrListener(controller)
    // A fixed title resource fills the first text slot and the caller's title comes second; the
    // dialog may be null, which is returned as is.
    val dialog = builder.showPermissionDialog(activity, activity.getString(R.string.notify_permission_title),
        title, subTitle, content, isShowCycle, submitstr, illustration, -1, isCanceledOnOutside)
    return dialog
}

fun showSingleButtonDialog(activity: Activity, contentId: Int, onOkBtnClick: () -> Unit): Pair<Dialog, LinearLayout>? {
    val builder = DialogBuilder()
    // Only OK reaches the caller; the title and message come from fixed resources and only
    // contentId varies.
    val controller = object : DialogCtrListener {
        override fun onOkBtnClick() {
            onOkBtnClick()

        }

        override fun onCancelBtnClick() {
        }
    }
    builder.setDialogCtrListener(controller)
    val pair = builder.showContentDialog(activity, activity.getString(R.string.dialog_no_permission_title),
        activity.getString(R.string.dialog_af_cloudp_no_permission), contentId)
    return pair
}

fun showTwoButtonDialog(activity: Activity, title: String?, subTitle: String?,
    isShowCycle: Boolean, submitstr: String?, @DrawableRes illustration: Int, isCanceledOnOutside: Boolean,
    onOkClick: () -> Unit, onCancelClick: () -> Unit): Dialog? {
    val builder = DialogBuilder()
    // Unlike the other two DialogBuilder helpers, cancel here forwards to onCancelClick.
    val controller = object : DialogCtrListener {
        override fun onOkBtnClick() {
            onOkClick()
        }

        override fun onCancelBtnClick() {
            onCancelClick()
        }
    }
    builder.setDialogCtrListener(controller)
    // Button labels are fixed to the OK and Cancel strings; only title, subtitle and the rest come
    // from the caller. The dialog is built, not shown: the caller shows it.
    builder.setCanceledOnTouchOutside(isCanceledOnOutside)
    val dialog = builder.createDialog(activity, title, subTitle, activity.getString(R.string.ok),
        activity.getString(R.string.cancel), true, null, illustration, -1, true)
    return dialog
}

fun enableAdSetting() {
    // Turns on requests for the hot app-open ad; nothing here turns them off again.
    AdManager.hotAppOpenAd.setRequestEnabled(true)
}

fun showStoragePermissionDialog(activity: FragmentActivity, requestCode: Int) {
    // The lambda runs with the inflated view and the fragment, loading bannerUrl into ivHint and
    // wiring tvConfirm.
    val builder = DialogFragmentBuilder(R.layout.dailog_manage_storage_permission_layout, DialogFragmentBuilder.Theme.CENTER
    ) { v, dialogFragment ->
            GlideImageLoader.getInstance().loadImageSimple(bannerUrl, v.findViewById<ImageView>(R.id.ivHint))
            val ok = v.findViewById<View>(R.id.tvConfirm)
            ok.setOnClickListener {
                // dismissAllowingStateLoss does not throw if the activity has already saved its
                // state, so the dialog closes before the settings page opens.
                dialogFragment.dismissAllowingStateLoss()
                // Opens the system "all files access" settings page for this app
                try {
                    // The package URI points the all-files-access settings page at this app, and
                    // the result comes back to the activity's onActivityResult with requestCode.
                    activity.startActivityForResult(
                        Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                            .setData(Uri.parse("package:" + activity.getPackageName())), requestCode)
                } catch (e: ActivityNotFoundException) {
                    // If no activity handles the intent, the exception is passed to e() and
                    // nothing else happens, with the dialog already dismissed.
                    e.e()
                }
            }
        }
    // Back cancels the dialog but taps outside do not, so it can only be left by back or the
    // confirm view.
    builder.setCancelOnBack(true)
    builder.setCanceledOnTouchOutside(false)
    builder.show(activity)
}

fun setDialogRadius(dialog: Dialog, radius: Float) {
    // The same radius is applied to all four corners.
    NightModeUtils.applyNightModeDialogForeground(dialog, radius, radius, radius, radius)
}

fun showCustomDialog(activity: FragmentActivity, layoutId: Int,
    viewId: Int, confirmClick: () -> Unit, tag: String) {
    val builder = DialogFragmentBuilder(layoutId, DialogFragmentBuilder.Theme.CENTER
    ) { v, dialogFragment ->
            val ok = v.findViewById<View>(viewId)
            ok.setOnClickListener {
                // Dismissing comes before confirmClick, so the callback runs with the dialog
                // already closed.
                dialogFragment.dismissAllowingStateLoss()
                confirmClick()
            }
        }
    builder.setCancelOnBack(true)
    builder.setCanceledOnTouchOutside(false)
    // Unlike showStoragePermissionDialog, this shows through show2 with the caller's tag.
    builder.show2(activity, tag)
}

fun openPermissionSettings(context: Context, action: Int) {
    // Only forwards context and action to NotificationHelper.emptyNotify.
    NotificationHelper.emptyNotify(context, action)
}

fun logStatisticsAction(action: String) {
    // Passes the action string straight to BroadcastStat.reportReceive.
    BroadcastStat.reportReceive(action)
}

fun logGrantedPermissions(permissions: Array<out String?>?) {
    // A null or empty array logs nothing; each entry matching one of the ten listed permissions
    // adds one to its granted_ counter, null or unlisted entries are skipped, and repeats count
    // again, e.g. [CAMERA, CAMERA, null] adds two to the camera counter.
    permissions?.takeIf {
        it.isNotEmpty()
    }?.forEach { it ->
        when (it) {
            android.Manifest.permission.READ_SMS -> StatisticsLogForMutilFields.getInstance().
            updateCount("granted_permission_read_sms")

            android.Manifest.permission.READ_CALL_LOG -> StatisticsLogForMutilFields.getInstance().
            updateCount("granted_permission_read_call_log")

            android.Manifest.permission.ACCESS_FINE_LOCATION -> StatisticsLogForMutilFields.getInstance().
            updateCount("granted_permission_access_fine_location")

            android.Manifest.permission.READ_EXTERNAL_STORAGE -> StatisticsLogForMutilFields.getInstance().
            updateCount("granted_permission_read_external_storage")

            android.Manifest.permission.ACCESS_COARSE_LOCATION -> StatisticsLogForMutilFields.getInstance().
            updateCount("granted_permission_access_coarse_location")

            android.Manifest.permission.SEND_SMS ->
                StatisticsLogForMutilFields.getInstance().updateCount("granted_permission_send_sms")

            android.Manifest.permission.WRITE_CONTACTS -> StatisticsLogForMutilFields.getInstance().
            updateCount("granted_permission_write_contacts")

            android.Manifest.permission.CAMERA ->
                StatisticsLogForMutilFields.getInstance().updateCount("granted_permission_camera")

            android.Manifest.permission.WRITE_EXTERNAL_STORAGE -> StatisticsLogForMutilFields.getInstance().
            updateCount("granted_permission_write_external_storage")

            android.Manifest.permission.READ_CONTACTS -> StatisticsLogForMutilFields.getInstance().
            updateCount("granted_permission_read_contacts")
        }
    }
}

fun logRequestedPermissions(permissions: Array<out String?>?) {
    // Matches the same ten permissions as logGrantedPermissions but adds to request_ counters; the
    // two lists have to be edited together so granted and requested counts stay comparable.
    permissions?.takeIf {
        it.isNotEmpty()
    }?.forEach { it ->
        when (it) {
            android.Manifest.permission.READ_SMS -> StatisticsLogForMutilFields.getInstance()
                .updateCount("request_permission_read_sms")

            android.Manifest.permission.READ_CALL_LOG ->
                StatisticsLogForMutilFields.getInstance().updateCount("request_permission_read_call_log")

            android.Manifest.permission.ACCESS_FINE_LOCATION -> StatisticsLogForMutilFields.getInstance().
            updateCount("request_permission_access_fine_location")

            android.Manifest.permission.READ_EXTERNAL_STORAGE -> StatisticsLogForMutilFields.getInstance().
            updateCount("request_permission_read_external_storage")

            android.Manifest.permission.ACCESS_COARSE_LOCATION -> StatisticsLogForMutilFields.getInstance().
            updateCount("request_permission_access_coarse_location")

            android.Manifest.permission.SEND_SMS ->
                StatisticsLogForMutilFields.getInstance().updateCount("request_permission_send_sms")

            android.Manifest.permission.WRITE_CONTACTS -> StatisticsLogForMutilFields.getInstance().
            updateCount("request_permission_write_contacts")

            android.Manifest.permission.CAMERA ->
                StatisticsLogForMutilFields.getInstance().updateCount("request_permission_camera")

            android.Manifest.permission.WRITE_EXTERNAL_STORAGE -> StatisticsLogForMutilFields.getInstance().
            updateCount("request_permission_write_external_storage")

            android.Manifest.permission.READ_CONTACTS -> StatisticsLogForMutilFields.getInstance().
            updateCount("request_permission_read_contacts")
        }
    }
}
