/*
 * Turns an incoming intent into a share launch of Navigate. It sets the share-file extra, drops
 * NO_HISTORY, and starts in a new task that clears the activities above Navigate.
 */
package com.cyviren.compass.ui

import android.content.Intent
import com.cyviren.compass.BaseActivity

object ShareIntentHelper {

    private const val EXTRA_IS_SHARE_FILE = "com.jaldevel.drive.extra.IS_SHARE_FILE"

    @JvmStatic
    fun prepareShareIntent(intent: Intent, activity: BaseActivity) {
        if (intent.extras?.containsKey(EXTRA_IS_SHARE_FILE) == true) {
            intent.extras?.remove(EXTRA_IS_SHARE_FILE)
        }
        intent.putExtra(EXTRA_IS_SHARE_FILE, true)
        intent.setClass(activity, Navigate::class.java)
        // Only NO_HISTORY is cleared, and every other existing flag is kept.
        intent.flags = intent.flags and (Intent.FLAG_ACTIVITY_NO_HISTORY.inv())
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
    }
}
