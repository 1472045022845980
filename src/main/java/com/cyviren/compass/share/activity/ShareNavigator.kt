package com.cyviren.compass.share.activity

import android.content.Context
import android.content.Intent

/**
 * Opens the panel of the files picked for sharing (SelectShareFileDetailActivity); the picks
 * themselves stay in ShareCloudFileCache.
 */
object ShareNavigator {
    fun start(context: Context) {
        context.startActivity(Intent(context, SelectShareFileDetailActivity::class.java))
    }
}
