package com.cyviren.compass

import android.app.Activity
import android.content.Intent
import com.cyviren.compass.backup.ui.SelectBackupFolderActivity

/**
 * Opens the picker of the local folders to back up, and reads the command that a web page left on
 * the clipboard for the app (a moder:// link).
 */
object FolderPickerLauncher {
    @JvmStatic
    fun getInstance(): FolderPickerLauncher = this

    @JvmStatic
    fun launch(activity: Activity) {
        activity.startActivity(Intent(activity, SelectBackupFolderActivity::class.java))
    }

    /** The clipboard text as a command, trimmed; empty when there is none. */
    fun decodeCommand(command: CharSequence?): String = command?.toString()?.trim().orEmpty()
}
