package com.cyviren.compass.transfer.transmitter.p2p;

import android.content.ContentResolver;

import com.cyviren.compass.transfer.transmitter.TransferConfig;
import com.cyviren.compass.transfer.transmitter.TransmitBlock;
import com.cyviren.compass.transfer.transmitter.Transmitter;
import com.cyviren.compass.transfer.transmitter.throwable.Retry;

/**
 * Stand-in for the download transmitter of the native P2P accelerator kernel, which this build
 * can't load (see P2PManager: P2P is never enabled, so DownloadTask does not pick this one).
 * If it runs all the same it fails the download at once instead of waiting for a kernel that
 * never answers.
 */
public class P2PTransmitter extends Transmitter {
    protected final P2PTaskConfig p2pConfig;
    protected final OnP2PTaskListener listener;

    public P2PTransmitter(ContentResolver resolver, String accountId, String token, int taskId,
                          TransferConfig config, P2PTaskConfig p2pConfig, OnP2PTaskListener listener,
                          Object extra) {
        super(taskId, config);
        this.p2pConfig = p2pConfig;
        this.listener = listener;
    }

    @Override
    protected void startTransfer() {
        if (context != null && context.getStatusCallback() != null) {
            context.getStatusCallback().onFailed(-7, "p2p kernel not available");
        }
    }

    @Override
    protected void dispatchBlock(TransmitBlock block) {
    }

    @Override
    protected void handleRetry(Retry retry) {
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
