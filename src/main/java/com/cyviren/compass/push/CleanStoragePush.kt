/*
 * Decides whether to show a local notification that leads the user to storage analysis, and shows
 * it. tryShow checks, in order, for a valid session, for enough days since the last show stored in
 * ConfigManager3, and for used size against a threshold; any failed check only logs. A shown push
 * stores its time, reports an event and, through the interface default, cancels the shared local
 * push handler.
 */
package com.cyviren.compass.push

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.util.StorageTool
import com.google.gson.annotations.SerializedName
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.account.Account
import com.cyviren.compass.cloudimage.ui.StorageAnalyzerActivity
import com.cyviren.compass.extension.PendingIntentHelper
import com.cyviren.compass.ui.MainActivity
import com.cyviren.compass.util.DeviceUtil
import com.cyviren.compass.util.NotificationHelper
import com.cyviren.compass.statistics.StatisticsReporter

/**
 * intervalDays has a serialized name for Gson; thresholdGb is compared directly with StorageTool's
 * used size.
 */
class CleanStoragePush(
    @SerializedName("interval_days")
    private val intervalDays: Int = 3,
    private val thresholdGb: Int = 70,
) : LocalPushShowChecker {

    private fun buildNotification(context: Context): Notification {
        // The target depends on whether the main entry is enabled. Both targets get the same
        // source extras and NEW_TASK, since the notification starts them outside an activity.
        // Assigning flags replaces any flags set earlier.
        val intent = if (DeviceUtil.isMainEntryEnabled()) {
            Intent(context, MainActivity::class.java).apply {
                putExtra(
                    "key_local_push_action",
                    "local_push_action_clean"
                )
            }
        } else {
            Intent(context, StorageAnalyzerActivity::class.java)
        }.apply {
            putExtra("push_from", "from_local_push")
            putExtra("msg_id", "clean_storage")
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // Request code 0 with UPDATE_CURRENT reuses one PendingIntent across shows and refreshes
        // its extras.
        val pendingIntent = PendingIntentHelper.activityPendingIntent(
            context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT
        )
        val title = String.format(
            context.getString(2132279811),
            Account.userId
        )
        val content = context.getString(2132279810)

        val remoteViews = PushNotificationHelper.buildRemoteViews(
            title,
            content,
            R.drawable.push_clean_storage,
            2132279801,
            2132280757,
            800
        )

        return PushNotificationHelper.buildNotification(
            context, pendingIntent, remoteViews, title, content
        )
    }

    fun tryShow() {
        val isLogged = Account.hasValidSession()
        if (!isLogged) {
            logNotShown()
            return
        }

        val lastTs =
            ConfigManager3.getInstance().getLong("last_show_clean_storage_push_time", 0)
        // A stored time of 0 means the push was never shown, so the interval check is skipped the
        // first time.
        if (lastTs > 0 && !PushNotificationHelper.isIntervalElapsed(lastTs, intervalDays)) {
            logNotShown()
            return
        }

        val userSize = StorageTool().getUsedSize()
        if (userSize < thresholdGb) {
            logNotShown()
            return
        }

        val application = BaseApplication.getInstance()
        NotificationHelper.showNotice800(buildNotification(application))
        recordShown()
    }

    override fun logNotShown() {
        logD { "local push can not show ${StorageTool().getUsedSize()}" }
    }

    override fun recordShown() {
        // Calling super keeps the interface default, which cancels the LocalPushManager handler.
        super.recordShown()
        ConfigManager3.getInstance()
            .putLong("last_show_clean_storage_push_time", System.currentTimeMillis())
        StatisticsReporter.reportLocalPushEvent(
            "local_push_show", "clean_storage"
        )
    }
}
