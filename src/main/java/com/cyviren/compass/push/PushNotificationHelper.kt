/*
 * Holds the shared helpers for local push notifications: building the notification, building its
 * custom view, checking day intervals, and mapping push codes to tags. Callers build a RemoteViews
 * with buildRemoteViews and then wrap it, together with their tap PendingIntent, in
 * buildNotification. The type code passed to buildRemoteViews is reused as the close action's
 * request code and notification id, and getPushTag maps the same codes to names.
 */
package com.cyviren.compass.push

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.core.graphics.drawable.toBitmap
import com.valnetec.drive.R
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.extension.PendingIntentHelper
import com.cyviren.compass.service.Service
import kotlin.math.roundToInt

object PushNotificationHelper {

    fun buildNotification(
        context: Context,
        pendingIntent: PendingIntent,
        remoteViews: RemoteViews,
        title: String,
        content: String
    ): Notification {
        // Posts on channel "100001". Auto-cancel removes the notification when the user taps it.
        val builder = NotificationCompat.Builder(context, "100001")
            .setSmallIcon(R.drawable.app_icon)
            .setWhen(System.currentTimeMillis())
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)

        // On Android 12 (API 31) and later, the standard title and text are set and the custom
        // view is used only as the expanded view. Earlier versions use the custom view as the
        // collapsed content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setContentTitle(title)
                .setContentText(content)
                .setCustomBigContentView(remoteViews)
        } else {
            builder.setCustomContentView(remoteViews)
        }

        return builder.build()
    }

    @JvmStatic
    fun buildRemoteViews(
        title: String,
        content: String,
        imageId: Int?,
        confirmTextId: Int,
        cancelTextId: Int,
        type: Int
    ): RemoteViews {
        val context = BaseApplication.getInstance()
        // Assigned in both branches before first use, so it is always set when the text fields are
        // filled in.
        lateinit var remoteViews: RemoteViews
        // A non-null image selects the big layout with a rounded bitmap. A null image selects the
        // small layout, which has no image.
        if (imageId != null) {
            remoteViews = RemoteViews(context.packageName, R.layout.layout_local_big_push)
            val roundDrawable = RoundedBitmapDrawableFactory.create(
                context.resources, BitmapFactory.decodeResource(context.resources, imageId)
            )
            // The radius is 10dp rounded to whole pixels. For example, a density of 2.75 gives
            // 27.5, which rounds to 28.
            val radius = (context.resources.displayMetrics.density * 10f).roundToInt().toFloat()
            roundDrawable.cornerRadius = radius
            val toBitmap = roundDrawable.toBitmap()
            remoteViews.setImageViewBitmap(R.id.iv_image, toBitmap)
        } else {
            remoteViews = RemoteViews(context.packageName, R.layout.layout_local_small_push)
        }
        val confirm = context.resources.getString(confirmTextId)
        val cancel = context.resources.getString(cancelTextId)
        remoteViews.setTextViewText(R.id.tv_title, title)
        remoteViews.setTextViewText(R.id.tv_content, content)
        remoteViews.setTextViewText(R.id.tv_confirm, confirm)
        remoteViews.setTextViewText(R.id.tv_cancel, cancel)

        // The cancel button sends this action to Service, with the type as the id of the
        // notification to close.
        val intent = Intent(context, Service::class.java).apply {
            action = "local_push_action_close"
            putExtra("local_push_close_notification_id", type)
        }
        // Using the type as the request code gives each push type its own close PendingIntent, so
        // FLAG_UPDATE_CURRENT does not overwrite another type's extras.
        remoteViews.setOnClickPendingIntent(
            R.id.tv_cancel, PendingIntentHelper.servicePendingIntent(
                context, type,
                intent, PendingIntent.FLAG_UPDATE_CURRENT
            )
        )
        return remoteViews
    }

    /**
     * The comparison is strict and done in Long milliseconds. With 3 days the limit is 259,200,000
     * ms, so a time exactly 3 days old still counts as not elapsed.
     */
    fun isIntervalElapsed(lastTime: Long, intervalDays: Int): Boolean {
        return System.currentTimeMillis() - lastTime > intervalDays * 24L * 60L * 60L * 1000L
    }

    @JvmStatic
    fun getPushTag(pushCode: Int): String {
        // Any code not listed here, including 0 or a negative code, maps to "photo_backup".
        return when (pushCode) {
            500 -> "add_widget"
            600 -> "enter_video_tab"
            700 -> "enter_album_tab"
            800 -> "clean_storage"
            else -> "photo_backup"
        }
    }
}
