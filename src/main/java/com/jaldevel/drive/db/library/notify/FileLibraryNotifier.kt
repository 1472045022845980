package com.jaldevel.drive.db.library.notify

import android.net.Uri

/**
 * The cloud file library's change uri under the name its callers use; it is
 * [com.jaldevel.drive.db.library.contract.FileLibraryNotifier.notifyUri].
 */
object FileLibraryNotifier {

    @JvmStatic
    fun getFileUri(): Uri = com.jaldevel.drive.db.library.contract.FileLibraryNotifier.notifyUri
}
