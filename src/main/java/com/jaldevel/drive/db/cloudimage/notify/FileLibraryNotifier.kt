package com.jaldevel.drive.db.cloudimage.notify

import android.net.Uri

/**
 * Change uris of the cloud file library's parts. The images uri lies below the library's uri
 * ([com.jaldevel.drive.db.library.contract.FileLibraryNotifier.notifyUri]), so observers of the
 * whole library hear of image changes too.
 */
object FileLibraryNotifier {

    object Images {
        private val uri: Uri = com.jaldevel.drive.db.library.contract.FileLibraryNotifier.notifyUri
            .buildUpon().appendPath("images").build()

        @JvmStatic
        fun getUri(): Uri = uri
    }
}
