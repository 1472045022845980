/*
 * A TransferLog for uploads. It adds an encryption flag and two send counters, and names its log
 * type from uploadType. It reports download type 0 and keeps no stored data, so clear does
 * nothing.
 */
package com.cyviren.compass.log.transfer;

public class UploadLog extends TransferLog {
    private boolean encrypted;

    private int sentTimes;
    protected int sentCount;


    public UploadLog(String userId) {
        super(userId);
    }

    public int getSentCount() {
        return sentCount;
    }

    public int getSentTimes() {
        return sentTimes;
    }

    /**
     * Reported as 1 or 0 rather than as a boolean.
     */
    public int getEncryptedFlag() {
        return encrypted ? 1 : 0;
    }

    @Override
    public String getLogType() {
        // FILE gives "file", BLOCK_SUCCESS gives "block_speed", and anything else, including null,
        // gives "block_fail". Only "file" takes the file path in AbstractLogGenerator.generate.
        return this.uploadType==LogUploadType.FILE?"file":this.uploadType==LogUploadType.BLOCK_SUCCESS?"block_speed":"block_fail";
    }

    @Override
    public int getDownloadType() {
        // Fixed at 0, outside the 1 to 3 range of DownloadType, whatever downloadType holds.
        return 0;
    }

    public String getEmptyPlaceholder() {
        return "";
    }

    public void setSentCount(int sentCount) {
        this.sentCount = sentCount;
    }

    public void setSentTimes(int sentTimes) {
        this.sentTimes = sentTimes;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    @Override
    public void clear(){

    }

    public String getOpName() {
        return "UploadFiles";
    }

    public String getSendBytesKey() {
        return "send_bytes";
    }

    public String getSendTimesKey() {
        return "send_times";
    }

}
