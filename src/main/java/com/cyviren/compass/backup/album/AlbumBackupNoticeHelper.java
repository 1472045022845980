/*
 * Decides whether to broadcast a local show-notification intent for album backup, and stores in
 * ConfigManager3 the timestamps that decision reads. showBackupNotificationIfNeeded runs its cheap
 * checks in order: hour window, a recent album-backup open for a signed-in user, the interval
 * since the last photo notice, then Wi-Fi. Every early exit calls reportBackupConfigChanged on the
 * same BackupLimitConfig. The final check counts unbacked photos on a background task, and
 * onPostExecute broadcasts and records the time only when a limit was exceeded. The mark methods
 * write the timestamps those checks compare against.
 */
package com.cyviren.compass.backup.album;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.jaldevel.drive.kernel.architecture.net.BaseAsyncTask;
import com.jaldevel.drive.kernel.util.TimeUtil;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.base.settings.BackupLimitConfig;
import com.cyviren.compass.statistics.BroadcastStat;
import com.cyviren.compass.statistics.StatisticsLog;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;

/**
 * 相册备份提醒：符合条件时发送显示通知的广播
 */
public class AlbumBackupNoticeHelper {

    static void saveNotificationTime(String time) {
        putNotificationTime(time);
    }

    private static boolean isLastBackupOverFiveDays(long lastTimes) {
        // 5 × 86,400,000 = 432,000,000 ms; the comparison is strict, so exactly five days still
        // returns false, while lastTimes of 0 always returns true.
        return System.currentTimeMillis() - lastTimes > 5 * 86400000L;
    }

    /**
     * 上一次提示是否超过指定天数
     *
     * @param lastNoticeTime 上次提示的时间
     * @return 是否需要提示
     */
    private static boolean isOlderThanDays(long lastNoticeTime, int days) {
        // The cast makes the multiplication long, so large day counts do not overflow int; e.g.
        // days = 3 gives 259,200,000 ms.
        return System.currentTimeMillis() - lastNoticeTime > (long) days * 86400000L;
    }

    /**
     * 是否到了通知的时间，07:00-22:00
     */
    private static boolean isNotificationHour() {
        int hour = TimeUtil.getCurrentHour();
        // Accepts hours 7 through 21; from 22:00 on the check fails.
        return hour >= 7 && hour < 22;
    }

    /**
     * 记录显示通知的本地时间
     */
    private static void putNotificationTime(String result) {
        // Stored as a formatted string under a key separate from key_photo_notification_last_time,
        // which is the key the interval check reads; commit writes synchronously.
        ConfigManager3.getInstance().putString(
                "KEY_NOTIFICATION_ALBUM_BACKUP_TIME",
                result);
        ConfigManager3.getInstance().commit();
    }

    /**
     * 记录显示照片通知的本地时间
     */
    public static void markPhotoNotificationTime() {
        // This is the timestamp the interval check in showBackupNotificationIfNeeded compares with
        // config.intervalTime.
        ConfigManager3.getInstance().putLong(
                "key_photo_notification_last_time",
                System.currentTimeMillis());
        ConfigManager3.getInstance().commit();
    }

    public static void markAlbumBackupOpened() {
        ConfigManager3.getInstance().putLong(
                "KEY_LAST_TIME_ALBUM_BACKUP_OPEN_TIME",
                System.currentTimeMillis());
        // Opening album backup also refreshes the photo-notification time, so the interval check
        // restarts from the open as well.
        ConfigManager3.getInstance().putLong(
                "key_photo_notification_last_time",
                System.currentTimeMillis());
        ConfigManager3.getInstance().commit();
    }

    public static void markVideoBackupOpened() {
        ConfigManager3.getInstance().putLong(
                "KEY_LAST_TIME_VIDEO_BACKUP_OPEN_TIME",
                System.currentTimeMillis());
        ConfigManager3.getInstance().commit();
    }

    /**
     * 关闭提示
     */
    public static void disableAlbumNotification() {
        ConfigManager3.getInstance().putBoolean(
                "KEY_NOTIFICATION_ALBUM_BACKUP_NO_LONGER_APPEAR",
                true);
        // apply writes asynchronously; the register broadcast is sent right after.
        ConfigManager3.getInstance().apply();
        AlbumObserverRegistrar.sendRegisterBroadcast();
    }

    public static void showBackupNotificationIfNeeded() {
        // One config instance supplies intervalTime and all three photo limits; every path that
        // ends without a broadcast calls its reportBackupConfigChanged.
        final BackupLimitConfig config = new BackupLimitConfig("");

        // 不在通知时段
        if (!isNotificationHour()) {
            config.reportBackupConfigChanged();
            return;
        }

        // Stays 0 when album backup was never opened, which makes isLastBackupOverFiveDays true.
        long lastTimes = 0;
        if (ConfigManager3.getInstance().has("KEY_LAST_TIME_ALBUM_BACKUP_OPEN_TIME")) {
            lastTimes = ConfigManager3.getInstance().getLong("KEY_LAST_TIME_ALBUM_BACKUP_OPEN_TIME");
        }

        // Only a signed-in user who opened album backup within five days is skipped here; a
        // signed-out user always passes this check.
        if (Account.INSTANCE.hasValidSession() && !isLastBackupOverFiveDays(lastTimes)) {
            config.reportBackupConfigChanged();
            return;
        }

        // 检测距上次提示是否超过间隔天数
        if (ConfigManager3.getInstance().has("key_photo_notification_last_time") && !isOlderThanDays(
                ConfigManager3.getInstance().getLong(
                        "key_photo_notification_last_time",
                        System.currentTimeMillis()
                ), config.intervalTime)) {
            // Reached when a photo notice was recorded and fewer than intervalTime days have
            // passed; without a recorded time the check is skipped.
            config.reportBackupConfigChanged();
            return;
        }

        if (!NetworkUtils.isWifiConnected(BaseApplication.getInstance2())) {
            config.reportBackupConfigChanged();
            return;
        }

        // 最后检测待备份照片数量
        new BaseAsyncTask<Void, Void, Integer>() {

            // Each check builds a new PhotoBackupQuery and runs a full scan; the first limit
            // exceeded decides the code, e.g. today's count under its limit but the 7-day count
            // over it returns -2.
            @Override
            protected Integer doInBackground(
                    Void[] params) {

                // 今天的待备份照片超过上限
                if (new PhotoBackupQuery().countRecentPhotos() > config.todayBackupPhotoLimit) {
                    return -1;
                }

                // 7天内的待备份照片超过上限
                if (new PhotoBackupQuery().countPhotosBackupDays(7) > config.sevenDaysBackupPhotoLimit) {
                    return -2;
                }

                // 30天内的待备份照片超过上限
                if (new PhotoBackupQuery().countPhotosBackupDays(30) > config.thirtyDaysBackupPhotoLimit) {
                    return -3;
                }

                return 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // 0表示不需要提示
                if (result == 0) {
                    config.reportBackupConfigChanged();
                    return;
                }

                // Both branches send the same broadcast; only the statistics counter differs by
                // sign-in state.
                if (Account.INSTANCE.hasValidSession()) {
                    StatisticsLogForMutilFields.getInstance().updateCount(
                            "NOTIFICATION_ALBUM_BACK_UP");

                    Intent showIntent = new Intent("com.jaldevel.drive.ACTION_SHOW_NOTIFICATION");
                    // The extra carries the code -1, -2 or -3 from doInBackground, not the number
                    // of photos.
                    showIntent.putExtra("com.jaldevel.drive.EXTRA_PHOTOS_COUNT", result);
                    LocalBroadcastManager.getInstance(BaseApplication.getInstance2()).sendBroadcast(showIntent);
                    BroadcastStat.reportSend("com.jaldevel.drive.ACTION_SHOW_NOTIFICATION");
                } else {
                    StatisticsLog.updateCount("Mtj_5_2_0_9");

                    Intent showIntent = new Intent("com.jaldevel.drive.ACTION_SHOW_NOTIFICATION");
                    showIntent.putExtra("com.jaldevel.drive.EXTRA_PHOTOS_COUNT", result);
                    LocalBroadcastManager.getInstance(BaseApplication.getInstance2()).sendBroadcast(showIntent);
                    BroadcastStat.reportSend("com.jaldevel.drive.ACTION_SHOW_NOTIFICATION");
                }

                // Writes KEY_NOTIFICATION_ALBUM_BACKUP_TIME only;
                // key_photo_notification_last_time, which the interval check reads, is set by
                // markPhotoNotificationTime.
                saveNotificationTime(TimeUtil.formatTime(System
                        .currentTimeMillis()));

                StatisticsLogForMutilFields.getInstance()
                        .updateCount("album_backup_has_notification");

            }
        }.execute();
    }

    public interface OnGetNeedBackupPhotoAndVideoCountListener {
    }

    public interface OnGetNeedBackupPhotosCountListener {
    }

}
