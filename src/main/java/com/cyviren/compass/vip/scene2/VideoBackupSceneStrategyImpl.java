/*
 * Limits how often the video-backup guide may show, using two ConfigManager3 keys: the last show
 * time and a running show count. startBackup, which onGuideClosed also calls, stamps the current
 * time and adds one to the count. isBackupEnabled allows a show only when photo auto-backup is on,
 * the user is not a VIP, isVipDisabled is true, fewer than 13 shows are recorded, and the waiting
 * period since the last show has passed.
 */
package com.cyviren.compass.vip.scene2;

import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.cyviren.compass.backup.albumbackup.AlbumBackupConfig;
import com.cyviren.compass.vip.VipInfoManager;
import com.cyviren.compass.vip.strategy.i.IVideoBackupSceneStrategy;

public final class VideoBackupSceneStrategyImpl implements IVideoBackupSceneStrategy {
    @Override
    public void startBackup() {
        ConfigManager3.getInstance().putLong("videobackupscenestrategyimpl_enable_show_last_show_time", System.currentTimeMillis());
        // A missing count reads as 0, so the first call stores 1.
        int limitTimes = ConfigManager3.getInstance().getInt("videobackupscenestrategyimpl_enable_show_limit_times", 0) + 1;
        ConfigManager3.getInstance().putInt("videobackupscenestrategyimpl_enable_show_limit_times", limitTimes);
    }

    @Override
    public boolean isBackupEnabled() {
        if (!new AlbumBackupConfig().isPhotoAutoBackup()) {
            return false;
        }
        if (VipInfoManager.isVip() || !VipInfoManager.isVipDisabled()) {
            return false;
        }
        // Once 13 shows are recorded the guide never shows again, because nothing here lowers the
        // count.
        if (ConfigManager3.getInstance().getInt("videobackupscenestrategyimpl_enable_show_limit_times", 0) >= 13) {
            return false;
        }
        long lastShowTime = ConfigManager3.getInstance().getLong("videobackupscenestrategyimpl_enable_show_last_show_time", 0L);
        long nowTime = System.currentTimeMillis();
        // Shown again only after 15 days have passed
        if (lastShowTime > 0 && nowTime - lastShowTime <= 1296000000) {
            return false;
        }
        return true;
    }

    /** The file list's bottom guide shows under the same rule as {@link #isBackupEnabled}. */
    @Override
    public boolean shouldShowGuide() {
        return isBackupEnabled();
    }

    /** A closed guide counts as one show ({@link #startBackup}). */
    @Override
    public void onGuideClosed() {
        startBackup();
    }
}
