/*
 * A backup task whose transmitter is set up to resume transfers, ignore limits and skip Wi-Fi
 * detection. The transmitter is built with the task's remote and local paths. When the task's
 * state reaches code 110, the task writes the local file's URI into the directory backup records
 * for the current account key. The records object is created lazily and dropped when the account
 * key no longer matches the one it was built for.
 */
package com.cyviren.compass.backup.filebackup;

import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;

import com.jaldevel.drive.kernel.util.RFile;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.backup.directory.provider.DirectoryBackupRecords;
import com.cyviren.compass.backup.transfer.AbstractBackupTask;
import com.cyviren.compass.backup.transfer.TaskState;
import com.cyviren.compass.backup.transfer2.BackupTransmitter;
import com.cyviren.compass.backup.transmitter.statuscallback.impl.TaskStatusCallback;
import com.cyviren.compass.transfer.transmitter.Transmitter;
import com.cyviren.compass.transfer.transmitter.TransferConfig;
import com.cyviren.compass.transfer.transmitter.TransferModeFlags;
import com.cyviren.compass.transfer.transmitter.p2p.OnP2PTaskListener;
import com.cyviren.compass.transfer.transmitter.p2p.P2PTaskInfo;
import com.cyviren.compass.transfer.transmitter.wifisetting.DisabledWiFiDetectionSwitcher;

class FileBackupTask extends AbstractBackupTask {

    private final String remotePath;

    private final String localPath;

    /**
     * Created on the first state-110 change and tied to the account key held in cachedUid.
     */
    private DirectoryBackupRecords directoryProvider;

    /**
     * The account key that directoryProvider was built for. It stays null until that first
     * creation and is reset when the key changes.
     */
    private String cachedUid;

    public FileBackupTask(final Context context, RFile file, String userId,
                          String path, String remoteBackupPath, String localPath) {
        super(context, file, userId);
        remotePath = remoteBackupPath;
        this.localPath = localPath;
    }

    @Override
    protected Transmitter createTransmitter(ContentResolver contentResolver, P2PTaskInfo taskInfo,
                                            OnP2PTaskListener taskListener) {
        TransferConfig.Builder builder = new TransferConfig.Builder();
        builder.setResumeEnabled(true);
        builder.setIgnoreLimit(true);
        builder.setWifiDetectionSwitcher(new DisabledWiFiDetectionSwitcher());
        // The mode flag value 3 is passed through to TransferModeFlags as given.
        builder.setStateChecker(new TransferModeFlags(3));
        // TaskStatusCallback is built around this task, so transfer status is routed through it.
        builder.setStatusCallback(new TaskStatusCallback(this));
        TransferConfig config = builder.build();
        // The transmitter is kept in the inherited field as well as being returned.
        transmitter = new BackupTransmitter(contentResolver, localFile, taskInfo, taskListener,
                config, remotePath, localPath, 3);
        return transmitter;
    }

    @Override
    public void changeState(TaskState state) {
        // The base class handles the state first, so the state change applies even when no record
        // is written below.
        super.changeState(state);
        if (state.getStateCode() == 110) {
            String uid = Account.instance.getSecretKey();
            // With no account key there are no records to write to, so the method returns after
            // the base handling.
            if (TextUtils.isEmpty(uid)) return;
            if (directoryProvider == null) {
                directoryProvider = new DirectoryBackupRecords(uid);
                cachedUid = uid;
            }
            // If the key changed since the records were created (cached "A", current "B"), or
            // there is no context, nothing is saved and both fields are cleared. The next
            // state-110 change then builds records for "B".
            if (directoryProvider != null && uid.equals(cachedUid) && mContext != null) {
                directoryProvider.saveLocalPath(mContext, localFile.getUriString());
            } else {
                cachedUid = null;
                directoryProvider = null;
            }
        }
    }
}
