/*
 * Drives the guide that switches on photo and video auto backup. Its bookkeeping lives in
 * ConfigManager3 under keys made of a prefix plus the current access token, so each account keeps
 * its own counters. guideAlbumBackup and dismissGuide record that the album guide was handled.
 * guideFileList and showGuide turn backup on by priority and count each guide in a times key and a
 * timestamp key. shouldShowFileListGuide reads those same keys to allow at most three guides, at
 * least 15 days apart. VIP-disabled accounts use a separate pair of keys, so their counts never
 * mix with the others.
 */
package com.cyviren.compass.backup;

import android.content.Context;
import android.os.Bundle;

import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;
import com.jaldevel.drive.kernel.android.util.monitor.battery.BatteryMonitor;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.jaldevel.drive.permission.request.PermissionChecker;
import com.cyviren.compass.BaseActivity;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.backup.album.AlbumBackupNoticeHelper;
import com.cyviren.compass.backup.album.AlbumObserverRegistrar;
import com.cyviren.compass.backup.album.MediaDiffScheduler;
import com.cyviren.compass.backup.albumbackup.AlbumBackupConfig;
import com.cyviren.compass.backup.ui.CommonBackupSettingActivity;
import com.cyviren.compass.log.VipPayLoggerKt;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.vip.VipInfoManager;

/**
 * 照片上传的引导功能
 */
public class BackupGuideHelper {

    /**
     * True when the device is off Wi-Fi or the battery is low. In that case showGuide sends the
     * user to the backup settings screen instead of enabling backup.
     */
    public static boolean shouldPauseBackup(Context context) {
        return !NetworkUtils.isWifiConnected(context) || BatteryMonitor.isLowBattery();
    }

    /**
     * Appends the access token so the same prefix yields a different key per account.
     */
    private static String buildAccountKey(String prefix) {
        return prefix + Account.INSTANCE.getAccessToken();
    }

    /**
     * 引导备份图片
     */
    public static boolean guideAlbumBackup(BaseActivity activity,
                                           boolean enable) {
        IMediaBackupManageable photoBackupManageable =
                (IMediaBackupManageable) activity.getService1("photo_backup_service");
        AlbumBackupConfig config = new AlbumBackupConfig();
        String message = "guideActivityAlbumBuckup:" + enable;
        if (enable) {
            PermissionChecker checker = new PermissionChecker(activity);
            // When permission 11 must still be requested, the method returns false before anything
            // is changed or the guide is marked done, so the user can be guided again after the
            // grant.
            if (checker.requestIfNeeded(11)) {
                return false;
            }
            AlbumBackupNoticeHelper.markAlbumBackupOpened();
            config.setPhotoAutoBackup(true);
            MediaDiffScheduler.schedule();

            photoBackupManageable.setEnabled(true);

            Bundle error = new Bundle();
            error.putString("from", "1");
            error.putString("type", "1");
            StatisticsReporter.reportEvent("switch_auto_backup", error);
        } else {
            config.setPhotoAutoBackup(false);
            photoBackupManageable.stopBackup();
        }
        // Both the enable and the disable branch reach this, so the guide counts as handled either
        // way.
        ConfigManager3.getInstance().putBoolean(buildAccountKey("prefix_buckup_guide_"),
                true);
        ConfigManager3.getInstance().commit();
        AlbumObserverRegistrar.sendRegisterBroadcast();
        return true;
    }

    /**
     * 关闭上传引导页
     */
    public static void dismissGuide(BaseActivity activity) {
        final IMediaBackupManageable service =
                (IMediaBackupManageable) activity.getService1("photo_backup_service");
        // The backup shutdown runs as a job on the high-priority scheduler, off the calling
        // thread. The guide-done flag below is written at once, so it is stored even before the
        // job runs.
        TaskSchedulerImpl.INSTANCE.submitHigh(new TimedJob("GuideActivityClose") {
            @Override
            protected void performExecute() {
                AlbumBackupConfig config = new AlbumBackupConfig();
                config.setPhotoAutoBackup(false);
                if (service != null) {
                    service.stopBackup();
                }
                AlbumObserverRegistrar.sendRegisterBroadcast();
            }
        });
        ConfigManager3.getInstance().putBoolean(buildAccountKey("prefix_buckup_guide_"), true);
        ConfigManager3.getInstance().commit();
    }

    public static boolean guideFileList(BaseActivity activity,
                                        boolean onlyRecord,
                                        int priority) {
        // VIP-disabled accounts count their guides under their own times and duration keys.
        if (VipInfoManager.isVipDisabled()) {
            return showGuide(activity, onlyRecord, priority,
                    buildAccountKey("prefix_buckup_filelist_vip_guide_times_"),
                    buildAccountKey("prefix_buckup_filelist_vip_guide_duration_"));
        } else {
            return showGuide(activity, onlyRecord, priority,
                    buildAccountKey("prefix_buckup_filelist_guide_times_"),
                    buildAccountKey("prefix_buckup_filelist_guide_duration_"));
        }
    }

    /**
     * priority：0 照片，1 视频，其他 照片和视频
     */
    private static boolean showGuide(BaseActivity activity,
                                     boolean onlyRecord,
                                     int priority,
                                     String guideTimesKey,
                                     String guideDurationKey) {
        // Current number of guides recorded for this key pair. Every path that counts a guide
        // stores times + 1 together with the current time.
        int times = ConfigManager3.getInstance().getInt(guideTimesKey, 0);

        // Record-only mode counts a guide without showing anything or touching the activity, which
        // lets checkFileListGuide pass a null activity.
        if (onlyRecord) {
            ConfigManager3.getInstance().putInt(guideTimesKey, times + 1);
            ConfigManager3.getInstance().putLong(guideDurationKey, System.currentTimeMillis());
            ConfigManager3.getInstance().commit();
            return false;
        }

        boolean backupPaused = shouldPauseBackup(activity);

        // Off Wi-Fi or on low battery, the settings screen opens instead, and this still counts as
        // one guide.
        if (backupPaused) {
            CommonBackupSettingActivity.startActivity(activity, "from_other");
            ConfigManager3.getInstance()
                    .putInt(guideTimesKey, times + 1);
            ConfigManager3.getInstance().putLong(guideDurationKey, System.currentTimeMillis());
            ConfigManager3.getInstance().commit();
            return false;
        } else {
            PermissionChecker checker = new PermissionChecker(activity);
            // A pending permission request returns false without counting the guide.
            if (checker.requestIfNeeded(11)) {
                return false;
            }

        }

        IMediaBackupManageable backupPhotoManageable =
                (IMediaBackupManageable) activity.getService1("photo_backup_service");
        IMediaBackupManageable backupVideoManageable =
                (IMediaBackupManageable) activity.getService1("video_backup_service");
        AlbumBackupConfig config = new AlbumBackupConfig();
        MediaDiffScheduler.schedule();

        //目前加一个弹窗 只有拍照上传 只有视频上传 同时开通 三种方式
        if (priority == 0) {
            AlbumBackupNoticeHelper.markAlbumBackupOpened();
            config.setPhotoAutoBackup(true);
            backupPhotoManageable.setEnabled(true);
        } else if (priority == 1) {
            AlbumBackupNoticeHelper.markVideoBackupOpened();
            config.setVideoAutoBackup(true);
            backupVideoManageable.setEnabled(true);
            /**视频上传 开启上传**/
            VipPayLoggerKt.logVipPayEvent("premium_agent_video_backup");
        } else {
            AlbumBackupNoticeHelper.markAlbumBackupOpened();
            config.setPhotoAutoBackup(true);
            backupPhotoManageable.setEnabled(true);

            AlbumBackupNoticeHelper.markVideoBackupOpened();
            config.setVideoAutoBackup(true);
            backupVideoManageable.setEnabled(true);
            /**视频上传 开启上传**/
            VipPayLoggerKt.logVipPayEvent("premium_agent_video_backup");
        }

        AlbumObserverRegistrar.sendRegisterBroadcast();

        // Counting comes last, so on this path a guide is recorded only after backup was switched
        // on.
        ConfigManager3.getInstance().putInt(guideTimesKey, times + 1);
        ConfigManager3.getInstance().putLong(guideDurationKey, System.currentTimeMillis());
        ConfigManager3.getInstance().commit();
        return true;
    }

    public static void checkFileListGuide() {
        if (shouldShowFileListGuide()) {
            // Only records a guide. The null activity is never used, because the onlyRecord branch
            // in showGuide returns first.
            guideFileList(null, true, 0);
        }
    }

    public static boolean shouldShowFileListGuide() {
        AlbumBackupConfig config = new AlbumBackupConfig();
        // For VIP-disabled accounts, any auto backup being on blocks the guide; for others, only
        // photo auto backup does.
        if (VipInfoManager.isVipDisabled()) {
            if (config.isAutoBackupEnabled()) {
                return false;
            }
            int times = ConfigManager3.getInstance()
                    .getInt(buildAccountKey(
                            "prefix_buckup_filelist_vip_guide_times_"), 0);
            // At most three guides per account and key family: once times reaches 3, the guide
            // never shows again.
            if (times >= 3) {
                return false;
            }
            long lastDuration = ConfigManager3.getInstance()
                    .getLong(buildAccountKey(
                            "prefix_buckup_filelist_vip_guide_duration_"), 0L);
            long nowDuration = System.currentTimeMillis();
            // 15 天
            long during = 15L * 24 * 3600 * 1000;
            // 15 days is 1,296,000,000 ms. A stored time of 0 means no guide yet, so the gap check
            // is skipped. For example, a guide 10 days ago falls within the window and blocks; one
            // 16 days ago does not.
            if (lastDuration > 0 && nowDuration - lastDuration <= during) {
                return false;
            }
        } else {
            if (config.isPhotoAutoBackup()) {
                return false;
            }
            int times = ConfigManager3.getInstance()
                    .getInt(buildAccountKey(
                            "prefix_buckup_filelist_guide_times_"), 0);
            if (times >= 3) {
                return false;
            }
            long lastDuration = ConfigManager3.getInstance()
                    .getLong(buildAccountKey(
                            "prefix_buckup_filelist_guide_duration_"), 0L);
            long nowDuration = System.currentTimeMillis();
            // 15 天
            long during = 15L * 24 * 3600 * 1000;
            if (lastDuration > 0 && nowDuration - lastDuration <= during) {
                return false;
            }
        }


        return true;
    }

    /**
     * Raises only the times counter of the key family chosen by VIP state. Unlike showGuide it
     * stores no timestamp, so it counts toward the three-guide cap without starting a new 15-day
     * wait.
     */
    public static void recordGuideShown() {
        String key =
                buildAccountKey("prefix_buckup_filelist_guide_times_");
        if (VipInfoManager.isVipDisabled()) {
            key = buildAccountKey(
                    "prefix_buckup_filelist_vip_guide_times_");
        }
        int times = ConfigManager3.getInstance().getInt(key, 0);
        ConfigManager3.getInstance().putInt(key, times + 1);
        ConfigManager3.getInstance().commit();
    }
}
