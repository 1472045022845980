/*
 * Counts the current account's cloud files that are not directories and lie outside the safebox
 * path, with a JvmStatic holder for Java callers.
 */
package com.cyviren.compass.home.util

import android.content.Context
import android.net.Uri
import androidx.annotation.WorkerThread
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract
import com.torsavio.kotlin.database.extension.count
import com.torsavio.kotlin.database.extension.singleWhere
import com.cyviren.compass.account.Account

@WorkerThread
fun countFiles(context: Context): Int {
    val uri: Uri = CloudFileContract.FilesContract.getFilesUri(Account.nduss)
    // Runs a blocking count query; in SQL LIKE each underscore matches any single character, not
    // only a literal underscore.
    return uri.singleWhere("isdir=0 AND server_path NOT LIKE '/_pcs_.safebox%'").count(context)
}

/** Holder through which the home card list reaches [countFiles]. */
object CloudFileCounter {
    @WorkerThread
    @JvmStatic
    fun countFiles(context: Context) = com.cyviren.compass.home.util.countFiles(context)
}
