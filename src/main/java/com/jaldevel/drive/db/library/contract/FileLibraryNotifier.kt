package com.jaldevel.drive.db.library.contract

import android.net.Uri
import com.jaldevel.drive.db.BaseContract

/**
 * The cloud file library as its observers see it: one uri that is notified whenever cached cloud
 * files change, and the name of the video duration column that the record views add to a file.
 */
object FileLibraryNotifier {

    val notifyUri: Uri = Uri.parse("content://" + BaseContract.AUTHORITY).buildUpon()
        .appendPath("file_library").build()

    @JvmStatic
    fun getDurationColumn(): String = "video_duration"
}
