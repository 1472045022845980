/*
 * Posts and clears status-bar notifications for file-manager tasks, all on one low-importance
 * channel that is created on first use on Android O and later. Each show method checks its inputs,
 * chooses a target activity from the task type, wraps it in a PendingIntent with a fixed request
 * code and FLAG_UPDATE_CURRENT, then cancels related notification ids before posting its own. Task
 * types 3 and 4 always open the recycle bin activity at fragment index 1; other types open a
 * progress or failure screen.
 */
package com.cyviren.compass.files;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.valnetec.drive.R;
import com.jaldevel.drive.cloudfile.io.model.FileManagerBroadcastBean;
import com.cyviren.compass.extension.PendingIntentHelper;
import com.cyviren.compass.files.ui.cloudfile.FileManagerDupFilesActivity;
import com.cyviren.compass.files.ui.cloudfile.FileManagerFailedListActivity;
import com.cyviren.compass.files.ui.cloudfile.FileManagerProgressActivity;
import com.cyviren.compass.files.ui.cloudfile.RecycleBinActivity;

public class FileNotifications {

    /**
     * Cancels the given id and the two others; on Android O and later, fetching the manager also
     * creates the channel if it does not yet exist.
     */
    public static void cancelNotifications(Context context, int cancel1, int cancel2, int notificationId) {
        if (context == null) {
            return;
        }
        NotificationManager notificationManager = FileNotifications.getNotificationManager(context);
        notificationManager.cancel(notificationId);
        notificationManager.cancel(cancel1);
        notificationManager.cancel(cancel2);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static NotificationManager createNotificationChannel(Context context, String channelId, String channelName, int importance) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
        if (channel == null) {
            channel = new NotificationChannel(channelId, channelName, importance);
            notificationManager.createNotificationChannel(channel);
        }
        return notificationManager;
    }

    private static NotificationManager getNotificationManager(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return FileNotifications.createNotificationChannel(context, "200001", "JaldevelFileNotification", NotificationManager.IMPORTANCE_LOW);
        }
        // Before Android O there are no channels, so the plain system service is returned.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return notificationManager;
    }

    /**
     * Returns quietly on a null context or an empty title or content; bean is read without a null
     * check, so callers must pass one.
     */
    public static void showFailedNotification(Context context, String title, String content, FileManagerBroadcastBean bean, int currentNotifyId, int allNotifyId) {
        if (context == null || TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            return;
        }
        NotificationManager manager = FileNotifications.getNotificationManager(context);

        Intent intent;
        int taskType = bean.taskType;
        int failType = bean.failedType;

        // Routing example: taskType 1 with failedType 2 opens the duplicate-files screen with the
        // task type attached; taskType 1 with any other failed type opens the failed list;
        // taskType 3 opens the recycle bin whatever the failed type.
        if (taskType == 3 || taskType == 4) {
            intent = new Intent(context, RecycleBinActivity.class);
            intent.putExtra("extra_from_notification", true);
            intent.putExtra("fragfment_index", 1);

        } else {
            if (failType == 2) {
                intent = new Intent(context, FileManagerDupFilesActivity.class);
                intent.putExtra("extra_from_notification", true);
                intent.putExtra("extra_task_type", taskType);
            } else {
                intent = new Intent(context, FileManagerFailedListActivity.class);
                intent.putExtra("extra_from_notification", true);
            }
        }

        // These three extras are added in every branch so the opened screen can find the failed
        // task.
        intent.putExtra("extra_file_manager_task_type", bean.taskType);
        intent.putExtra("extra_file_manager_task_id", bean.taskId);
        intent.putExtra("extra_file_manager_failed_type", bean.failedType);
        // SINGLE_TOP delivers the intent to an instance already on top of the task instead of
        // stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntentHelper.Companion.activityPendingIntent(
                context, 2132279513, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(context, "200001")
                .setSmallIcon(R.drawable.app_icon)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(false)
                .build();

        // The aggregate notification is removed before this one is posted; if both ids are equal,
        // the new notification still shows because notify runs last.
        manager.cancel(allNotifyId);
        manager.notify(currentNotifyId, notification);
    }

    public static void showProgressNotification(Context context, String title, int progressTag, int taskType, int cancelNotification, int showNotification) {
        if (context == null || TextUtils.isEmpty(title)) {
            return;
        }
        // Content is the raw number with a percent sign, e.g. 42 becomes "42%"; the value is not
        // clamped.
        String content = progressTag + "%";
        NotificationManager manager = FileNotifications.getNotificationManager(context);
        Intent intent;

        if (taskType == 3 || taskType == 4) {
            intent = new Intent(context, RecycleBinActivity.class);
            intent.putExtra("fragfment_index", 1);
        } else {
            intent = new Intent(context, FileManagerProgressActivity.class);
        }

        intent.putExtra("extra_file_manager_task_type", taskType);
        intent.putExtra("extra_file_manager_progress", progressTag);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntentHelper.Companion.activityPendingIntent(
                context, 2132279513, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(context, "200001")
                .setSmallIcon(R.drawable.app_icon)
                .setWhen(0)
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(content)
                .setOngoing(true)
                .setAutoCancel(true)
                .build();

        manager.cancel(cancelNotification);
        manager.notify(showNotification, notification);
    }

    public static void showCompletedNotification(Context context, String title, int taskType, int notificationTag, int allNotificationTag) {
        if (context == null || TextUtils.isEmpty(title)) {
            return;
        }
        NotificationManager manager = FileNotifications.getNotificationManager(context);
        Intent intent;

        if (taskType == 3 || taskType == 4) {
            intent = new Intent(context, RecycleBinActivity.class);
            intent.putExtra("fragfment_index", 1);
        } else {
            intent = new Intent(context, FileManagerProgressActivity.class);
        }

        // The task type extra is always -1 here, whatever taskType was passed, and unlike the
        // other two methods no SINGLE_TOP flag is set.
        intent.putExtra("extra_file_manager_task_type", -1);
        PendingIntent pendingIntent = PendingIntentHelper.Companion.activityPendingIntent(
                context, 2132279513, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(context, "200001")
                .setSmallIcon(R.drawable.app_icon)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText("")
                .setAutoCancel(true)
                .build();

        // Both ids are cleared, then the completed notification is posted under notificationTag,
        // so it takes the place of any entry shown earlier with that id.
        manager.cancel(notificationTag);
        manager.cancel(allNotificationTag);
        manager.notify(notificationTag, notification);
    }

}
