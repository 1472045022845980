/*
 * A FileDownloadLog whose download type is set at construction: Normal unless another DownloadType
 * is passed.
 */
package com.cyviren.compass.log.transfer;

public class DownloadLog extends FileDownloadLog {

    public DownloadLog(String userId){
        this(userId, TransferFieldKey.FileTypeKey.DownloadType.Normal);
    }
    public DownloadLog(String userId, TransferFieldKey.FileTypeKey.DownloadType type) {
        super(userId);
        this.downloadType = type;
    }
}
