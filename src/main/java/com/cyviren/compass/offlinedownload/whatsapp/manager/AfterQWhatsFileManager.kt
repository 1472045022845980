/*
 * Gives access, on Android R and later, to the status media of a fixed shared-storage folder
 * through the Storage Access Framework. requestPermission shows a dialog that cannot be cancelled,
 * and its confirm button starts a tree-access request with code 1111. The host must pass that
 * activity result on to onActivityResult, which persists the granted URI and tells the listener
 * held by the base class whether access was granted. checkPermission looks for a persisted grant,
 * and loadWhatsFileList then reads the ".Statuses" folder under "Media", keeps the files
 * MediaFileUtils.isIndexable rejects and returns them newest first.
 */
package com.cyviren.compass.offlinedownload.whatsapp.manager

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.documentfile.provider.DocumentFile
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.cyviren.compass.offlinedownload.whatsapp.d.MediaFileUtils
import com.cyviren.compass.offlinedownload.whatsapp.d.SafHelper
import com.cyviren.compass.statistics.EventTraceReporter
import com.cyviren.compass.ui.manager.DialogBuilder
import com.cyviren.compass.ui.manager.DialogCtrListener
import com.cyviren.compass.util.DensityUtils
import com.cyviren.compass.util.NightModeUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Tag("AfterQWhatsFileManager")
@RequiresApi(Build.VERSION_CODES.R)
class AfterQWhatsFileManager(activity: AppCompatActivity) : BaseWhatsFileManager(activity) {
    override fun checkPermission(): Boolean {
        // The same tree id string is used here, in the request and in the load, so changing the
        // folder means changing all three.
        return SafHelper.hasPersistedAccess(activity, "primary:Android/media/com.whatsapp/WhatsApp")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        when (requestCode) {
            // This must match the request code given to requestTreeAccess in requestPermission;
            // results for any other code are ignored.
            1111 -> {
                val uri: Uri? = resultData?.data
                // This runs before resultCode is checked, so an existing grant reports success
                // even when the picker was backed out of.
                if (SafHelper.hasPersistedAccess(activity, "primary:Android/media/com.whatsapp/WhatsApp")) {
                    // 已经有权限了，就不需要再请求了
                    EventTraceReporter.clickEventTrace(
                        "wa_permisson_on",
                        "wa_status_saver",
                        "",
                        "",
                    ) {}
                    getListener()?.onGrantPermission(true)
                    return
                }
                if (resultCode == Activity.RESULT_OK) {
                    if (uri != null) {
                        try {
                            // Persisting the grant lets checkPermission pass after a restart; a
                            // failure here is only logged, and success is still reported.
                            activity.contentResolver.takePersistableUriPermission(
                                uri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION
                                        or Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
                            )
                        } catch (e: Exception) {
                            e.d()
                        }
                        EventTraceReporter.clickEventTrace(
                            "wa_permisson_on",
                            "wa_status_saver",
                            "",
                            "",
                        ) {}
                        getListener()?.onGrantPermission(true)
                    }
                } else {
                    // Any non-OK result without an existing grant reports false.
                    getListener()?.onGrantPermission(false)
                }
            }
        }
    }

    override fun requestPermission() {
        val dialogBuilder = DialogBuilder()
        val confirm = activity.getString(2132283144)
        val dialog = dialogBuilder.createDialog(
            activity, activity.getString(R.string.to_save_statuses_anytime),
            null, confirm, "", false,
            null, R.drawable.permission_dialog_background,
            -1, false
        )
        // Only the confirm button starts the tree request; cancel does nothing.
        dialogBuilder.setDialogCtrListener(object : DialogCtrListener {
            override fun onOkBtnClick() {
                EventTraceReporter.clickEventTrace(
                    "popup_button_click",
                    "wa_status_saver",
                    "",
                    "",
                ) {}
                SafHelper.requestTreeAccess(
                    activity, 1111, "primary:Android/media/com.whatsapp/WhatsApp"
                )
            }

            override fun onCancelBtnClick() {

            }
        })
        // A view event is logged each time the dialog is shown.
        dialog.setOnShowListener {
            onPopupShown(it)
        }
        dialog.setCancelable(false)
        // The listeners are already attached, but nothing is shown once the activity is finishing
        // or destroyed.
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        dialog.show()
        // twellve is 9dp converted to pixels and is used for all four corners.
        val twellve = DensityUtils.dpToPx(9f).toFloat()
        NightModeUtils.applyNightModeDialogForeground(dialog, twellve, twellve, twellve, twellve)
    }

    private fun onPopupShown(di: DialogInterface) {
        EventTraceReporter.logView("popup_show", "wa_status_saver", "", "")
    }

    override suspend fun loadWhatsFileList(): List<DocumentFile> {
        val resultList = mutableListOf<DocumentFile>()
        // Listing files and reading lastModified both go through the content resolver, so the work
        // runs on the IO dispatcher.
        val result = withContext(Dispatchers.IO) {
            val docfile = DocumentFile.fromTreeUri(
                activity,
                SafHelper.buildDocumentUri2("primary:Android/media/com.whatsapp/WhatsApp", true),
            )
            // If any step is null, such as no tree access or a missing folder, the result ends as
            // an empty list.
            val files = docfile?.findFile("Media")?.findFile(".Statuses")
                ?.listFiles()
            var start = System.currentTimeMillis()
            // Only entries for which isIndexable returns false are kept.
            val v = files?.filterNot {
                MediaFileUtils.isIndexable(it)
            }
            "filter 耗时:${System.currentTimeMillis() - start}".d()
            start = System.currentTimeMillis()
            // Falls back to the unsorted list if sorting fails
            runCatching {
                // Newest first, so a file modified at 200 comes before one modified at 100.
                val vs = v?.sortedByDescending { it.lastModified() }
                "sortedByDescending 耗时:${System.currentTimeMillis() - start}".d()
                vs ?: emptyList()
            }.getOrDefault(v ?: emptyList())
        }
        // The caller always gets a new mutable list, empty when nothing was found.
        if (result.isNotEmpty()) {
            resultList.addAll(result)
        }
        return resultList
    }

}
