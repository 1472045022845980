package com.jaldevel.drive.db.record.contract

import android.net.Uri
import com.jaldevel.drive.db.BaseContract

/** The record table's uri (RecordProvider's "record" path): one row per operation of the user. */
object RecordContent {
    private val CONTENT_URI: Uri = Uri.parse("content://" + BaseContract.AUTHORITY).buildUpon()
        .appendPath("record").build()

    @JvmStatic
    fun getContentUri(): Uri = CONTENT_URI
}
