/*
 * Lists the activities that accept ACTION_SEND for a MIME type and lets the user pick one of them
 * from a dialog. queryShareTargets turns each matching ResolveInfo into a ShareTarget holding an
 * icon, a label, an ActivityInfo and a content string. showShareDialog copies those fields into
 * adapter maps under the companion keys. On a tap, onShareItemClick reads the same keys back, and
 * buildShareIntent sends a copy of the caller's intent straight to that activity. The MIME type of
 * the intent given to showShareDialog decides whether the content goes out as a stream URI or as
 * plain text.
 */
package com.cyviren.compass.sharelink.model

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Build
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.system.FileUriProvider
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.ui.dialog.CustomListAdapter
import com.cyviren.compass.util.NightModeUtils
import java.util.Collections
import kotlin.math.roundToInt

@Tag("SystemSharer")
class SystemShareHelper {

    fun showShareDialog(
        activity: Activity,
        titleResId: Int,
        shareTargets: List<ShareTarget>, shareIntent: Intent
    ): Dialog? {
        // Returns null before creating any Dialog, so no window is attached to an activity that is
        // going away.
        if (activity.isFinishing || activity.isDestroyed) {
            return null
        }

        val dialog = Dialog(activity, R.style.ModerDialogTheme)
        val layoutInflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater
        // Null is also returned when the inflater service is missing or is not a LayoutInflater,
        // so callers must handle null for both causes.
        val containerView = layoutInflater?.inflate(R.layout.choose_app_dialog_layout, null) ?: return null
        dialog.setCancelable(true)
        dialog.setContentView(containerView)
        // dialog.findViewById only finds these views after setContentView above, so the order of
        // these calls matters.
        val titleTv = dialog.findViewById<TextView>(R.id.txt_confirmdialog_title)
        titleTv.setText(titleResId)
        val listView = dialog.findViewById<ListView>(R.id.list_content)
        listView.visibility = View.VISIBLE
        // onShareItemClick reads these keys back, so both sides must change together. The
        // SHARE_CONTENT_ID entry is the ShareTarget's packageName, which queryShareTargets fills
        // with the content string rather than a package name.
        val adapterData = ArrayList<HashMap<String, Any?>>(shareTargets.size)
        for (shareTarget in shareTargets) {
            val map = HashMap<String, Any?>()
            map[ICON_ITEM_ID] = shareTarget.icon
            map[TEXT_ITEM_ID] = shareTarget.label
            map[RESOLVEINFO_CLASS_NAME_ID] = shareTarget.activityInfo
            map[SHARE_CONTENT_ID] = shareTarget.packageName
            adapterData.add(map)
        }
        val listAdapter = CustomListAdapter(
            activity,
            R.layout.icon_text_horizontal_item_layout,
            adapterData, 1
        )
        listView.setAdapter(listAdapter)

        listView.setOnItemClickListener { parent, view, index, positionId ->
            onShareItemClick(
                adapterData,
                this,
                activity,
                shareIntent,
                dialog,
                parent,
                view,
                index,
                positionId
            )
        }
        dialog.setOnCancelListener { dialogInterface -> onDialogCancel(dialogInterface) }
        dialog.show()
        // Converts 12dp to a whole pixel count; for example, density 2.75 gives 33f, used for all
        // four corners.
        val radius = (activity.resources.displayMetrics.density * 12f).roundToInt().toFloat()
        NightModeUtils.applyNightModeDialogForeground(dialog, radius, radius, radius, radius)
        return dialog
    }

    fun queryShareTargets(
        context: Context,
        shareType: String?,
        filterClassNameString: Array<String>,
        resouceTitle: String?,
        extraStrs: String?
    ): List<ShareTarget>? {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = shareType
        shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        val data = ArrayList<ShareTarget>()
        val packageManager = context.packageManager
        // With flags 0, no MATCH_DEFAULT_ONLY filter is applied, so every activity with a matching
        // filter is returned.
        val list = packageManager.queryIntentActivities(shareIntent, 0)
        // Sorts by the label the user sees, so the dialog lists the targets alphabetically.
        Collections.sort(list, ResolveInfo.DisplayNameComparator(packageManager))
        for (resolveInfo in list) {
            val shareTarget = ShareTarget()
            val activityInfo = resolveInfo.activityInfo
            // Skips an activity whose class name exactly matches an entry in
            // filterClassNameString; package names are not compared.
            if (filterClassNameString.contains(activityInfo.name)) {
                continue
            }
            // Falls back to the application icon when the activity has none.
            var icon = resolveInfo.loadIcon(packageManager)
            if (icon == null) {
                icon = activityInfo.applicationInfo.loadIcon(packageManager)
            }
            val labeltext = resolveInfo.loadLabel(packageManager).toString()
            shareTarget.icon = icon
            shareTarget.label = labeltext
            shareTarget.activityInfo = activityInfo
            // The content is extraStrs (only if non-empty) followed by resouceTitle; for example,
            // "Look " and "abc" give "Look abc". A null resouceTitle is appended by StringBuffer
            // as the text "null".
            val packageNameBuilder = StringBuffer()
            if (!TextUtils.isEmpty(extraStrs)) {
                packageNameBuilder.append(extraStrs)
            }
            packageNameBuilder.append(resouceTitle)
            shareTarget.packageName = packageNameBuilder.toString()
            data.add(shareTarget)
        }
        // When nothing matches, the result is an empty list; this code never returns null.
        return data
    }

    private fun buildShareIntent(
        context: Activity,
        shareContent: String,
        shareIntent: Intent,
        activityInfo: ActivityInfo,
        isImageShare: Boolean,
    ): Intent {
        // Copies the caller's intent, so the one shared by every list item stays unchanged between
        // clicks.
        val newIntent = Intent(shareIntent)
        if (isImageShare) {
            // shareContent is handed to FileUriProvider as a file reference and sent as
            // EXTRA_STREAM.
            val fileUriProvider = FileUriProvider()
            newIntent.putExtra(Intent.EXTRA_STREAM, fileUriProvider.getProviderUri(context, shareContent))
            // Assigning flags replaces any flags copied from shareIntent. From N onward, the read
            // grant lets the chosen app open the provider URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                newIntent.flags = (Intent.FLAG_GRANT_READ_URI_PERMISSION
                        or Intent.FLAG_ACTIVITY_NEW_TASK)
            } else {
                newIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                newIntent.flags = newIntent.flags or Intent.FLAG_ACTIVITY_NEW_TASK
            }
        } else {
            newIntent.putExtra(Intent.EXTRA_TEXT, shareContent)
            newIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            newIntent.flags = newIntent.flags or Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // An explicit component sends the intent to the chosen activity without another system
        // chooser.
        newIntent.component = ComponentName(
            activityInfo.applicationInfo.packageName,
            activityInfo.name
        )
        return newIntent
    }

    private fun isImageType(shareType: String?): Boolean {
        return "image/*" == shareType
    }

    companion object {
        private const val ICON_ITEM_ID = "icon"

        private const val TEXT_ITEM_ID = "text"

        private const val RESOLVEINFO_CLASS_NAME_ID = "info"

        private const val SHARE_CONTENT_ID = "shareContent"

        private fun onShareItemClick(
            adapterData: List<HashMap<String, Any?>>,
            systemShareHelper: SystemShareHelper,
            activity: Activity,
            shareIntent: Intent,
            shareDialog: Dialog,
            parent: AdapterView<*>,
            view: View?,
            index: Int,
            positionId: Long,
        ) {
            // Each guard returns before the try block, so a bad row leaves the dialog open and
            // starts nothing.
            val shareMap = adapterData.getOrNull(index) ?: return
            val activityInfo = shareMap[RESOLVEINFO_CLASS_NAME_ID] as? ActivityInfo ?: return
            val shareContent = shareMap[SHARE_CONTENT_ID] as? String ?: return
            val finalIntent = systemShareHelper.buildShareIntent(
                activity, shareContent,
                shareIntent, activityInfo, systemShareHelper.isImageType(shareIntent.type)
            )
            // Any exception from startActivity, such as a target uninstalled since the query,
            // becomes a toast. The dialog is dismissed in finally on both paths.
            try {
                activity.startActivity(finalIntent)
            } catch (e: Exception) {
                ToastUtils.showToast(R.string.no_such_application)
            } finally {
                shareDialog.dismiss()
            }
        }

        // Cancelling the dialog needs no extra handling
        private fun onDialogCancel(dialog: DialogInterface?) {
        }
    }
}
