/*
 * Decides whether to post a local notification that invites the user back to the video tab, and
 * posts it if so. checkAndNotify applies two day-based gates to stored timestamps, one for the
 * last tab visit and one for the last time this push was shown. If both gates pass, it starts
 * VideoTabCheckTask, which asks the cloud image repository for a pair of video counts since the
 * last visit. A null result or two zero counts hands control on through skipCheck. Any other
 * result shows the notification and records it through recordShown.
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
 * Both windows are in days and carry Gson field names. The no-argument construction in
 * PushMessageHandler uses 3 and 2.
 */
class EnterVideoTabPush(
    @SerializedName("interval_days") private val intervalDays: Int = 3,
    @SerializedName("since_last_enter_video_tab") private val sinceLastEnterVideoTab: Int = 2
) : LocalPushShowChecker {

    fun checkAndNotify() {
        // Both values are epoch milliseconds, where 0 means never stored. A 0 value skips the
        // matching gate.
        val lastEnterTime = ConfigManager3.getInstance().getLong("last_enter_video_tab_time", 0L)
        val lastShowTime = ConfigManager3.getInstance().getLong(
            "last_show_enter_video_tab_push_time", 0L
        )

        // 2天内进入过 TAB_VIDEO，不能弹
        if (lastEnterTime > 0 && !PushNotificationHelper.isIntervalElapsed(lastEnterTime, sinceLastEnterVideoTab)) {
            skipCheck()
            return
        }

        // 3天内弹过，不能弹
        if (lastShowTime > 0 && !PushNotificationHelper.isIntervalElapsed(lastShowTime, intervalDays)) {
            skipCheck()
            return
        }

        // 检查上次进入页面到现在是否多出来视频
        VideoTabCheckTask(lastEnterTime, this).execute()
    }

    /**
     * Sending 303 makes PushMessageHandler run the album tab check next.
     */
    override fun skipCheck() {
        // hands over to the next local push check
        MessageDispatcher.ActionTracker.sendMessage(303)
    }

    /**
     * Saves the show time in milliseconds, which later feeds the intervalDays gate.
     */
    override fun recordShown() {
        LocalPushShowChecker.Defaults.onPushShown(this)
        ConfigManager3.getInstance().putLong("last_show_enter_video_tab_push_time", System.currentTimeMillis())
        StatisticsReporter.reportEvent("local_push_show", "enter_video_tab")
    }

    private class VideoTabCheckTask(
        private val lastEnterTime: Long,
        private val handler: EnterVideoTabPush
    ) : BaseAsyncTask<Void, Void, Pair<Int, Int>?>() {

        /**
         * Passes the last visit time in seconds. A null pair reaches onPostExecute and is treated
         * as nothing to show.
         */
        override fun doInBackground(vararg params: Void): Pair<Int, Int>? {
            val repo = DefaultCloudImageRepository()
            val context = BaseApplication.getInstance()
            return repo.countVideosSinceTime(
                context, Account.getAccessToken(),
                lastEnterTime / 1000
            )
        }

        override fun onPostExecute(result: Pair<Int, Int>?) {
            if (result == null) {
                handler.skipCheck()
                return
            }
            // The first count is treated as the transfer count and the second as the upload count.
            val (transferCount, uploadCount) = result
            // Only two exact zeros skip. For example, (0, 3) shows the push with the upload title,
            // and (2, 0) shows it with the transfer title.
            if (transferCount == 0 && uploadCount == 0) {
                handler.skipCheck()
                return
            }
            val context = BaseApplication.getInstance()
            NotificationHelper.showNotice600(handler.buildVideoTabNotification(context, transferCount))
            handler.recordShown()
        }
    }

    private fun buildVideoTabNotification(context: Context, transferCount: Int): Notification {
        val intent = Intent(context, MainActivity::class.java).apply {
            putExtra("TAB_TAG", "TAB_VIDEO")
            putExtra("push_from", "from_local_push")
            putExtra("msg_id", "enter_video_tab")
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // Request code 2 sets this PendingIntent apart from the album push, which uses 3.
        val pendingIntent = PendingIntentHelper.activityPendingIntent(
            context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT
        )
        // Any positive transfer count selects the transfer title, even when uploads are also
        // present. Otherwise the upload title is used.
        val title = if (transferCount > 0) {
            context.getString(R.string.enter_video_tab_push_with_transfer_title)
        } else {
            context.getString(R.string.enter_video_tab_push_with_upload_title)
        }
        val content = context.getString(R.string.enter_video_tab_push_content)
        // Type 600 keys the close button's PendingIntent and matches showNotice600 and the
        // "enter_video_tab" tag.
        val remoteViews = PushNotificationHelper.buildRemoteViews(
            title, content, null,
            R.string.push_local_push_dialog_confirm_text,
            R.string.push_local_push_dialog_cancel_text,
            600
        )
        return PushNotificationHelper.buildNotification(context, pendingIntent, remoteViews, title, content)
    }
}
