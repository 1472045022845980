package com.torsavio.united.jkeng.daemon.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

/**
 * Builds the permanent notification of the resident service when the app handed in none, and puts
 * a service in the foreground with it.
 */
public final class NotificationHelper {

    static final String CHANNEL_ID = "keep_alive_resident";

    private NotificationHelper() {
    }

    public static Notification buildNotification(Context context, int smallIconId, int largeIconId, String title,
                                                 String text, boolean ongoing, int priority, int importance,
                                                 String tickerText, PendingIntent pendingIntent,
                                                 RemoteViews remoteViews) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
                CharSequence name = title != null ? title : context.getApplicationInfo().loadLabel(context.getPackageManager());
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, name, importance));
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(smallIconId != 0 ? smallIconId : context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(ongoing)
                .setPriority(priority)
                .setTicker(tickerText)
                .setContentIntent(pendingIntent);
        if (largeIconId != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconId));
        }
        if (remoteViews != null) {
            builder.setCustomContentView(remoteViews);
        }
        return builder.build();
    }

    public static void startForeground(Service service, Notification notification, int id) {
        service.startForeground(id, notification);
    }
}
