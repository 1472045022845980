/*
 * A TransferLog for file-level download reports. Its stored record lives in a FileRecordStore
 * keyed by fileId. It also supplies the op name and the receive-side key names that the generator
 * writes.
 */
package com.cyviren.compass.log.transfer;

import com.cyviren.compass.log.storage.db.FileRecordStore;

public class FileDownloadLog extends TransferLog {

    public FileDownloadLog(String userId) {
        super(userId);
    }

    /**
     * Field initializers run after super(userId), so dbStore exists before any method of this
     * object can be called.
     */
    protected final FileRecordStore dbStore = new FileRecordStore();

    @Override
    public void clear() {
        // Reached through AbstractLogGenerator.clear only for results 1 and 4. It deletes by
        // fileId, so fileId must be set before it is called.
        this.dbStore.delete(fileId, false);
    }

    public String getStoredFileId() {
        // Looks the id up in the store on each call; nothing is cached on the log.
        return dbStore.queryFid(fileId, false);
    }

    public String getOpName() {
        return "DownloadFiles";
    }

    public String getRecvBytesKey() {
        return "recv_bytes";
    }

    public String getRecvTimesKey() {
        return "recv_times";
    }

    @Override
    public String getLogType() {
        return "file";
    }
}
