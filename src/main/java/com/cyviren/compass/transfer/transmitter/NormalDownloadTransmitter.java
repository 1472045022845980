package com.cyviren.compass.transfer.transmitter;

import android.content.ContentResolver;
import android.net.Uri;

import com.jaldevel.drive.kernel.util.RFile;

/**
 * Downloads a plain link (transmitter type "0"), with no account cookie and no md5 check; the
 * tasks uri is the table its row lives in.
 */
public class NormalDownloadTransmitter extends DownloadTransmitter {
    protected final ContentResolver resolver;
    protected final Uri tasksUri;

    public NormalDownloadTransmitter(int taskId, String url, RFile localFile, long fileSize,
                                     TransferConfig config, ContentResolver resolver, Uri tasksUri) {
        super(taskId, url, localFile, fileSize, config, null, null, null);
        this.resolver = resolver;
        this.tasksUri = tasksUri;
    }
}
