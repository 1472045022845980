package com.torsavio.united.core.os

import android.content.Context

object AppVersion {
    /** The app's version name, or null when the package cannot be read. */
    @JvmStatic
    fun get(context: Context): String? = runCatching {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }.getOrNull()
}
