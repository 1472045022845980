package com.cyviren.compass.transfer.transmitter;

import android.content.ContentResolver;
import android.net.Uri;

import com.jaldevel.drive.kernel.util.RFile;
import com.cyviren.compass.transfer.transmitter.statuscallback.ITransferStatusCallback;
import com.cyviren.compass.transfer.transmitter.throwable.Retry;
import com.cyviren.compass.transfer.transmitter.throwable.StopRequestException;

/**
 * Stand-in for the upload engine: the file server's upload protocol (precreate, block upload,
 * create) has no client in this build. The transmitter checks what it can here (network,
 * Wi-Fi setting, the local file) and then fails the upload with "no upload server" (code 1000),
 * so the task shows as failed in the list rather than hanging; it never reports an upload that
 * did not happen.
 */
public class UploadTransmitter extends BaseTransmitter {

    protected final RFile sourceFile;
    protected final String sourceMd5;
    protected final String slicedMd5;
    protected final ContentResolver contentResolver;
    protected final Uri tasksUri;
    protected final String remotePath;
    protected final String ndusCookie;
    protected final int currentState;
    protected final String cookieToken;
    protected boolean noOverride;
    protected int retryCount;
    protected int failCount;

    private StopRequestException failure;

    public UploadTransmitter(int taskId, RFile sourceFile, String sourceMd5, String slicedMd5,
                             TransferConfig config, ContentResolver contentResolver, Uri tasksUri,
                             String remotePath, String ndusCookie, int currentState, String cookieToken) {
        super(taskId, config);
        this.sourceFile = sourceFile;
        this.sourceMd5 = sourceMd5;
        this.slicedMd5 = slicedMd5;
        this.contentResolver = contentResolver;
        this.tasksUri = tasksUri;
        this.remotePath = remotePath;
        this.ndusCookie = ndusCookie;
        this.currentState = currentState;
        this.cookieToken = cookieToken;
        this.totalSize = sourceFile == null ? 0 : sourceFile.length();
    }

    /** Whether a file of the same name in the cloud is kept (the upload is renamed) rather than replaced. */
    public void setNoOverride(boolean noOverride) {
        this.noOverride = noOverride;
    }

    /** Checks the network and the source file; a problem is kept for finishUpload to report. */
    protected void prepareUpload() {
        failure = null;
        try {
            checkTransferable();
            if (sourceFile == null || !sourceFile.exists()) {
                throw new StopRequestException(31066, "source file not found");
            }
            throw new StopRequestException(1000, "no upload server");
        } catch (StopRequestException e) {
            failure = e;
        }
    }

    /** Reports the upload: success with the server's answer, else the failure prepareUpload found. */
    protected void finishUpload(UploadResult result) {
        if (cancelled || context == null || context.getStatusCallback() == null) {
            return;
        }
        if (result != null && failure == null) {
            completedSize = totalSize;
            context.getStatusCallback().onSuccess(result.remotePath);
            onFinish();
        } else {
            failCount++;
            StopRequestException e = failure != null ? failure
                    : new StopRequestException(1000, "no upload server");
            context.getStatusCallback().onFailed(e.statusCode, e.getMessage());
        }
    }

    @Override
    protected void startTransfer() {
        cancelled = false;
        if (context != null && context.getStatusCallback() instanceof ITransferStatusCallback) {
            ((ITransferStatusCallback) context.getStatusCallback()).onStart();
        }
        retryCount = 0;
        failCount = 0;
        prepareUpload();
        finishUpload(null);
    }

    @Override
    protected void dispatchBlock(TransmitBlock block) {
    }

    @Override
    protected void handleRetry(Retry retry) throws StopRequestException {
        retryCount++;
        throw new StopRequestException(retry.errorCode, retry.getMessage());
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public void setPaused(boolean isPause) {
        cancelled = isPause;
    }
}
