/*
 * Posts and clears the app-update notifications on the update channel: a download-progress entry
 * under id 1010, an install prompt under id 1011 whose tap opens the downloaded APK in the system
 * installer, and a result entry under id 1012. Each show method formats its title from a string
 * resource with the version name as the argument, builds the entry with NotificationCompat, and
 * posts it through the NotificationManager fetched once in the constructor. Showing the install
 * prompt or the result cancels the progress entry first, and showing progress clears all three.
 */
package com.cyviren.compass.ui.versionupdate;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.valnetec.drive.R;
import com.jaldevel.drive.kernel.system.FileUriProvider;
import com.cyviren.compass.extension.PendingIntentHelper;
import com.cyviren.compass.versionupdate.io.model.Version;

/**
 * 更新app的通知
 */
public class UpdateNotifier {

    /**
     * Looked up once in the constructor and used by every show and cancel method.
     */
    private NotificationManager notificationManager = null;

    private final Context context;
    /**
     * Each holds the last notification built by the matching show method; the value stays on the
     * instance after it is posted.
     */
    Notification progressNotification;
    Notification installNotification;
    Notification resultNotification;

    /**
     * A null context is rejected with IllegalArgumentException before any system service lookup.
     */
    public UpdateNotifier(Context context) {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        this.context = context;
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returns the tap action for a notification id. 1011 gets a view intent on the APK at
     * filePath, typed as an Android package so an installer handles it, and 1010 gets an empty
     * intent. Any other id returns null, which leaves the notification without a content intent.
     * filePath is read only for 1011.
     */
    private PendingIntent buildPendingIntent(int notificationBarId, String filePath, Context context) {
        PendingIntent pendingIntent = null;
        switch (notificationBarId) {
            case 1011:
                Intent activityIntent = new Intent(Intent.ACTION_VIEW);
                Uri uri = new FileUriProvider().getUri(context, filePath);
                // On API 24 and later, the app that handles the intent is granted read access to
                // the URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    activityIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                activityIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                // Request code 0 with FLAG_UPDATE_CURRENT means a later matching PendingIntent
                // updates the existing one instead of adding another.
                pendingIntent = PendingIntentHelper.Companion.activityPendingIntent(context, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case 1010:
                Intent progressIntent = new Intent();
                pendingIntent = PendingIntentHelper.Companion.activityPendingIntent(context, 0, progressIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            default:
                break;
        }
        return pendingIntent;
    }

    /**
     * Removes all three update notifications; cancelling an id that is not showing has no effect.
     */
    public void cancelNotifications() {
        notificationManager.cancel(1010);
        notificationManager.cancel(1012);
        notificationManager.cancel(1011);
    }

    /**
     * textId is a string resource used as the body, and the title resource takes the version name
     * as its format argument. Auto-cancel removes the entry once it is tapped.
     */
    public void showResultNotification(Context context, Version version, final int textId) {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        String title = String.format(context.getString(2132279509), version.version);
        resultNotification = new NotificationCompat.Builder(context, "100001")
                .setSmallIcon(R.drawable.app_icon)
                .setContentIntent(buildPendingIntent(1010, null, context))
                .setContentTitle(title)
                .setContentText(context.getString(textId))
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .build();
        // Drops the progress entry so that a finished attempt shows only its result.
        notificationManager.cancel(1010);
        notificationManager.notify(1012, resultNotification);
    }

    public void showInstallNotification(Context context, Version version, String filePath, int titleId) {
        if (context == null || version == null) {
            throw new IllegalArgumentException();
        }
        String title = String.format(context.getString(titleId), version.version);
        // Unlike the result notification, this one is not auto-cancelled, so it stays after a tap
        // until it is cancelled.
        installNotification = new NotificationCompat.Builder(context, "100001")
                .setSmallIcon(R.drawable.app_icon)
                .setContentIntent(buildPendingIntent(1011, filePath, context))
                .setContentTitle(title)
                .setContentText(context.getString(2132280134))
                .setWhen(System.currentTimeMillis())
                .build();
        // The install prompt replaces the progress entry, which is no longer needed once the file
        // is downloaded.
        notificationManager.cancel(1010);
        notificationManager.notify(1011, installNotification);
    }

    public void showProgressNotification(Context context, final int titleId, Version version) {
        if (context == null || version == null) {
            throw new IllegalArgumentException();
        }
        // Clears any progress, install or result entry left by an earlier attempt before the new
        // progress entry is posted.
        cancelNotifications();
        String title = String.format(context.getString(titleId), version.version);
        progressNotification = new NotificationCompat.Builder(context, "100001")
                .setSmallIcon(R.drawable.app_icon)
                .setContentIntent(buildPendingIntent(1010, null, context))
                .setContentTitle(title)
                .setContentText("")
                .setWhen(System.currentTimeMillis())
                .build();
        notificationManager.notify(1010, progressNotification);
    }
}
