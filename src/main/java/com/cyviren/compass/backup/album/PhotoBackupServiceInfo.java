/*
 * Fills in the photo side of AbstractMediaBackupServiceInfo: the media query and path processor,
 * switch checks read from AlbumBackupConfig and ConfigManager3, creation of backup tasks with file
 * type 2, and bookkeeping when a run or an upload ends. When photo auto backup is off, stopping
 * also removes stored photo tasks on a background job. The video counterpart differs in thread
 * count, prerequisite check, task order and stop cleanup.
 */
package com.cyviren.compass.backup.album;

import android.os.Build;

import androidx.annotation.NonNull;

import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;
import com.jaldevel.drive.kernel.android.util.monitor.battery.BatteryMonitor;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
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

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PhotoBackupServiceInfo extends AbstractMediaBackupServiceInfo {
    @Override
    protected void onBackupEnd() {
        // The end time is stored and committed synchronously before the album backup config is
        // saved asynchronously with false; the video side passes true.
        long siCurrentTimer = System.currentTimeMillis();
        ConfigManager3.getInstance().putLong("photo_process_end_time", siCurrentTimer);

        ConfigManager3.getInstance().commit();

        AlbumBackupManager.asyncSaveAlbumBackupConf(Account.instance.getSecretKey(),
                Account.instance.getAccessToken(),
                false);
    }

    @Override
    protected void onUploadFinished() {
        long siCurrentTimer = System.currentTimeMillis();
        // Read-modify-write of the success counter: a stored 4 becomes 5, written together with
        // the time of the upload and then committed.
        int count = ConfigManager3.getInstance().getInt("photo_backup_success_count", 0);
        ConfigManager3.getInstance().putInt("photo_backup_success_count", count + 1);
        ConfigManager3.getInstance().putLong("photo_backup_record_time", siCurrentTimer);
        ConfigManager3.getInstance().commit();
    }

    @Override
    protected void setBackupStatus(int status) {
        // The status is stored in CompressManager under the photo type.
        CompressManager.getInstance().setErrorCode(status, CompressManager.TYPE_PHOTO);
    }

    @Override
    public void startBackup() {
        super.startBackup();
    }

    @Override
    protected int getBackupThreadCount() {
        // Returns 0 here; the video service returns 1.
        return 0;
    }

    @NonNull
    @Override
    protected IMediaBackupQuery createMediaQuery() {
        return new PhotoBackupQuery();
    }

    @NonNull
    @Override
    protected IMediaBackupPathProcessor createPathProcessor() {
        return new PhotoBackupPathProcessor();
    }

    @Override
    protected boolean checkBackupPrerequisites() {
        // Photos have no extra prerequisite; the video service requires VIP.
        return true;
    }

    @Override
    protected boolean isStorageSufficient() {
        return ConfigManager3.getInstance().getBoolean("backup_stop_by_hand");
    }

    @Override
    protected boolean isMobileDataEnabled() {
        return new AlbumBackupConfig().isPhotoAutoBackup();
    }

    @Override
    public void pauseBackup() {
        super.pauseBackup();
    }

    @Override
    public void stopBackup() {
        super.stopBackup();
        AlbumBackupConfig albumBackupConfig = new AlbumBackupConfig();
        // Cleanup runs only when photo auto backup is off, on a high-priority scheduler job, so
        // stored type-2 tasks are deleted after this method returns rather than during it.
        if (!albumBackupConfig.isPhotoAutoBackup()) {
            TaskSchedulerImpl.INSTANCE.submitHigh(new TimedJob("CancelBackupJob") {
                @Override
                protected void performExecute() {
                    BackupTaskDao dao = new BackupTaskDao(Account.instance.getSecretKey());
                    dao.deleteByFileType(2);
                }
            });
        }
    }

    @Override
    protected boolean isBackupSwitchOn() {
        // The same mobile-data key that AlbumBackupTask reads when it chooses the network policy
        // for photos.
        return ConfigManager3.getInstance().getBoolean("key_use_internet_backup_photo", false);
    }

    @Override
    protected boolean isBackupEnabled() {
        return true;
    }

    @Override
    public void resumeBackup() {
        super.resumeBackup();
    }

    @Override
    protected boolean isBackupCancelled() {
        AlbumBackupConfig albumBackupConfig = new AlbumBackupConfig();
        // Backup counts as cancelled whenever photo auto backup is off.
        return !albumBackupConfig.isPhotoAutoBackup();
    }

    @Override
    protected boolean isQueryNeeded(String sk, String accessToken) {
        // The decision is delegated to AlbumBackupManager.syncBackupPhotos with the same key and
        // token.
        return AlbumBackupManager.syncBackupPhotos(sk, accessToken);
    }

    @Override
    protected List<AbstractBackupTask> createBackupTasks(ArrayList<MediaFile> mediaFiles, String sk,
                                                         String accessToken, BackupPathManager pathManager) {
        // 按列表顺序创建任务
        List<AbstractBackupTask> tasks = new LinkedList<>();
        for (int i = 0; i < mediaFiles.size(); i++) {
            // Tasks keep list order, so files [a, b, c] become tasks a, b, c. Each task gets its
            // remote name from the path manager and file type 2, with sk and accessToken in the
            // user and remote-directory slots.
            final MediaFile mediaFile = mediaFiles.get(i);
            String filepath = mediaFile.getLocalPath();
            RFile file = RFileFactoryKt.toRFile(filepath);
            String fileName = pathManager.getRemotePath(filepath);
            tasks.add(new AlbumBackupTask(BaseApplication.getInstance2(), file, fileName,
                    2,
                    mediaFile.getLmtime(),
                    sk,
                    accessToken));
        }
        return tasks;
    }

    @Override
    protected void prepareBackupEnvironment() {
        // Start event for statistics; the fourth field is 0 for photos.
        StatisticsLogForMutilFields.getInstance()
                .report("auto_backup_start", true,
                        // Android 系统版本号
                        Build.VERSION.RELEASE,
                        // 设备型号
                        Build.MODEL,
                        // 网络状态
                        String.valueOf(NetworkUtils.getNetworkType(BaseApplication.getInstance2())),
                        // 备份类型，0为照片，1为视频
                        String.valueOf(0),
                        // 电量
                        String.valueOf(BatteryMonitor.getBatteryLevel()));
    }
}
