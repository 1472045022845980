/*
 * Builds, posts and cancels the app's status-bar notifications, each under a fixed integer id, for
 * transfers, backups, traffic alerts, an invalid-session notice and a permanent toolbar notice.
 * Most methods post through the shared static NotificationManager, which initNotificationManager
 * fills and which also creates channel "100001", the one channel every notification built here
 * uses; several methods create it lazily, others skip posting or fail when it is still null. The
 * downloadComplete and uploadComplete flags are shared state: each ongoing progress notice sets
 * its flag false and removes its matching complete notice, and each complete notice sets the flag
 * true and removes the progress notice. cancelAllNotifications and cancelTransferNotifications
 * clear fixed id lists so logout can remove every notice.
 */
package com.cyviren.compass.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.valnetec.drive.R;
import com.jaldevel.drive.cloudfile.io.model.FileManagerBroadcastBean;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.jaldevel.drive.kernel.util.TimeUtil;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.backup.album.AlbumBackupNoticeHelper;
import com.cyviren.compass.backup.album.PhotoBackupQuery;
import com.cyviren.compass.backup.ui.CommonBackupSettingActivity;
import com.cyviren.compass.extension.PendingIntentHelper;
import com.cyviren.compass.files.FileNotifications;
import com.cyviren.compass.push.PushNotificationHelper;
import com.cyviren.compass.service.Service;
import com.cyviren.compass.sns.util.NotificationManagerProvider;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.ui.AboutMeFragment;
import com.cyviren.compass.ui.MainActivity;
import com.cyviren.compass.ui.SettingActivity;
import com.cyviren.compass.ui.transfer.TransferListTabActivity;
import com.cyviren.compass.util.keepnotification.NotificationRedPointManager;
import com.cyviren.compass.vip.ui.VipWebActivity;

import java.util.ArrayList;

/**
 * 通知栏消息类
 */
public class NotificationHelper {

    /**
     * Shared manager for most posts and cancels; stays null until initNotificationManager runs, so
     * methods that use it without a null check need that call to have happened first.
     */
    private static NotificationManager notificationManager;

    /**
     * Extra ids that cancelAllNotifications cancels besides its fixed list; an empty list is
     * skipped.
     */
    private static ArrayList<Integer> pendingIds = new ArrayList<Integer>();

    /**
     * Second list of extra ids that cancelAllNotifications cancels, handled the same way as
     * pendingIds.
     */
    private static ArrayList<Integer> extraIds = new ArrayList<Integer>();

    // 本次下载任务是否完成 true完成或取消 false未开始或下载中
    private static boolean downloadComplete = false;

    //本次上传任务是否完成true完成或取消 false未开始或上传中
    private static boolean uploadComplete = false;

    /**
     * Hands off to FileNotifications with ids 10001 and 10000, the same pair
     * showTransferProgressNotification uses, so a completed notice replaces the progress one;
     * cancelUploadNotifications and cancelAllNotifications clear both ids.
     */
    public static void showTransferNotice(Context context, String speed,
                                          int max) {
        FileNotifications.showCompletedNotification(context, speed, max,
                10001, 10000);
    }

    /**
     * 流量超流量提示banner
     */
    @SuppressLint("NewApi")
    public static void showFlowAlertNotification(Context context) {
        if (context == null) {
            return;
        }
        // Returns before any notification work on platform versions older than Jelly Bean.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return;
        }
        String tValue = context.getString(2132279484);
        Intent contentIntent = new Intent(context, MainActivity.class);
        contentIntent.putExtra("FROMFLOWALERTNOTIFICATION",
                "FROMFLOWALERTNOTIFICATION");
        // Tapping the body opens MainActivity; the extra tells it the launch came from this
        // traffic alert.
        PendingIntent contentPendingIntent = PendingIntentHelper.activityPendingIntent(
                context,
                0,
                contentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Confirm button sends a broadcast with its own action, so whichever receiver handles that
        // action decides what happens.
        Intent onLineIntent = new Intent(
                "com.cyviren.NOTIFICATION_BUTTON_CLICK_ACTION_FLOW_ALERT_LEFT");
        PendingIntent onLinePendingIntent = PendingIntentHelper.broadcastPendingIntent(context,
                0, onLineIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 关掉此提示
        Intent cancelIntent = new Intent(
                "com.cyviren.NOTIFICATION_BUTTON_CLICK_ACTION_FLOW_ALERT_RIGHT");
        // Request code 1 and FLAG_CANCEL_CURRENT discard any earlier close PendingIntent before
        // making the new one, so an old copy held elsewhere stops working.
        PendingIntent cancelPendingIntent = PendingIntentHelper.broadcastPendingIntent(
                context,
                1,
                cancelIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        String sContentStr = context.getString(2132283177);

        NotificationCompat.Builder builderNotification = new NotificationCompat.Builder(context,
                "100001");
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.app_icon);
        builderNotification.setLargeIcon(bitmap);
        builderNotification.setSmallIcon(R.drawable.app_icon);
        builderNotification.setTicker(sContentStr);
        builderNotification.setContentTitle(tValue);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(sContentStr);
        // 设置显示样式
        builderNotification.setStyle(bigText);
        builderNotification.setWhen(System.currentTimeMillis());
        builderNotification.setContentIntent(contentPendingIntent);
        builderNotification.setAutoCancel(true);
        // PRIORITY_MAX only affects platforms before Oreo; from Oreo on the importance of channel
        // "100001" decides how the notice is shown.
        builderNotification.setPriority(Notification.PRIORITY_MAX);
        // 添加action <action icon, action title, intent>
        builderNotification.addAction(R.drawable.notification_action_confirm,
                context.getString(2132283179), onLinePendingIntent);
        builderNotification.addAction(R.drawable.notification_action_cancel,
                context.getString(2132283178), cancelPendingIntent);
        // Content text is set only above Lollipop; on older versions the ticker and big-text style
        // carry the message.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            builderNotification.setContentText(sContentStr);
        }

        Notification notification = builderNotification.build();
        // Needs notificationManager to be initialised. Cancelling id 3002 before notifying posts
        // the alert afresh rather than updating one already shown.
        notificationManager.cancel(3002);
        notificationManager
                .notify(3002, notification);
    }

    /**
     * Posts notice 30001 telling the user their session is no longer valid, opening MainActivity
     * to show a dialog, and counts each display.
     */
    public static void showInvalidUserNotification(@NonNull Context context) {
        if (context == null) {
            return;
        }

        String sTitleStr = context.getString(2132279331);
        String sContentStr = context.getString(2132279330);

        // Prepare intent
        Intent contentIntent = new Intent(context, MainActivity.class);
        // The action lets MainActivity tell this launch apart, and SINGLE_TOP reuses an instance
        // already on top instead of stacking a new one.
        contentIntent.setAction("com.cyviren.drive.util.ACTION_SHOW_INVALID_DIALOG");
        contentIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        contentIntent.putExtra("extra_is_from_notification",
                true);

        PendingIntent pendingIntent = PendingIntentHelper.activityPendingIntent(context,
                2132279513, contentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Ongoing stops the user from swiping it away, while auto-cancel still removes it once
        // tapped; cancelInvalidUserNotification is the other way to clear it.
        Notification notification = new NotificationCompat.Builder(context,
                "100001")
                .setSmallIcon(R.drawable.app_icon).setTicker(sTitleStr)
                .setContentTitle(sTitleStr).setContentText(sContentStr)
                .setContentIntent(pendingIntent).setWhen(System.currentTimeMillis())
                .setAutoCancel(true).setOngoing(true)
                .build();

        // Lazily creates the shared manager and the channel, unlike the progress methods, which
        // skip posting when it is null.
        if (null == notificationManager) {
            initNotificationManager(context);
        }
        notificationManager.notify(30001, notification);
        // Raises the "show_invalid_user_times" counter by one on every post.
        StatisticsLogForMutilFields.getDefaultInstance().updateCount(
                "show_invalid_user_times"
        );
    }

    public static void showPermanentNotification() {
        // Uses the application instance and posts under id 99999 through a separate manager
        // provider; 99999 is not among the ids cancelAllNotifications clears, and any exception
        // while posting is swallowed.
        Notification notification = buildPermanentNotification(BaseApplication.getInstance());
        try {
            NotificationManagerProvider.getNotificationManager().notify(99999, notification);
        } catch (Exception e) {
        }
    }

    public static void cancelBackupUpdate() {
        try {
            // Removes notice 3303 posted by showBackupUpdateNotification; any exception, including
            // a null shared manager, is caught and ignored.
            notificationManager.cancel(3303);
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Posts ongoing upload-progress notice 1000 that opens the transfer list on tab index 1, with
     * sound and vibration cleared so repeated updates stay quiet.
     */
    public static void showUploadingNotification(Context context, String ticker, String content) {
        if (context == null) {
            return;
        }
        Intent intent = TransferListTabActivity.getTransferActivityIntent(context, 1);
        intent.putExtra("msg_id", "uploading");
        intent.putExtra("extra_is_from_notification", true);
        PendingIntent pendingIntent = PendingIntentHelper.activityPendingIntent(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(context,
                "100001")
                .setSmallIcon(R.drawable.app_icon)
                .setTicker(context.getText(2132282514))
                .setWhen(0).setContentIntent(pendingIntent).setContentTitle(ticker)
                .setContentText(content)
                .setVibrate(null).setSound(null).setOngoing(true)
                .build();
        // Posts nothing and leaves uploadComplete unchanged if the shared manager was never
        // initialised. Removing complete notice 1005 keeps the progress and complete notices from
        // showing together.
        if (notificationManager != null) {
            notificationManager.notify(1000, notification);
            setUploadComplete(false);
            notificationManager.cancel(1005);
        }
    }

    /** The transfer service's name for {@link #showUploadingNotification}. */
    public static void showUploadProgressNotification(Context context, String title, String content) {
        showUploadingNotification(context, title, content);
    }

    /** The transfer service's name for {@link #showDownloadingNotification}. */
    public static Notification createDownloadProgressNotification(Context context, String title,
                                                                  String content, boolean isSlowDownloading) {
        return showDownloadingNotification(context, title, content, isSlowDownloading);
    }

    /** Whether the user turned off the upload-complete notice (the app's notices or its channel). */
    public static boolean isUploadCompleteNotificationBlocked() {
        return isTransferChannelBlocked();
    }

    /** Whether the user turned off the download-complete notice (the app's notices or its channel). */
    public static boolean isDownloadCompleteNotificationBlocked() {
        return isTransferChannelBlocked();
    }

    // Both complete notices go to channel "100001".
    private static boolean isTransferChannelBlocked() {
        // A user switch that turns off all of the app's notifications counts as blocked before
        // channels are checked.
        NotificationManagerCompat manager = NotificationManagerCompat.from(BaseApplication.getInstance2());
        if (!manager.areNotificationsEnabled()) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A channel that does not exist yet returns false, so it counts as not blocked; only a
            // user-set IMPORTANCE_NONE counts.
            NotificationChannel channel = manager.getNotificationChannel("100001");
            return channel != null && channel.getImportance() == NotificationManager.IMPORTANCE_NONE;
        }
        return false;
    }

    public static void showNetworkChangeNotification(Context context, String content) {
        if (context == null) {
            return;
        }
        // Takes the system manager directly, so this works even if initNotificationManager has not
        // run.
        NotificationManager tempNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears any earlier network notice so id 1009 holds only the newest message.
        tempNotificationManager.cancel(1009);

        Intent intent = TransferListTabActivity.getTransferActivityIntent(context, -3);
        intent.putExtra("msg_id", "network_change");
        intent.putExtra("extra_is_from_notification", true);
        PendingIntent pendingIntent = PendingIntentHelper.activityPendingIntent(context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(context,
                "100001")
                .setSmallIcon(R.drawable.app_icon).setWhen(0)
                .setContentIntent(pendingIntent).setContentTitle(null)
                .setContentText(content)
                .setAutoCancel(true).build();
        tempNotificationManager.notify(1009, notification);
    }

    /**
     * Posts photo-backup prompt 16 whose wording depends on flag and on how many photos still need
     * backing up, then logs the event and stores the day it was shown.
     */
    public static void showPhotoBackupNotification(Context context, boolean needLogin, int flag) {

        if (context == null) {
            return;
        }

        // Records the time before anything can fail, so the mark is set even if posting later
        // throws.
        AlbumBackupNoticeHelper.markPhotoNotificationTime();

        Intent intent = new Intent(context, CommonBackupSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boolean hasValidSession = Account.INSTANCE.hasValidSession();
        // Without a valid session CLEAR_TOP is added as well, removing activities above an
        // existing backup settings screen in its task.
        if (!hasValidSession) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        intent.putExtra("com.cyviren.ALBUMBACKUPACTIVITY_2_LOGIN", needLogin);
        intent.putExtra("com.cyviren.NOTIFICATION_CLEAR_ALBUMBACKUP", true);
        intent.putExtra("from", "from_noticfication");
        intent.putExtra("msg_id", "photo_backup");
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0 and the same
        // intent, so the newest extras such as needLogin take effect.
        PendingIntent pendingIntent = PendingIntentHelper.activityPendingIntent(context,
                0,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        String sTitleStr = "";
        String sContentStr = "";

        Intent noLonger = new Intent(
                "com.cyviren.NOTIFICATION_BUTTON_CLICK_ACTION_NO_LONGER_APPEAR");

        NotificationCompat.Builder builderNotification = new NotificationCompat.Builder(context,
                "100001");
        builderNotification.setSmallIcon(R.drawable.app_icon);
        builderNotification.setWhen(System.currentTimeMillis());
        builderNotification.setContentIntent(pendingIntent);
        builderNotification.setAutoCancel(true);
        builderNotification.setPriority(Notification.PRIORITY_MAX);

        PhotoBackupQuery photoBackupQuery = new PhotoBackupQuery();
        // Counted on each call, so the title reflects the current number of photos waiting.
        int backupNumber = photoBackupQuery.getNeedBackupCount();
        // Picks the texts by flag: -1 uses the fixed title and first content, -2 formats the count
        // into the title with the second content, and any other value formats the count with the
        // third content; for example flag 3 with 5 photos gives the formatted title with 5 and the
        // third text.
        if (flag == -1) {
            sTitleStr = context.getString(2132281171);
            sContentStr = context.getString(2132281168);
        } else if (flag == -2) {
            sTitleStr = String.format(
                    context.getString(2132281173),
                    (Integer) backupNumber);
            sContentStr = context.getString(2132281169);
        } else {
            sTitleStr = String.format(
                    context.getString(2132281173),
                    (Integer) backupNumber);
            sContentStr = context.getString(2132281170);
        }

        RemoteViews remoteViews = PushNotificationHelper.buildRemoteViews(
                sTitleStr,
                sContentStr,
                R.drawable.push_open_auto_backup,
                2132281246,
                2132280814,
                16);

        // On Android 12 and later the standard title and text form the collapsed view and the
        // custom layout appears only when expanded; earlier versions replace the collapsed view
        // with the custom layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builderNotification
                    .setContentTitle(sTitleStr)
                    .setContentText(sContentStr)
                    .setCustomBigContentView(remoteViews);
        } else {
            builderNotification.setCustomContentView(remoteViews)
                    .setTicker(sTitleStr);
        }

        // Needs the shared manager initialised; id 16 is the one cancelPhotoBackupNotification
        // removes.
        notificationManager.notify(16,
                builderNotification.build());

        // 相册备份通知入库和添加统计项
        StatisticsReporter.reportEvent(
                "album_backup_day_has_notification",
                null, String.valueOf(flag));
        // Stores the formatted current day under this key and commits so the value persists.
        ConfigManager3.getInstance().put("day_photo_backup_notification_num",
                TimeUtil.formatDay(System.currentTimeMillis()));
        ConfigManager3.getInstance().commit();
    }

    public static void showNotice800(Notification notification) {
        // Posts a caller-built notification under id 800; needs the shared manager initialised,
        // and cancelAllNotifications clears this id.
        notificationManager.notify(800, notification);
    }

    public static void cancelPhotoBackupNotification(Context context) {
        // Cancels only through the shared manager; if it was never initialised nothing is removed,
        // and context is not used.
        if (notificationManager != null) {
            notificationManager.cancel(16);
        }
    }

    /** At logout: every notice of the account, transfers included. */
    public static void clearNotifications(Context context) {
        // Account notices are cleared first, then the transfer ids, which cancelAllNotifications
        // leaves alone.
        cancelAllNotifications(context);
        cancelTransferNotifications(context);
    }

    public static void cancelAllNotifications(Context context) {

        // Throws IllegalArgumentException on a null context instead of returning quietly.
        if (context == null) {
            throw new IllegalArgumentException();
        }
        NotificationManager tmpNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        tmpNotificationManager.cancel(1003);
        tmpNotificationManager.cancel(2004);
        tmpNotificationManager.cancel(2005);
        tmpNotificationManager.cancel(3001);
        tmpNotificationManager.cancel(1007);
        tmpNotificationManager.cancel(5000);
        tmpNotificationManager.cancel(7001);
        // Notice 16 goes through the shared manager and is skipped if it is null; 8000 goes
        // through the context's manager.
        cancelPhotoBackupNotification(context);
        cancelDefaultNotification(context);

        // Any ids registered in pendingIds are cancelled here as well.
        if (pendingIds != null && pendingIds.size() > 0) {
            for (Integer id : pendingIds) {
                tmpNotificationManager.cancel(id);
            }
        }

        // These ids cover the FileNotifications pair 10000/10001/10002 and invalid-user notice
        // 30001.
        tmpNotificationManager.cancel(10000);
        tmpNotificationManager.cancel(10001);
        tmpNotificationManager.cancel(10002);
        tmpNotificationManager.cancel(20001);
        tmpNotificationManager.cancel(30001);

        if (extraIds != null && extraIds.size() > 0) {
            for (Integer id : extraIds) {
                tmpNotificationManager.cancel(id);
            }
        }

        tmpNotificationManager.cancel(41001);
        tmpNotificationManager.cancel(41002);

        tmpNotificationManager.cancel(51001);
        tmpNotificationManager.cancel(51002);
        tmpNotificationManager.cancel(51003);
        tmpNotificationManager.cancel(51004);
        tmpNotificationManager.cancel(51005);
        tmpNotificationManager.cancel(51006);
        tmpNotificationManager.cancel(51007);

        tmpNotificationManager.cancel(55001);
        tmpNotificationManager.cancel(55002);
        tmpNotificationManager.cancel(1006);
        tmpNotificationManager.cancel(57000);
        tmpNotificationManager.cancel(4001);

        tmpNotificationManager.cancel(500);
        tmpNotificationManager.cancel(600);
        tmpNotificationManager.cancel(700);
        tmpNotificationManager.cancel(800);
    }

    /**
     * Cancels the transfer progress and complete ids, including 1000, 1001, 1004 and 1005 used in
     * this class; it does not change the downloadComplete or uploadComplete flags.
     */
    public static void cancelTransferNotifications(Context context) {

        if (context == null) {
            throw new IllegalArgumentException();
        }
        NotificationManager tmpNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        tmpNotificationManager.cancel(1000);
        tmpNotificationManager.cancel(1001);
        tmpNotificationManager.cancel(1004);
        tmpNotificationManager.cancel(1005);
        tmpNotificationManager.cancel(2000);
        tmpNotificationManager.cancel(2001);
        tmpNotificationManager.cancel(2002);
        tmpNotificationManager.cancel(2003);
    }

    public static void cancelDefaultNotification(Context context) {
        // Notice 8000 is cleared through cancelNotification, so context must be non-null.
        cancelNotification(context, 8000);
    }

    public static void showNotice600(Notification notification) {
        // Posts a caller-built notification under id 600; needs the shared manager initialised.
        notificationManager.notify(600, notification);
    }

    public static void cancelUploadNotifications(Context context) {
        // Passes the three FileNotifications ids used by the transfer and file-manager notices in
        // this class.
        FileNotifications.cancelNotifications(context,
                10001, 10002,
                10000);
    }

    public static void cancelFlowAlertNotification(Context context) {
        // Removes traffic alert 3002 only when the shared manager exists.
        if (notificationManager != null) {
            notificationManager.cancel(3002);
        }
    }

    public static void cancelInvalidUserNotification(Context context) {
        // Throws on null context, unlike cancelFlowAlertNotification, which returns quietly.
        if (context == null) {
            throw new IllegalArgumentException();
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(30001);
    }

    /**
     * Uses the system manager on each call, so it works without initialisation, but the context
     * must not be null.
     */
    public static void cancelNotification(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(id);
    }

    public static void showNotice700(Notification notification) {
        // Posts a caller-built notification under id 700; needs the shared manager initialised.
        notificationManager.notify(700, notification);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void createNotificationChannel(Context context, String channelId,
                                                  String channelName, int importance) {
        // Badges are allowed for the channel. On the platform, creating a channel with an id that
        // already exists keeps the importance the existing channel has.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setShowBadge(true);
        // initNotificationManager sets the field before it calls this method, so this lazy branch
        // does not loop back into it.
        if (null == notificationManager) {
            initNotificationManager(context);
        }
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * 构造常驻通知栏
     */
    public static Notification buildPermanentNotification(Context context) {
        // Initialising here also makes sure channel "100001" exists before the builder refers to
        // it.
        if (null == notificationManager) {
            initNotificationManager(context);
        }

        Intent balanceIntent = new Intent(context,
                MainActivity.class);
        balanceIntent.putExtra("push_from", "Keep_Active_Notification");
        // The body tap opens MainActivity marked as coming from the permanent notice; the notice
        // is only built here, and the caller posts it.
        PendingIntent balancePendingIntent = PendingIntentHelper.activityPendingIntent(
                context,
                0,
                balanceIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builderNotification = new NotificationCompat.Builder(context,
                "100001");
        builderNotification.setSmallIcon(R.drawable.app_icon);
        builderNotification.setContentIntent(balancePendingIntent);
        builderNotification.setOngoing(true);

        RemoteViews contentView = createRemoteViews(context, "permanent_notification_layout");

        // Android 12 and later get a small layout for the collapsed view and the full one when
        // expanded; earlier versions show the full layout as the only view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            RemoteViews smallContentView = createRemoteViews(context,
                    "permanent_notification_small_layout");
            builderNotification
                    .setCustomBigContentView(contentView)
                    .setCustomContentView(smallContentView);
        } else {
            builderNotification.setCustomContentView(contentView);
        }

        Notification notification = builderNotification.build();
        return notification;
    }

    /**
     * Only the main process computes the value and saves it; other processes read the saved value
     * and fall back to false until the main process has stored one.
     */
    private static boolean shouldEnterMainSettings() {

        boolean needEnterMainSetting = DeviceUtil.needEnterMainSetting();

        if (MainProcessChecker.isMainProcess(BaseApplication.getInstance())) {
            ConfigManager2.getInstance().putBoolean("key_notification_enter_main_setting",
                    needEnterMainSetting);
        } else {
            needEnterMainSetting = ConfigManager2.getInstance().getBoolean("key_notification_enter_main_setting",
                    false);
        }
        return needEnterMainSetting;
    }

    /**
     * Replaces the shared manager on every call and, on Oreo and later, registers channel "100001"
     * with low importance.
     */
    public static void initNotificationManager(Context context) {
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(context,
                    "100001",
                    "ModerNotification",
                    NotificationManager.IMPORTANCE_LOW);
        }
    }

    private static RemoteViews createRemoteViews(Context context, String name) {
        // Looks up the layout by name at runtime; the platform returns 0 if no layout has that
        // name.
        int layoutId = context.getResources().getIdentifier(name, "layout",
                context.getPackageName());

        RemoteViews contentView = new RemoteViews(context.getPackageName(), layoutId);

        // The red-point state is applied before the click handlers are attached.
        NotificationRedPointManager.Companion.updateRedPoint(contentView);

        // On one device brand the root padding and icon-text gaps are set to zero for the toolbar
        // entries.
        if ("Redmi".equalsIgnoreCase(Build.BRAND)) {
            contentView.setViewPadding(R.id.rl_root, 0, 0, 0, 0);
            contentView.setInt(R.id.tv_upload, "setCompoundDrawablePadding", 0);
            contentView.setInt(R.id.tv_search, "setCompoundDrawablePadding", 0);
            contentView.setInt(R.id.tv_clean, "setCompoundDrawablePadding", 0);
            contentView.setInt(R.id.tv_research, "setCompoundDrawablePadding", 0);
            contentView.setInt(R.id.tv_video_downloader, "setCompoundDrawablePadding", 0);
        }

        ChannelManager.Companion.getInstance().refresh();

        // While under review, the research entry is hidden: its whole container in the full
        // layout, or just its text view in the small layout.
        if (NotificationRedPointManager.Companion.getInstance().isUnderReview()) {
            if (contentView.getLayoutId() == R.layout.permanent_notification_layout) {
                contentView.setViewVisibility(R.id.rl_research, View.GONE);
            } else {
                contentView.setViewVisibility(R.id.tv_research, View.GONE);
            }
        }

        // Each button gets its own request code because these intents all target MainActivity and
        // differ only in extras, which do not make PendingIntents distinct; sharing a code would
        // let FLAG_UPDATE_CURRENT overwrite one button's extras with another's.
        Intent uploadIntent = new Intent(context, MainActivity.class);
        uploadIntent.putExtra("TAB_TAG",
                "TAB_FILE");
        uploadIntent.putExtra(Intent.EXTRA_INTENT, "action/upload");
        uploadIntent.putExtra("push_click_parameter", R.id.tv_upload);
        uploadIntent.putExtra("push_from", "Keep_Active_Notification");
        uploadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        contentView.setOnClickPendingIntent(
                R.id.tv_upload,
                PendingIntentHelper.activityPendingIntent(
                        context,
                        1,
                        uploadIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT));

        Intent searchIntent = new Intent(context, MainActivity.class);
        searchIntent.putExtra("permanent_tool_bar_action",
                "resources/search");
        searchIntent.putExtra("push_from", "Keep_Active_Notification");
        searchIntent.putExtra("push_click_parameter", R.id.tv_search);
        searchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        contentView.setOnClickPendingIntent(
                R.id.tv_search,
                PendingIntentHelper.activityPendingIntent(
                        context,
                        3,
                        searchIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT));

        Intent earnIntent = new Intent(context, MainActivity.class);
        earnIntent.putExtra("TAB_TAG", "TAB_EARN");
        earnIntent.putExtra("push_from", "Keep_Active_Notification");
        earnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The earn entry has a different view id in each layout, so the click target and reported
        // parameter follow the layout; both use request code 30.
        if (contentView.getLayoutId() == R.layout.permanent_notification_layout) {
            earnIntent.putExtra("push_click_parameter", R.id.rl_earn);
            contentView.setOnClickPendingIntent(
                    R.id.rl_earn,
                    PendingIntentHelper.activityPendingIntent(
                            context,
                            30,
                            earnIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            earnIntent.putExtra("push_click_parameter", R.id.tv_earn);
            contentView.setOnClickPendingIntent(R.id.tv_earn,
                    PendingIntentHelper.activityPendingIntent(context,
                            30,
                            earnIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        Intent researchIntent = new Intent(context, MainActivity.class);
        researchIntent.putExtra("TAB_TAG",
                "TAB_VIDEO");
        researchIntent.putExtra("push_from", "Keep_Active_Notification");
        researchIntent.putExtra("push_click_parameter", R.id.tv_research);
        researchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        contentView.setOnClickPendingIntent(
                R.id.tv_research,
                PendingIntentHelper.activityPendingIntent(
                        context,
                        6,
                        researchIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT));

        Intent videoDownloaderIntent = new Intent(context, MainActivity.class);
        // Sends the user to the download tab when that tab is enabled, otherwise to the downloader
        // route passed in EXTRA_INTENT.
        if (DeviceUtil.isDownloadTabEnabled()) {
            videoDownloaderIntent.putExtra("TAB_TAG",
                    "TAB_DOWNLOAD");
        } else {
            videoDownloaderIntent.putExtra(Intent.EXTRA_INTENT,
                    "video/downloader");
        }
        videoDownloaderIntent.putExtra("push_from", "Keep_Active_Notification");
        videoDownloaderIntent.putExtra("push_click_parameter",
                R.id.tv_video_downloader);
        videoDownloaderIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        contentView
                .setOnClickPendingIntent(
                        R.id.tv_video_downloader,
                        PendingIntentHelper.activityPendingIntent(
                                context,
                                7,
                                videoDownloaderIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT));

        // The close button opens the settings screen or sends a close action to the service,
        // depending on shouldEnterMainSettings; both use request code 4, but an activity and a
        // service PendingIntent do not clash.
        if (shouldEnterMainSettings()) {
            Intent hideIntent = new Intent(context, SettingActivity.class);
            hideIntent.putExtra("push_from", "Keep_Active_Notification");
            hideIntent.putExtra("push_click_parameter", R.id.iv_close);
            hideIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            contentView.setOnClickPendingIntent(
                    R.id.iv_close,
                    PendingIntentHelper.activityPendingIntent(
                            context,
                            4,
                            hideIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            Intent hideIntent = new Intent(context,
                    Service.class);
            hideIntent
                    .setAction("com.cyviren.compass.notification.PermanentNotification.close");
            hideIntent.putExtra("push_click_parameter", R.id.iv_close);
            contentView.setOnClickPendingIntent(
                    R.id.iv_close,
                    PendingIntentHelper.servicePendingIntent(
                            context,
                            4,
                            hideIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT));
        }

        return contentView;
    }

    public static boolean getDownloadComplete() {
        // True after a download-complete call, false after showDownloadingNotification posts
        // progress.
        return downloadComplete;
    }

    public static boolean getUploadComplete() {
        // True after a upload-complete call, false after showUploadingNotification posts progress.
        return uploadComplete;
    }

    /** Whether the download-complete notice (1004) is up, so opening the list can clear it. */
    public static boolean isDownloadNotificationShowing() {
        return downloadComplete;
    }

    /** Whether the upload-complete notice (1005) is up. */
    public static boolean isUploadNotificationShowing() {
        return uploadComplete;
    }

    public static void emptyNotify(@NonNull Context context, int id) {
    }

    /**
     * Posts backup notice 3303 and creates the shared manager and channel first if they are
     * missing.
     */
    public static void showBackupUpdateNotification(Context context, int fileCount,
                                                    final int mType,
                                                    boolean isShowWithVipDesc) {
        if (context == null) {
            return;
        }

        if (null == notificationManager) {
            initNotificationManager(context);
        }
        Intent intent = TransferListTabActivity.getTransferActivityIntent(context, 1);
        intent.putExtra("extra_is_from_notification", true);
        intent.putExtra("EXTRA_BACKUP", true);
        intent.putExtra("msg_id",
                "backup_update");

        String sTitleStr = "";
        String sContentStr = "";
        // The VIP case replaces the transfer-list intent, so the extras set above are dropped; if
        // neither branch matches, the notice is posted with empty title and text.
        if (isShowWithVipDesc) {
            sTitleStr = context.getResources().getString(2132281921);
            sContentStr =
                    context.getResources().getString(2132281920);
            intent = VipWebActivity.Companion.createIntent(context, 24);
        } else if (mType == 3301) {
            sTitleStr = context.getResources().getString(2132281803);
            // fileCount is formatted into the content string, for example 12 files gives that text
            // with 12 in it.
            sContentStr =
                    context.getResources().getString(2132281988, fileCount);
        }

        // Request code 3301 keeps this PendingIntent apart from the code-0 and code-1 transfer
        // intents.
        PendingIntent pendingIntent = PendingIntentHelper.activityPendingIntent(context,
                3301,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Any Throwable from building or posting is caught and ignored.
        try {
            Notification notification = new NotificationCompat.Builder(context, "100001")
                    .setSmallIcon(R.drawable.app_icon)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(sTitleStr)
                    .setContentText(sContentStr)
                    .setContentIntent(pendingIntent)
                    .build();

            notificationManager
                    .notify(3303, notification);
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    public static void showOfflineCompleteNotification(Context context, String title) {
        if (context == null) {
            return;
        }

        // Uses the system manager directly; notice 3001 opens the offline tab and is also cleared
        // by cancelAllNotifications.
        NotificationManager tmpNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent offlineIntent = TransferListTabActivity.getOfflineTabIntent(context);
        offlineIntent.putExtra("com.cyviren.drive.NAVIGATE_2_OFFLINE_ACTIVITY", true);
        offlineIntent.putExtra("msg_id",
                "offline_complete");
        PendingIntent downloadPendingIntent = PendingIntentHelper.activityPendingIntent(context,
                0,
                offlineIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(context,
                "100001")
                .setSmallIcon(R.drawable.app_icon)
                .setWhen(0L)
                .setContentIntent(downloadPendingIntent)
                .setContentTitle(title)
                .setContentText(context.getString(2132279779))
                .setAutoCancel(true)
                .build();

        tmpNotificationManager.notify(3001, notification);
    }

    public static void showBackupFinishNotification(Context context, String title) {
        if (context == null) {
            return;
        }
        // This local manager hides the static field, so the method works even before
        // initNotificationManager.
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent =
                TransferListTabActivity.getTransferActivityIntent(context,
                        1);
        notificationIntent
                .putExtra("msg_id", "upload_complete");
        notificationIntent.putExtra("extra_is_backup_finish", true);
        PendingIntent pendingIntent = PendingIntentHelper.activityPendingIntent(
                context,
                0,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification done_notification = new NotificationCompat.Builder(context,
                "100001")
                .setSmallIcon(R.drawable.app_icon)
                .setWhen(0L)
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(context.getString(2132279779))
                .setAutoCancel(true)
                .build();
        // Id 3301 is separate from 3303, the backup update notice.
        notificationManager.notify(3301, done_notification);
    }

    /**
     * Posts download-complete notice 1004 with contentInfo as its text, or, for an empty string,
     * only marks the download done.
     */
    public static void showDownloadCompleteNotification(Context context, String contentInfo,
                                                        final int taskCounts) {
        if (context == null) {
            return;
        }

        if (null == notificationManager) {
            initNotificationManager(context);
        }

        // An empty contentInfo marks the download done and removes progress notice 1001 without
        // posting; a null contentInfo does not match and goes on to post a notice with no text.
        if ("".equals(contentInfo)) {
            setDownloadComplete(true);
            notificationManager.cancel(1001);
            return; // 没接到消息，不处理
        }
        Intent intent = TransferListTabActivity.getTransferActivityIntent(context, 0);
        intent.putExtra("extra_is_from_notification", true);
        intent.putExtra("msg_id", "download_complete");
        PendingIntent pendingIntent = PendingIntentHelper.activityPendingIntent(context,
                1,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builderNotification = new NotificationCompat.Builder(context,
                "100001");

        builderNotification.setTicker(context.getText(2132280136))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon))
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setContentTitle(context.getText(2132282521)).setContentText(contentInfo)
                .setAutoCancel(true);
        // Both branches set the same small icon, so taskCounts does not change the result.
        if (taskCounts > 0) {
            builderNotification.setSmallIcon(R.drawable.app_icon);
        } else {
            builderNotification.setSmallIcon(R.drawable.app_icon);
        }

        Notification notification = builderNotification.build();
        // Posts 1004, then sets the flag and removes progress notice 1001, so only the complete
        // notice remains.
        notificationManager.notify(1004, notification);
        setDownloadComplete(true);
        notificationManager.cancel(1001);
    }

    public static void showFileManagerNotification(Context context, String title, String message,
                                                   FileManagerBroadcastBean broadcastFileToolbox) {
        FileNotifications.showFailedNotification(context, title, message,
                broadcastFileToolbox,
                10002, 10000);
    }

    public static void showTransferProgressNotification(Context context, String title,
                                                        int current, int max) {
        FileNotifications.showProgressNotification(context, title,
                current, max,
                10001, 10000);
    }

    public static void setDownloadComplete(boolean downloadComplete) {
        NotificationHelper.downloadComplete = downloadComplete;
    }

    /**
     * Posts ongoing download-progress notice 1001 and returns the built notification, which
     * createDownloadProgressNotification also exposes; returns null only when context is null.
     */
    public static Notification showDownloadingNotification(Context context, String tickerStr,
                                                           String contentStr,
                                                           boolean isSlowDownloading) {
        if (context == null) {
            return null;
        }
        Intent intent = TransferListTabActivity.getTransferActivityIntent(context, 0);
        intent.putExtra("extra_is_from_notification", true);
        intent.putExtra("msg_id",
                "downloading");
        // The flag is passed to the transfer screen and also adds a suffix to the text.
        intent.putExtra("EXTRA_SPEED_UP_SHOW", isSlowDownloading);
        PendingIntent pendingIntent = PendingIntentHelper.activityPendingIntent(
                context,
                1,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        String contentText = contentStr;
        // For slow downloads a string resource is appended, for example "3 files left" becomes "3
        // files left" followed by that text.
        if (isSlowDownloading) {
            contentText += context.getString(2132279655);
        }
        Notification notification = new NotificationCompat.Builder(context,
                "100001")
                .setSmallIcon(R.drawable.app_icon).setTicker(context.getText(2132282513))
                .setWhen(0).setContentIntent(pendingIntent).setContentTitle(tickerStr).setVibrate(null)
                .setSound(null).setContentText(contentText).setOngoing(true)
                .build();
        // Without the shared manager nothing is posted and the flag is unchanged, yet the
        // notification is still returned for the caller to use.
        if (notificationManager != null) {
            notificationManager.notify(1001, notification);
            setDownloadComplete(false);
            // Removes the old complete notice 1004 so it does not show next to the new progress
            // notice.
            notificationManager.cancel(1004);
        }
        return notification;
    }

    /**
     * Posts upload-complete notice 1005 with sTickerStr as its text, or, for an empty string, only
     * ends the upload state.
     */
    public static void showUploadCompleteNotification(Context context, String sTickerStr,
                                                      final int taskCounts) {
        if (context == null) {
            return;
        }

        // An empty string removes progress notice 1000 and sets the flag without posting; this
        // path needs the shared manager initialised.
        if ("".equals(sTickerStr)) {
            notificationManager.cancel(1000);
            setUploadComplete(true);
            return;   // 没接到消息，不处理
        }

        Intent intent = TransferListTabActivity.getTransferActivityIntent(context, 1);
        intent.putExtra("msg_id",
                "upload_complete");
        intent.putExtra("extra_is_from_notification", true);

        PendingIntent pendingIntent = PendingIntentHelper.activityPendingIntent(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builderNotification = new NotificationCompat.Builder(context,
                "100001");

        builderNotification.setTicker(context.getText(2132282907))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon))

                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setContentTitle(context.getText(2132282521))
                .setContentText(sTickerStr)
                .setAutoCancel(true);
        // Both branches set the same small icon, so taskCounts does not change the result.
        if (taskCounts > 0) {
            builderNotification.setSmallIcon(R.drawable.app_icon);
        } else {
            builderNotification.setSmallIcon(R.drawable.app_icon);
        }
        Notification notification = builderNotification.build();

        // Posts 1005 before removing progress notice 1000, then sets the flag, matching the
        // download-complete order.
        notificationManager.notify(1005, notification);
        notificationManager.cancel(1000);
        setUploadComplete(true);
    }

    /**
     * Changed by the progress and complete methods above and read through getUploadComplete and
     * isUploadNotificationShowing.
     */
    public static void setUploadComplete(boolean uploadComplete) {
        NotificationHelper.uploadComplete = uploadComplete;
    }

}
