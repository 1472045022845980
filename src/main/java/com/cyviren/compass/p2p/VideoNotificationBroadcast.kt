/*
 * Handles its broadcast by initializing the app, passing the context to NotificationHelper, then
 * recording the push click and the received action when an intent is present. Any failure is
 * reported to GaeaExceptionCatcher instead of propagating.
 */
package com.cyviren.compass.p2p

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.cyviren.compass.base.AppInitializer
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.sns.util.NotificationHelper
import com.cyviren.compass.statistics.BroadcastStat
import com.cyviren.compass.statistics.EventTracker

class VideoNotificationBroadcast : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        kotlin.runCatching {
            AppInitializer.init(context)
            NotificationHelper.instance.handle(context)
            // A null intent skips only the tracking; initialization and the helper call still run.
            intent?.let {
                EventTracker.trackPushClick(it)
                BroadcastStat.reportReceive(it.action)
            }
        }.onFailure {
            GaeaExceptionCatcher.handler(it)
        }
    }
}
