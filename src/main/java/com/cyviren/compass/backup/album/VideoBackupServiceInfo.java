/*
 * Fills in the video side of AbstractMediaBackupServiceInfo: the media query and path processor, a
 * VIP prerequisite, switch checks read from AlbumBackupConfig and ConfigManager3, and creation of
 * backup tasks with file type 3. Unlike the photo service, it keeps no success counter. It also
 * deletes stored video tasks at once on stop and builds tasks in reverse list order.
 */
package com.cyviren.compass.backup.album;

import android.os.Build;

import androidx.annotation.NonNull;

import com.jaldevel.drive.kernel.android.util.monitor.battery.BatteryMonitor;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.jaldevel.drive.kernel.util.RFile;
import com.jaldevel.drive.kernel.util.RFileFactoryKt;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.albumbackup.MediaFile;
import com.cyviren.compass.backup.AbstractMediaBackupServiceInfo;
import com.cyviren.compass.backup.BackupPathManager;
import com.cyviren.compass.backup.CompressManager;
import com.cyviren.compass.backup.IMediaBackupPathProcessor;
import com.cyviren.compass.backup.IMediaBackupQuery;
import com.cyviren.compass.backup.albumbackup.AlbumBackupConfig;
import com.cyviren.compass.backup.provider.BackupTaskDao;
import com.cyviren.compass.backup.transfer.AbstractBackupTask;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.vip.VipInfoManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VideoBackupServiceInfo extends AbstractMediaBackupServiceInfo {
    @Override
    protected void onBackupEnd() {
        // The end time is committed synchronously before the album backup config is saved
        // asynchronously with true; the photo side passes false.
        long siCurrentTimer = System.currentTimeMillis();
        ConfigManager3.getInstance().putLong("video_process_end_time", siCurrentTimer);

        ConfigManager3.getInstance().commit();

        AlbumBackupManager.asyncSaveAlbumBackupConf(Account.instance.getSecretKey(),
                Account.instance.getAccessToken(),
                true);
    }

    @Override
    protected void setBackupStatus(int status) {
        // The status is stored in CompressManager under the video type.
        CompressManager.getInstance().setErrorCode(status, CompressManager.TYPE_VIDEO);
    }

    @Override
    public void startBackup() {
        super.startBackup();
    }

    @Override
    protected int getBackupThreadCount() {
        // Returns 1 here; the photo service returns 0.
        return 1;
    }

    @NonNull
    @Override
    protected IMediaBackupQuery createMediaQuery() {
        return new VideoBackupQuery();
    }

    @NonNull
    @Override
    protected IMediaBackupPathProcessor createPathProcessor() {
        return new VideoBackupPathProcessor();
    }

    @Override
    protected boolean checkBackupPrerequisites() {
        // Video backup proceeds only for VIP accounts; photos have no such check.
        return VipInfoManager.isVip();
    }

    @Override
    protected boolean isStorageSufficient() {
        return ConfigManager3.getInstance().getBoolean("backup_stop_by_hand");
    }

    @Override
    protected boolean isMobileDataEnabled() {
        return new AlbumBackupConfig().isVideoAutoBackup();
    }

    @Override
    public void pauseBackup() {
        super.pauseBackup();
    }

    @Override
    public void stopBackup() {
        // After the base stop, stored type-3 tasks are deleted on the calling thread whether or
        // not auto backup is still on. The photo side deletes only when auto backup is off, and
        // does so on a background job.
        super.stopBackup();
        BackupTaskDao dao = new BackupTaskDao(Account.instance.getSecretKey());
        dao.deleteByFileType(3);
    }

    @Override
    protected boolean isBackupSwitchOn() {
        // The same mobile-data key that AlbumBackupTask reads when it chooses the network policy
        // for videos.
        return ConfigManager3.getInstance().getBoolean("key_use_internet_backup_video", false);
    }

    @Override
    protected boolean isBackupEnabled() {
        return true;
    }

    @Override
    public void onComplete(int errorCode) {
        super.onComplete(errorCode);
    }

    @Override
    public void resumeBackup() {
        super.resumeBackup();
    }

    @Override
    protected boolean isBackupCancelled() {
        AlbumBackupConfig albumBackupConfig = new AlbumBackupConfig();
        // Backup counts as cancelled whenever video auto backup is off.
        return !albumBackupConfig.isVideoAutoBackup();
    }

    @Override
    protected boolean isQueryNeeded(String sk, String accessToken) {
        // The decision is delegated to AlbumBackupManager.syncBackupVideos with the same key and
        // token.
        return AlbumBackupManager.syncBackupVideos(sk, accessToken);
    }

    @Override
    protected List<AbstractBackupTask> createBackupTasks(ArrayList<MediaFile> mediaFiles, String sk,
                                                         String accessToken, BackupPathManager pathManager) {
        List<AbstractBackupTask> tasks = new LinkedList<>();
        // 从后往前创建任务
        for (int i = mediaFiles.size() - 1; i >= 0; i--) {
            // Walks from the last index down, so files [a, b, c] become tasks c, b, a; an empty
            // list starts at -1 and yields no tasks. Each task gets file type 3, with sk and
            // accessToken in the user and remote-directory slots.
            final MediaFile mediaFile = mediaFiles.get(i);
            String filepath = mediaFile.getLocalPath();
            RFile file = RFileFactoryKt.toRFile(filepath);
            String fileName = pathManager.getRemotePath(filepath);
            tasks.add(new AlbumBackupTask(BaseApplication.getInstance2(), file, fileName,
                    3,
                    mediaFile.getLmtime(),
                    sk,
                    accessToken));
        }
        return tasks;
    }

    @Override
    protected void prepareBackupEnvironment() {
        // Start event for statistics; the fourth field is 1 for videos.
        StatisticsLogForMutilFields.getInstance()
                .report("auto_backup_start", true,
                        // Android 系统版本号
                        Build.VERSION.RELEASE,
                        // 设备型号
                        Build.MODEL,
                        // 网络状态
                        String.valueOf(NetworkUtils.getNetworkType(BaseApplication.getInstance2())),
                        // 备份类型，0为照片，1为视频
                        String.valueOf(1),
                        // 电量
                        String.valueOf(BatteryMonitor.getBatteryLevel()));
    }
}
