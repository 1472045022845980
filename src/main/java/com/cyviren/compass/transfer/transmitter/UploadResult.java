package com.cyviren.compass.transfer.transmitter;

/** What the file server answered for a finished upload: the cloud path, its md5 and size. */
public class UploadResult {
    public final String remotePath;
    public final String md5;
    public final long size;

    public UploadResult(String remotePath, String md5, long size) {
        this.remotePath = remotePath;
        this.md5 = md5;
        this.size = size;
    }
}
