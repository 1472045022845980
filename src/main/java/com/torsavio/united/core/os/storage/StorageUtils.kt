package com.torsavio.united.core.os.storage

import android.content.Context
import android.os.Environment

object StorageUtils {

    /** The path of the primary shared storage, under which the media store's files lie. */
    @JvmStatic
    fun getDefaultStoragePath(context: Context): String? = Environment.getExternalStorageDirectory()?.absolutePath
}
