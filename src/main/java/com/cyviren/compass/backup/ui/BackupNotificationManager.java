/*
 * Process-wide holder of backup notification state: the photo and video pending counts, which
 * media types have backup enabled, a paused flag, and whether the user closed the quick-upload
 * push. Callers set counts through updateCount or resetCount. Both sum the two counts and pass the
 * total to updateNotification, which shows one notification variant or cancels it. The close count
 * stored in ConfigManager3 under one key is shared: setPushClosed increments it and
 * shouldShowQuickUploadPush reads it.
 */
package com.cyviren.compass.backup.ui;

import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.util.NotificationHelper;
import com.cyviren.compass.vip.VipInfoManager;

public class BackupNotificationManager {

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile BackupNotificationManager sInstance;

    private int photoCount = 0;

    private int videoCount  = 0;

    private boolean pushClosed = false;

    private boolean paused = false;

    private boolean photoBackupEnabled = false;

    private boolean videoBackupEnabled = false;

    private BackupNotificationManager() {
    }

    public static BackupNotificationManager getInstance() {
        if (sInstance == null) {
            synchronized (BackupNotificationManager.class) {
                if (sInstance == null) {
                    sInstance = new BackupNotificationManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * True while the stored close count is below three. For example, a count of 2 still allows the
     * closed-push variant, while a count of 3 or more suppresses it.
     */
    private boolean shouldShowQuickUploadPush() {
        long count1 = ConfigManager3.getInstance().getLong("kye_quick_upload_push_close_times");
        return count1 < 3L;
    }

    public boolean isBackupEnabled() {
        return videoBackupEnabled || photoBackupEnabled;
    }

    // 3301：照片，其它：视频
    public void resetCount(int type) {
        if (type == 3301) {
            photoCount = 0;
        } else {
            videoCount = 0;
        }
        // Resetting refreshes even while paused, unlike updateCount. Example: with photoCount 4
        // and videoCount 6, resetCount(3301) zeroes the photo count and shows a total of 6.
        updateNotification(photoCount + videoCount);
    }

    /**
     * Branch order matters. The closed-push case wins over the enabled flags and passes 0 instead
     * of the given total. Otherwise the code passes 3303 when both types are enabled, 3301 for
     * photo only and 3302 for video only, and cancels the notification when neither is enabled.
     */
    public void updateNotification(int total) {
        if (pushClosed && shouldShowQuickUploadPush() && !VipInfoManager.isVip()) {
            NotificationHelper.showBackupUpdateNotification(BaseApplication.getInstance2(), 0,
                    0, true);
        } else if (photoBackupEnabled && videoBackupEnabled) {
            NotificationHelper.showBackupUpdateNotification(BaseApplication.getInstance2(),
                    total, 3303, false);
        } else if (photoBackupEnabled) {
            NotificationHelper.showBackupUpdateNotification(BaseApplication.getInstance2(),
                    total, 3301, false);
        } else if (videoBackupEnabled) {
            NotificationHelper.showBackupUpdateNotification(BaseApplication.getInstance2(),
                    total, 3302, false);
        } else {
            NotificationHelper.cancelBackupUpdate();
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void disablePhotoNotification() {
        // Does not refresh the notification itself; the change only shows on the next
        // updateNotification call.
        photoBackupEnabled = false;
    }

    public void enablePhotoNotification() {
        photoBackupEnabled = true;
        StatisticsLogForMutilFields.getInstance().logEvent("display_of_backup_notification");
    }

    public void setPushClosed(boolean closed) {
        // Only a false-to-true transition increments the stored counter, so repeated
        // setPushClosed(true) calls count once until the flag is set back to false.
        if (!pushClosed && closed) {
            long count = ConfigManager3.getInstance().getLong("kye_quick_upload_push_close_times") + 1;
            ConfigManager3.getInstance().putLong("kye_quick_upload_push_close_times", count);
        }
        pushClosed = closed;
    }

    public void updateCount(int total, int type) {
        if (type == 3301) {
            photoCount = total;
        } else {
            videoCount = total;
        }
        // While paused, the count is still recorded, so the next refresh shows the latest totals.
        if (paused) {
            return;
        }
        updateNotification(photoCount + videoCount);
    }

    public void disableVideoNotification() {
        videoBackupEnabled = false;
    }

    public void enableVideoNotification() {
        videoBackupEnabled = true;
        StatisticsLogForMutilFields.getInstance().logEvent("display_of_backup_notification");
    }
}
