package com.cyviren.compass.transfer.manager;

import com.cyviren.compass.transfer.transmitter.TransmitterManager;

/**
 * What the transfer queue hears from the screens that hold it back: a file preview downloads
 * ahead of the queue, so the queue is scheduled again when the preview ends.
 */
public final class TransferManager {

    private TransferManager() {
    }

    /** The preview's download is over: the waiting tasks are scheduled again. */
    public static void onPreviewFinished() {
        TransmitterManager.getInstance().scheduleTasks(false);
    }
}
