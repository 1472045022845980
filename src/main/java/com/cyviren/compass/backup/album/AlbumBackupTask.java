/*
 * Runs one album file through backup and keeps its state in step with a task row keyed by the
 * file's local URL. Each lifecycle callback sets the in-memory status and writes the same code
 * through the BackupTaskDao. Pause, completion and cancel also clear TransmitterManager's running
 * flag. createTransmitter picks the Wi-Fi policy and mode flag from the file type and its per-type
 * mobile-data switch, then wraps the config in a BackupTransferTask kept in the inherited
 * transmitter field. changeState counts outcomes, records the path as a photo or video success or
 * failure, and dispatches message 104 on every state change.
 */
package com.cyviren.compass.backup.album;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.jaldevel.drive.kernel.util.RFile;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.backup.album.photo.provider.PhotoAlbumBackupWriter;
import com.cyviren.compass.backup.album.video.provider.VideoAlbumBackupDao;
import com.cyviren.compass.backup.provider.BackupProviderContracts;
import com.cyviren.compass.backup.provider.BackupTaskDao;
import com.cyviren.compass.backup.transfer.AbstractBackupTask;
import com.cyviren.compass.backup.transfer.TaskState;
import com.cyviren.compass.backup.transfer2.BackupTransferTask;
import com.cyviren.compass.backup.transmitter.statuscallback.impl.TaskStatusCallback;
import com.cyviren.compass.base.utils.MessageDispatcher;
import com.cyviren.compass.statistics.StatisticsLog;
import com.cyviren.compass.statistics.reporting.StatisticsFileUpload;
import com.cyviren.compass.transfer.db.UploadTaskDao;
import com.cyviren.compass.transfer.transmitter.Transmitter;
import com.cyviren.compass.transfer.transmitter.TransferConfig;
import com.cyviren.compass.transfer.transmitter.TransferModeFlags;
import com.cyviren.compass.transfer.transmitter.TransmitterManager;
import com.cyviren.compass.transfer.transmitter.block.ConfigBlockUpload;
import com.cyviren.compass.transfer.transmitter.p2p.OnP2PTaskListener;
import com.cyviren.compass.transfer.transmitter.p2p.P2PTaskInfo;
import com.cyviren.compass.transfer.transmitter.ratecaculator.IRateCalculator;
import com.cyviren.compass.transfer.transmitter.ratecaculator.impl.RateCalculatorBlock;
import com.cyviren.compass.transfer.transmitter.ratecaculator.impl.RateCalculatorDefault;
import com.cyviren.compass.transfer.transmitter.wifisetting.DisabledWiFiDetectionSwitcher;
import com.cyviren.compass.transfer.transmitter.wifisetting.EnabledWiFiDetectionSwitcher;

/**
 * 相册备份任务
 */

public class AlbumBackupTask extends AbstractBackupTask {
    /**
     * Per-user key handed to BackupTransferTask and to the upload, photo and video stores; the
     * service classes fill it from their sk argument.
     */
    private String userId;
    /**
     * Passed unchanged to BackupTransferTask as its remote directory argument; final, so it is
     * fixed for the task's life.
     */
    private final String remoteDir;
    /**
     * Task-state store opened with the account secret key at construction; every status and
     * progress write goes through it.
     */
    private BackupTaskDao taskStateProvider;
    /**
     * Modification time of the media file as given by MediaFile.getLmtime(); it is only read back
     * through getLastModified.
     */
    private long lastModified;

    /**
     * backupType lands in the inherited fileType, which later picks the network policy and the
     * photo or video result store; the service classes pass 2 for photos and 3 for videos.
     */
    public AlbumBackupTask(Context context, RFile file, String fileName, int backupType,
                           long lmtime, String userId, String remoteDir) {
        super(context, file, fileName);
        this.fileType = backupType;
        this.lastModified = lmtime;
        this.userId = userId;
        this.remoteDir = remoteDir;
        // The initial status is set only in memory; nothing is written to the task row until a
        // callback runs.
        status = 100;
        // The secret key is read once here, so a task keeps writing with the key of the account
        // that was current at construction.
        taskStateProvider = new BackupTaskDao(Account.instance.getSecretKey());
    }

    public long getLastModified() {
        return lastModified;
    }

    @Override
    public void onStarted() {
        status = 104;
        // Persists the started state by local URL with a zero status code.
        taskStateProvider.updateTaskState(getLocalUrl(), 104, 0);
    }

    @Override
    public void onPaused() {
        // Inserts this task before updating its state, so the paused code is written against a
        // stored row for this local URL.
        taskStateProvider.insertTask(this);
        status = 110;
        taskStateProvider.updateTaskState(getLocalUrl(), 110, 0);
        // Clears the manager's running flag; completion and cancel do the same, while start does
        // not touch it.
        TransmitterManager.getInstance().setRunning(false);
    }

    @Override
    public void onProgress(long offset_size, long rate) {
        // Progress writes only rate and offset_size to the row matched by local URL under the
        // secret-key URI and leaves the status untouched; each progress callback costs one
        // database update.
        ContentValues values = new ContentValues();
        values.put("rate", rate);
        values.put("offset_size", offset_size);
        taskStateProvider.updateByLocalUrl(
                BackupProviderContracts.BackupFilePaths.buildNdusUri(Account.instance.getSecretKey()),
                getLocalUrl(), values);
    }

    @Override
    protected Transmitter createTransmitter(ContentResolver contentResolver,
                                            P2PTaskInfo taskInfo, OnP2PTaskListener onTaskListener) {
        // The block upload switch decides the rate calculator: the default one is set to mode 1
        // first and is simply replaced by a RateCalculatorBlock when block upload is enabled.
        boolean isBlockedUpload = ConfigBlockUpload.instance.isEnabled();

        RateCalculatorDefault defaultCalculator = new RateCalculatorDefault();
        IRateCalculator rateCalculator = defaultCalculator;
        defaultCalculator.setMode(1);
        if (isBlockedUpload) {
            rateCalculator = new RateCalculatorBlock();
        }

        TransferConfig transferConfig;
        // Policy choice: a photo (type 2) with its mobile-data switch on, or a video (type 3) with
        // its own switch on, gets disabled Wi-Fi detection and mode flag 1 or 2. Anything else
        // gets enabled detection and flag 0, so a video with only the photo switch on falls to the
        // last branch.
        if (fileType == 2
                // 允许非 Wi-Fi 网络备份照片
                && ConfigManager3.getInstance().getBoolean("key_use_internet_backup_photo", false)) {
            TransferConfig.Builder builder = new TransferConfig.Builder();
            // All three branches enable resume, ignore the limit and share the status callback and
            // rate calculator; only the detection switcher and mode flag differ.
            builder.setResumeEnabled(true);
            builder.setIgnoreLimit(true);
            builder.setWifiDetectionSwitcher(new DisabledWiFiDetectionSwitcher());
            builder.setStateChecker(new TransferModeFlags(1));
            // The callback wraps this task, so transfer status comes back into the callbacks
            // overridden here.
            builder.setStatusCallback(new TaskStatusCallback(this));
            builder.setRateCalculator(rateCalculator);
            transferConfig = builder.build();
        } else if (fileType == 3
                // 允许非 Wi-Fi 网络备份视频
                && ConfigManager3.getInstance().getBoolean("key_use_internet_backup_video", false)) {
            TransferConfig.Builder builder = new TransferConfig.Builder();
            builder.setResumeEnabled(true);
            builder.setIgnoreLimit(true);
            builder.setWifiDetectionSwitcher(new DisabledWiFiDetectionSwitcher());
            builder.setStateChecker(new TransferModeFlags(2));
            builder.setStatusCallback(new TaskStatusCallback(this));
            builder.setRateCalculator(rateCalculator);
            transferConfig = builder.build();
        } else {
            TransferConfig.Builder builder = new TransferConfig.Builder();
            builder.setResumeEnabled(true);
            builder.setIgnoreLimit(true);
            builder.setWifiDetectionSwitcher(new EnabledWiFiDetectionSwitcher());
            builder.setStateChecker(new TransferModeFlags(0));
            builder.setStatusCallback(new TaskStatusCallback(this));
            builder.setRateCalculator(rateCalculator);
            transferConfig = builder.build();
        }

        // The transfer type comes from the local path, not from fileType: 4 when FileType.isImage
        // accepts the path, 1 otherwise.
        int type = FileType.isImage(getLocalPath()) ? 4 : 1;
        BackupTransferTask transferTask = new BackupTransferTask(this.taskId, localFile, fileName, getLocalPath(), transferConfig, userId, remoteDir, type);
        // Kept in the inherited field as well as returned, so the base class can reach the running
        // transfer.
        transmitter = transferTask;
        return transferTask;
    }

    @Override
    protected void onTransmitEnd(ContentResolver resolver, P2PTaskInfo p2PTaskInfo,
                                 OnP2PTaskListener onTaskListener) {
        // Base handling runs first; the upload statistics are then closed and reported, in that
        // order.
        super.onTransmitEnd(resolver, p2PTaskInfo, onTaskListener);
        StatisticsFileUpload.markEnd();
        StatisticsFileUpload.report();
    }

    /**
     * 修改状态，并记录备份结果
     */
    @Override
    public void changeState(TaskState state) {
        // The state is changed first, so getCurrentState() in the dispatch at the end reports the
        // new state.
        super.changeState(state);
        String message = "backup setTaskState " + state + " " + statusCode;
        // Code 106 is counted as a failure. The failed path is recorded per backup type, except
        // when the status code is 1 (the file is gone).
        if (state.getStateCode() == 106) {
            StatisticsLog.updateCount("fileupload_error");
            StatisticsLog.updateCount("album_backup_failed");
            StatisticsLog.updateCount("auto_upload_failed");
            StatisticsLog.updateCount("DTUploadFiles");
            StatisticsLog.updateCount("DTUploadFilesAuto");
            if (statusCode != 1) {
                // Failed paths go to the photo failed list for type 2 and to the video store,
                // tagged with the type, for type 3; other types are only counted.
                if (fileType == 2) {
                    new PhotoAlbumBackupWriter(userId).addFailedPath(localFile.getUriString());
                } else if (fileType == 3) {
                    new VideoAlbumBackupDao(userId).insertFailed(
                            localFile.getUriString(),
                            fileType);
                }
            }
        } else if (state.getStateCode() == 110) {
            StatisticsLog.updateCount("fileupload_succuss");
            StatisticsLog.updateCount("album_backup_success");
            StatisticsLog.updateCount("auto_upload_succuss");
            StatisticsLog.updateCount("DTUploadFiles");
            StatisticsLog.updateCount("DTUploadFilesAuto");
            // Success first stores a file record through the content resolver, then adds the path
            // to the photo or video success store according to the type.
            UploadTaskDao uploadTaskDao = new UploadTaskDao(userId);
            uploadTaskDao.insertFileRecord(mContext.getContentResolver(), localFile, fileName);
            if (fileType == 2) {
                new PhotoAlbumBackupWriter(userId).addSuccessPath(localFile.getUriString());
            } else if (fileType == 3) {
                new VideoAlbumBackupDao(userId).insertSuccess(localFile.getUriString());
            }
        }
        // Dispatched for every state, not only 106 and 110, with this task attached.
        MessageDispatcher.instance.dispatch(104, taskId, getCurrentState(), null, 0L, this);
    }

    @Override
    public void onCompleted() {
        status = 106;
        // Only completion stores the status code with the state. The other transitions pass 0.
        taskStateProvider.updateTaskState(getLocalUrl(), 106, statusCode);
        // Clears the running flag after the completed state and status code are stored.
        TransmitterManager.getInstance().setRunning(false);
    }

    @Override
    public void onCanceled() {
        status = 105;
        // Cancel stores a zero status code, as start and pause do.
        taskStateProvider.updateTaskState(getLocalUrl(), 105, 0);
        TransmitterManager.getInstance().setRunning(false);
    }
}
