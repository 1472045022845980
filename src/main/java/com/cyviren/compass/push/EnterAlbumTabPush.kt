/*
 * Decides whether to post a local notification that invites the user back to the album timeline
 * tab, and posts it if so. checkAndNotify reads two stored timestamps and stops early if the tab
 * was visited recently or the push was shown recently. Otherwise it starts AlbumTabCheckTask,
 * which counts cloud images added since the last visit. If the count is positive, the task builds
 * and shows the notification and calls recordShown. In every other case skipCheck hands control to
 * the next local push check, so each path ends by either showing this push or passing it on.
 */
package com.cyviren.compass.push

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.architecture.net.BaseAsyncTask
import com.google.gson.annotations.SerializedName
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.account.Account
import com.cyviren.compass.base.utils.MessageDispatcher
import com.cyviren.compass.cloudimage.domain.DefaultCloudImageRepository
import com.cyviren.compass.extension.PendingIntentHelper
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.MainActivity
import com.cyviren.compass.util.NotificationHelper

/**
 * Both windows are in days and carry Gson field names. PushMessageHandler constructs this class
 * with no arguments, so it gets the defaults of 3 and 2.
 */
class EnterAlbumTabPush(
    @SerializedName("interval_days") private val intervalDays: Int = 3,
    @SerializedName("since_last_enter_album_tab") private val sinceLastEnterAlbumTab: Int = 2
) : LocalPushShowChecker {

    fun checkAndNotify() {
        // Both values are epoch milliseconds. A stored 0 means the key was never written, and each
        // gate below then lets the check through.
        val lastEnterTime = ConfigManager3.getInstance().getLong("last_enter_album_tab_time", 0L)
        val lastShowTime = ConfigManager3.getInstance().getLong(
            "last_show_enter_album_tab_push_time", 0L
        )

        // 2天内进入过 TAB_TIMELINE，不能弹
        if (lastEnterTime > 0 && !PushNotificationHelper.isIntervalElapsed(lastEnterTime, sinceLastEnterAlbumTab)) {
            skipCheck()
            return
        }

        // 3天内弹过，不能弹
        if (lastShowTime > 0 && !PushNotificationHelper.isIntervalElapsed(lastShowTime, intervalDays)) {
            skipCheck()
            return
        }

        // 检查上次进入页面到现在是否多出来图片
        AlbumTabCheckTask(lastEnterTime, this).execute()
    }

    override fun skipCheck() {
        // hands over to the next local push check
        MessageDispatcher.ActionTracker.sendMessage(304)
    }

    /**
     * The millisecond timestamp written here is what the interval gate in checkAndNotify reads the
     * next time this check runs.
     */
    override fun recordShown() {
        LocalPushShowChecker.Defaults.onPushShown(this)
        ConfigManager3.getInstance().putLong("last_show_enter_album_tab_push_time", System.currentTimeMillis())
        StatisticsReporter.reportEvent("local_push_show", "enter_album_tab")
    }

    private class AlbumTabCheckTask(
        private val lastEnterTime: Long,
        private val handler: EnterAlbumTabPush
    ) : BaseAsyncTask<Void, Void, Int>() {

        /**
         * Divides the stored milliseconds by 1000 so the count query gets seconds. A tab that was
         * never entered passes 0.
         */
        override fun doInBackground(vararg params: Void): Int {
            val repo = DefaultCloudImageRepository()
            val context = BaseApplication.getInstance()
            return repo.countImagesSinceTime(
                context, Account.getAccessToken(),
                lastEnterTime / 1000
            )
        }

        /**
         * A null or non-positive count hands control on instead of ending the chain.
         */
        override fun onPostExecute(result: Int?) {
            if (result != null && result > 0) {
                val context = BaseApplication.getInstance()
                NotificationHelper.showNotice700(handler.buildAlbumTabNotification(context))
                handler.recordShown()
            } else {
                handler.skipCheck()
            }
        }
    }

    private fun buildAlbumTabNotification(context: Context): Notification {
        // The extras open MainActivity on the timeline tab and tag the launch as coming from this
        // local push.
        val intent = Intent(context, MainActivity::class.java).apply {
            putExtra("TAB_TAG", "TAB_TIMELINE")
            putExtra("push_from", "from_local_push")
            putExtra("msg_id", "enter_album_tab")
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // Request code 3 keeps this PendingIntent apart from the video push, which uses 2.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching intent.
        val pendingIntent = PendingIntentHelper.activityPendingIntent(
            context, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT
        )
        val title = context.getString(R.string.enter_album_tab_push_title)
        val content = context.getString(R.string.enter_album_tab_push_content)
        // A null image selects the small layout. The type 700 becomes the close button's request
        // code and notification-id extra, and it matches showNotice700 and the "enter_album_tab"
        // tag in getPushTag.
        val remoteViews = PushNotificationHelper.buildRemoteViews(
            title, content, null,
            R.string.push_local_push_dialog_confirm_text,
            R.string.push_local_push_dialog_cancel_text,
            700
        )
        return PushNotificationHelper.buildNotification(context, pendingIntent, remoteViews, title, content)
    }
}
