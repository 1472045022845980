package com.cyviren.compass.shareresource.module

import android.app.Activity
import android.os.Build
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.torsavio.united.core.util.mainthread.MainHandlerHolder

private const val KEY_SHOW_RESOURCE_ATTCH_FILE = "show_resource_attch_file"

// Runs the task no earlier than one second after startTimeMillis, posting it to the main handler if needed
fun runAfterMinimumDelay(startTimeMillis: Long, task: () -> Unit) {
    // Example: start 5000 ms, now 5400 ms, remaining 600, so the task is posted 600 ms later;
    // otherwise it runs at once on the calling thread.
    val remaining = startTimeMillis + 1000 - System.currentTimeMillis()
    if (remaining > 0) {
        MainHandlerHolder.getMainHandler().postDelayed({ task() }, remaining)
    } else {
        task()
    }
}

fun Activity.getShowResourceFile(): CloudFile? {
    // The typed getParcelableExtra overload exists only from API 33.
    return if (Build.VERSION.SDK_INT >= 33) {
        // SDK 33+ 使用新版 API
        intent?.getParcelableExtra(KEY_SHOW_RESOURCE_ATTCH_FILE, CloudFile::class.java)
    } else {
        @Suppress("DEPRECATION")
        intent?.getParcelableExtra(KEY_SHOW_RESOURCE_ATTCH_FILE)
    }
}

fun Activity.setShowResourceFile(file: CloudFile) {
    intent?.putExtra(KEY_SHOW_RESOURCE_ATTCH_FILE, file)
}

/** A saved file becomes the page's shown resource, which the result dialog's view button opens. */
fun handleSavedFile(activity: Activity, file: CloudFile) = activity.setShowResourceFile(file)
