/*
 * Builds the intent that opens a local copy of a cloud document in DocumentViewerActivity, checks
 * whether a file can be previewed by delegating to PreviewSupport, and supplies two fixed string
 * constants. The object forwards each top-level function unchanged as a @JvmStatic member, so
 * callers can use either form.
 */
package com.cyviren.compass.document.launch

import android.content.Context
import android.content.Intent
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.util.RFile
import com.cyviren.compass.document.statistics.PreviewSupport
import com.cyviren.compass.document.ui.DocumentViewerActivity

/**
 * The argument order differs from getStartIntent: the local file comes first here, the context
 * first there.
 */
fun createViewerIntent(
    localFile: RFile,
    context: Context,
    cloudFile: CloudFile,
    from: String?
): Intent = DocumentViewerActivity.getStartIntent(
    context,
    localFile,
    cloudFile,
    from
)

fun canOpenDocument(fileName: String, size: Long) = PreviewSupport.canPreview(fileName, size)

/**
 * Both constants return the same literal on every call.
 */
fun getDownloadAction() = "action_document_download"

fun getCloudFileKey() = "key_cloud_file"

/** The callers' name for the functions of this file. */
object DocumentIntents {
    @JvmStatic
    fun createViewerIntent(localFile: RFile, context: Context, cloudFile: CloudFile, from: String?): Intent =
        com.cyviren.compass.document.launch.createViewerIntent(localFile, context, cloudFile, from)

    @JvmStatic
    fun canOpenDocument(fileName: String, size: Long) =
        com.cyviren.compass.document.launch.canOpenDocument(fileName, size)

    @JvmStatic
    fun getDownloadAction() = com.cyviren.compass.document.launch.getDownloadAction()

    @JvmStatic
    fun getCloudFileKey() = com.cyviren.compass.document.launch.getCloudFileKey()
}
