package com.cyviren.compass.transfer.task

import android.net.Uri
import com.cyviren.compass.BaseApplication
import com.jaldevel.drive.db.transfer.contract.TransferContract
import java.io.File

/**
 * Finds the local copies that this user's finished downloads left (the local_url of the finished
 * download tasks), so that a file downloaded again reuses its copy.
 */
object DownloadedUriHelper {

    /** The local copy of the newest finished download of [serverPath] that still exists, or null. */
    @JvmStatic
    fun findDownloadedPath(serverPath: String?, bduss: String): String? {
        if (serverPath.isNullOrEmpty()) return null
        return finishedLocalUrls(bduss, "remote_url=?", arrayOf(serverPath)).firstOrNull { exists(it) }
    }

    /** The first of [uris] that a finished download of this user recorded as its local copy, or null. */
    @JvmStatic
    fun findDownloadedUri(uris: List<String>, bduss: String): String? {
        if (uris.isEmpty()) return null
        val recorded = finishedLocalUrls(bduss, "local_url IN (${uris.joinToString(",") { "?" }})",
            uris.toTypedArray()).toSet()
        return uris.firstOrNull { it in recorded }
    }

    private fun finishedLocalUrls(bduss: String, selection: String, args: Array<String>): List<String> {
        val cursor = try {
            BaseApplication.getInstance2().contentResolver.query(
                TransferContract.DownloadTasks.buildFinishedTasksUri(bduss), arrayOf("local_url"),
                selection, args, "date DESC")
        } catch (e: RuntimeException) {
            null
        } ?: return emptyList()
        return cursor.use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
    }

    private fun exists(localUrl: String): Boolean {
        val uri = Uri.parse(localUrl)
        return when (uri.scheme) {
            "content" -> try {
                BaseApplication.getInstance2().contentResolver.query(uri, null, null, null, null)
                    ?.use { it.count > 0 } ?: false
            } catch (e: RuntimeException) {
                false
            }
            "file" -> File(uri.path.orEmpty()).exists()
            else -> File(localUrl).exists()
        }
    }
}
