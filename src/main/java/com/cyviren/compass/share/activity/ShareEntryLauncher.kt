package com.cyviren.compass.share.activity

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * The entry of the share flow: opens the file picker of [SelectShareFileActivity].
 */
object ShareEntryLauncher {

    @JvmStatic
    fun launch(context: Context) {
        val intent = Intent(context, SelectShareFileActivity::class.java)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    @JvmStatic
    fun open(context: Context) = launch(context)
}
