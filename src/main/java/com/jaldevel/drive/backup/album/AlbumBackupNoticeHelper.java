/*
 * Records in AppConfig when the album or video backup was opened and when a reminder was given,
 * and uses those times to decide whether to broadcast a local reminder about photos waiting for
 * backup. showAlbumNotification runs its checks in order: the hour window, a five-day quiet period
 * for logged-in users, the configured interval since the last reminder, and network availability.
 * It stops at the first check that fails and calls skipNotification on the config. When every
 * check passes, a BackgroundTask compares pending photo counts with the config's thresholds, and
 * the result it produces decides whether the broadcast is sent.
 */
package com.jaldevel.drive.backup.album;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaldevel.drive.BaseApplication;
import com.jaldevel.drive.account.AccountSession;
import com.jaldevel.drive.base.config.album.AlbumNoticeConfig;
import com.jaldevel.drive.kernel.architecture.config.AppConfig;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.architecture.net.BackgroundTask;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.util.TimeUtils;
import com.jaldevel.drive.statistics.BroadcastStatistics;
import com.jaldevel.drive.statistics.JaldevelStatisticsLog;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;

/**
 * 相册备份通知助手类
 */

public class AlbumBackupNoticeHelper {

    /**
     * 记录相册backup打开的时间
     */
    public static void recordAlbumBackupOpenTime() {
        // Opening the album backup also resets the reminder time, so the interval check in
        // showAlbumNotification restarts from now.
        AppConfig.getInstance().putLong("KEY_LAST_TIME_ALBUM_BACKUP_OPEN_TIME",
                System.currentTimeMillis());
        AppConfig.getInstance().putLong("key_photo_notification_last_time",
                System.currentTimeMillis());
        AppConfig.getInstance().asyncCommit();
    }

    /**
     * 记录视频备份的打开时间
     */
    public static void recordVideoBackupOpenTime() {
        AppConfig.getInstance().putLong("KEY_LAST_TIME_VIDEO_BACKUP_OPEN_TIME",
                System.currentTimeMillis());
        AppConfig.getInstance().asyncCommit();
    }

    /**
     * 记录照片备份提示的时间
     */
    public static void recordPhotoNotificationTime() {
        AppConfig.getInstance().putLong("key_photo_notification_last_time",
                System.currentTimeMillis());
        AppConfig.getInstance().asyncCommit();
    }

    /**
     * 设置成不再提醒备份
     */
    public static void disableAlbumNotification() {
        // Saved with commit() rather than asyncCommit() before AlbumBackupRefresher.refresh runs.
        AppConfig.getInstance().putBoolean("KEY_NOTIFICATION_ALBUM_BACKUP_NO_LONGER_APPEAR", true);
        AppConfig.getInstance().commit();
        AlbumBackupRefresher.refresh();
    }

    /**
     * 按条件显示相册备份提醒
     */
    public static void showAlbumNotification() {
        DebugLog.d("AlbumBackupNoticeHelper", "showAlbumNotification");
        final AlbumNoticeConfig noticeConfig = new AlbumNoticeConfig("");
        // 如果不在设置的提醒时间内，则跳过,时间为7-22
        if (!isInNotificationHours()) {
            noticeConfig.skipNotification();
            return;
        }
        // Stays 0 when the backup was never opened, so isFiveDaysPassed returns true and a
        // logged-in user is not held back by the five-day rule.
        long lastTimeAlbumBackupOpen = 0;
        if (AppConfig.getInstance()
                .has("KEY_LAST_TIME_ALBUM_BACKUP_OPEN_TIME")) {
            lastTimeAlbumBackupOpen = AppConfig.getInstance()
                    .getLong("KEY_LAST_TIME_ALBUM_BACKUP_OPEN_TIME");
        }
        // 如果是登录了，在打开后的5天内不提示
        if (AccountSession.INSTANCE.isLoggedIn()
                && !isFiveDaysPassed(lastTimeAlbumBackupOpen)) {
            noticeConfig.skipNotification();
            return;
        }
        // 根据配置的间隔天数判断是否提示
        if (AppConfig.getInstance().has("key_photo_notification_last_time")
                && !isDaysPassed(AppConfig.getInstance()
                .getLong("key_photo_notification_last_time",
                        System.currentTimeMillis()),
                noticeConfig.intervalDays)) {
            noticeConfig.skipNotification();
            return;
        }

        // 手机上没网络了
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getApp())) {
            noticeConfig.skipNotification();
            return;
        }
        
        new BackgroundTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return countNeedBackup((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                showNotification((Integer) result);
            }

            // The checks run in order and stop at the first threshold exceeded, returning -1 for
            // today, -2 for 7 days, -3 for 30 days, or 0 when none is exceeded. Each check builds
            // a fresh PhotoBackupQuery.
            protected Integer countNeedBackup(Void... params) {
                // 今日待备份数量超过阈值
                if (new PhotoBackupQuery()
                        .getTodayNeedBackupCount() > noticeConfig.todayThreshold) {
                    return -1;
                }
                // 一周内待备份照片数量超过阈值
                if (new PhotoBackupQuery()
                        .getNeedBackupCountByDay(7) > noticeConfig.weekThreshold) {
                    return -2;
                }

                // 30天内待备份照片数量超过阈值
                if (new PhotoBackupQuery()
                        .getNeedBackupCountByDay(30) > noticeConfig.monthThreshold) {
                    return -3;
                }
                return 0;
            }

            // The value put under the photos-count extra is the negative threshold code from
            // countNeedBackup, not a count.
            protected void showNotification(Integer result) {
                // 没有需要备份的数据
                if (0 == result) {
                    noticeConfig.skipNotification();
                    return;
                }


                // Both branches send the same broadcast with the same extra; they differ only in
                // which statistics event is logged.
                if (AccountSession.INSTANCE.isLoggedIn()) {
                    // 日志
                    JaldevelStatisticsLogForMutilFields.getInstance()
                            .logEvent("NOTIFICATION_ALBUM_BACK_UP");
                    // 发广播
                    Intent intentLoginBackup = new Intent(
                            "com.jaldevel.drive.ACTION_SHOW_NOTIFICATION");
                    intentLoginBackup.putExtra(
                            "com.jaldevel.drive.EXTRA_PHOTOS_COUNT", result);
                    LocalBroadcastManager.getInstance(BaseApplication.getApp())
                            .sendBroadcast(intentLoginBackup);
                    BroadcastStatistics
                            .recordBroadcast("com.jaldevel.drive.ACTION_SHOW_NOTIFICATION");
                } else {
                    // 日志
                    JaldevelStatisticsLog.logEvent("Mtj_5_2_0_9");
                    Intent intentNotLogin = new Intent(
                            "com.jaldevel.drive.ACTION_SHOW_NOTIFICATION");
                    intentNotLogin.putExtra(
                            "com.jaldevel.drive.EXTRA_PHOTOS_COUNT", result);
                    LocalBroadcastManager.getInstance(BaseApplication.getApp())
                            .sendBroadcast(intentNotLogin);
                    BroadcastStatistics
                            .recordBroadcast("com.jaldevel.drive.ACTION_SHOW_NOTIFICATION");
                }
                // 存储提醒时间，每次显示，覆盖上次保存的时间
                saveNotificationTime(TimeUtils.formatTime(System.currentTimeMillis()));
                JaldevelStatisticsLogForMutilFields.getInstance()
                        .logEvent("album_backup_has_notification");
            }
            
        }.execute(new Void[0]);
        
    }

    // 保存notification显示的时间
    private static void saveNotificationTime(String time) {
        // Stores a formatted time string under its own key. The interval check reads
        // key_photo_notification_last_time, which only the record methods write.
        AppConfig.getInstance()
                .putString(
                        "KEY_NOTIFICATION_ALBUM_BACKUP_TIME",
                        time);
        AppConfig.getInstance().asyncCommit();
    }

    // 判断距上次打开是否已超过5天
    private static boolean isFiveDaysPassed(long time) {
        // Five days is 432,000,000 ms. The difference must be strictly greater, so exactly five
        // days still counts as not passed.
        return (System.currentTimeMillis() - time) > 5 * 86400000L;
    }

    private static boolean isDaysPassed(long time, int days) {
        // Example: days 7 gives 604,800,000 ms, while days 0 makes any positive elapsed time count
        // as passed.
        long intervalTime = 86400000L
                * (long) days;
        return (System.currentTimeMillis() - time) > intervalTime;
    }

    // 可设置提醒时间判断
    private static boolean isInNotificationHours() {
        int hour = TimeUtils.getCurrentHour();
        return (hour >= 7)
                && (hour < 22);
    }

    public interface OnGetNeedBackupPhotosCountListener {

    }

    public interface OnGetNeedBackupPhotoAndVideoCountListener {
    }

}
