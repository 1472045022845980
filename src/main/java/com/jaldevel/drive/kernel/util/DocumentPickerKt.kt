/*
 * Builds a system document-picker intent and launches it for a result from a Fragment or an
 * Activity, recording the requested destination directory in file-level state that
 * getDestDirectory returns afterwards. The file-level mimeTypes array is exposed through
 * getMimeTypes but is not applied automatically: a caller must pass it as the mimeTypes argument
 * to filter the picker. Failures to find a picker are logged and shown as a long toast.
 */
@file:JvmName("DocumentPickerKt")

package com.jaldevel.drive.kernel.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import com.torsavio.kotlin.extension.e

private var destDirectory: String = ""
private var callback: (() -> Unit)? = null

private val mimeTypes: Array<String> = arrayOf("application/x-bittorrent")

fun getMimeTypes(): Array<String> = mimeTypes

fun getDestDirectory(): String = destDirectory

fun openDocumentPicker(
    owner: LifecycleOwner,
    destDirectory: String = "",
    mimeTypes: Array<String>? = null,
    allowMultiple: Boolean? = true,
    requestCode: Int = 18729
) {
    // Every call overwrites the shared value, including with the "" default, so getDestDirectory
    // only reflects the most recent launch.
    com.jaldevel.drive.kernel.util.destDirectory = destDirectory
    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
        putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple)
        addCategory(Intent.CATEGORY_OPENABLE)
// Filter to only show results that can be "opened", such as a
// file (as opposed to a list of contacts or timezones)
        type = "*/*"
//         添加长时持有权限
        addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
        if (!mimeTypes.isNullOrEmpty()) {
            putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
        }
    }
    // Only Fragment and Activity can start the picker; any other LifecycleOwner is just logged and
    // nothing launches.
    when (owner) {
        is Fragment -> {
            try {
                owner.startActivityForResult(intent, requestCode)
                // The callback runs only when startActivityForResult returned without throwing.
                callback?.invoke()
            } catch (e: ActivityNotFoundException) {
                e.e()
                // A detached fragment has no context, so in that case the error is logged without
                // a toast.
                owner.context?.let { Toast.makeText(it, e.message.toString(), Toast.LENGTH_LONG).show() }
            }
        }
        is Activity -> {
            try {
                owner.startActivityForResult(intent, requestCode)
                callback?.invoke()
            } catch (e: ActivityNotFoundException) {
                e.e()
                Toast.makeText(owner, e.message.toString(), Toast.LENGTH_LONG).show()
            }
        }
        else -> {
            "owner must be Activity or Fragment".e()
        }
    }
}
