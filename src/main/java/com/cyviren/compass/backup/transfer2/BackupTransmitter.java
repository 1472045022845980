package com.cyviren.compass.backup.transfer2;

import android.content.ContentResolver;
import android.text.TextUtils;

import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.albumbackup.AlbumBackupConfig;
import com.cyviren.compass.backup.transmitter.statuscallback.IBackupStatusCallback;
import com.cyviren.compass.transfer.transmitter.TransferConfig;
import com.cyviren.compass.transfer.transmitter.UploadTransmitter;
import com.cyviren.compass.transfer.transmitter.constant.TransmitErrors;
import com.cyviren.compass.transfer.transmitter.p2p.OnP2PTaskListener;
import com.cyviren.compass.transfer.transmitter.p2p.P2PTaskInfo;
import com.cyviren.compass.transfer.transmitter.throwable.StopRequestException;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.util.RFile;

/**
 * The upload of one backed-up file (an album photo or video, or a file of a backup folder) to its
 * remote folder. The upload itself is {@link UploadTransmitter}'s (blocks, then the file's create
 * under the signed-in account). The backup task's status callback hears the start as well as the end.
 */
public class BackupTransmitter extends UploadTransmitter {

    /** The local file's path, as the backup records keep it. */
    protected final String localPath;

    /** 4 for a photo, 1 for any other file, 3 for a file of a backup folder. */
    protected final int uploadType;

    private boolean resumeEnabled = true;

    /**
     * An album backup task's upload under the account's key and uid (as its task holds them): the
     * file goes to fileName (its folder's drive name and its own) under the album backup folder.
     */
    public BackupTransmitter(int taskId, RFile file, String fileName, String localPath,
                             TransferConfig config, String bduss, String uid, int uploadType) {
        super(taskId, file, null, null, config, null, null, bduss, uid, 100, null);
        this.remotePath = joinPath(AlbumBackupConfig.backupRemoteUrl, fileName);
        this.localPath = localPath;
        this.uploadType = uploadType;
    }

    /** A backup folder task's upload to remotePath. */
    public BackupTransmitter(ContentResolver contentResolver, RFile file, P2PTaskInfo taskInfo,
                             OnP2PTaskListener taskListener, TransferConfig config, String remotePath,
                             String localPath, int uploadType) {
        super(0, file, null, null, config, contentResolver, null, null, null, 100, null);
        this.remotePath = remotePath;
        this.localPath = localPath;
        this.uploadType = uploadType;
    }

    /** Without resume, a network that blocks resumed transfers does not stop this upload. */
    public void setResumeEnabled(boolean resumeEnabled) {
        this.resumeEnabled = resumeEnabled;
    }

    @Override
    public void checkTransferable() throws StopRequestException {
        if (resumeEnabled) {
            super.checkTransferable();
            return;
        }
        if (!NetworkUtils.isConnected(BaseApplication.getInstance2())) {
            throw new StopRequestException(102, TransmitErrors.getMessage(102));
        }
        if (isWifiRequiredButUnavailable()) {
            throw new StopRequestException(103, TransmitErrors.getMessage(103));
        }
    }

    @Override
    protected void startTransfer() {
        if (context != null && context.getStatusCallback() instanceof IBackupStatusCallback) {
            ((IBackupStatusCallback) context.getStatusCallback()).onStart();
        }
        super.startTransfer();
    }

    private static String joinPath(String dir, String name) {
        if (TextUtils.isEmpty(dir)) {
            return name;
        }
        if (TextUtils.isEmpty(name)) {
            return dir;
        }
        return dir.endsWith("/") ? dir + name : dir + "/" + name;
    }
}
