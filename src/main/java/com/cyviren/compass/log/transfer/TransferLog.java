/*
 * Holds the state of one upload or download for reporting: identity, file facts, timing, byte
 * positions, result and error codes, network facts and an optional calculator for aggregate stats.
 * Transfer code fills it through setters, and generators read it through getters when building
 * report strings. The subclass's getLogType decides between file and block output. Live speed
 * tracking starts only once markLargeTransfer sees more than 4 MiB past the start position.
 * getSpeed then derives and caches a bytes-per-second figure. Subclasses override clear to drop
 * stored data after reporting.
 */
package com.cyviren.compass.log.transfer;

import android.util.Pair;

import com.jaldevel.drive.base.network.NetworkUtils;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.log.ILogField;

public abstract class TransferLog implements ILogField {

    // 用于计算传输速度
    protected long currentBytes;
    /**
     * currentBytes and lastReportTime are set once, by the first qualifying markLargeTransfer
     * call, and feed getSpeed. lastBytes is only stored and returned through its accessors.
     */
    protected long lastBytes;
    protected long lastReportTime;

    public enum LogUploadType{
        FILE,//文件上报
        BLOCK_SUCCESS,//块级上报
        BLOCK_FAIL,//块级上报
    }

    // 日志类型
    public abstract String getLogType();

    /**
     * Optional; while it is null, getCalculatedStats returns null and the generator skips file_num
     * and instant_speed_all.
     */
    protected ITransferCalculable calculable;
    protected final String userId;
    protected String taskId;

    // 记录的上传或者下载数据
    protected String fileId;
    /**
     * Read by getSizeLevel and reported as file_size only when above 0.
     */
    protected long fileSize = 0;

    // 传输的类型
    protected int chunkType;
    protected long chunkSize = 0;//传输分块大小--块级数据的上传下载使用
    protected long speedLimit = 0;//传输速度限制
    /**
     * While this is null, UploadLog reports its type as "block_fail".
     */
    protected LogUploadType uploadType = null;//上次判断三种消息，分别是传输的块级，传输失败的块级，和传输结束的上报数据

    // 传输的状态
    private boolean started = false;
    private int errorType=0;
    /**
     * startTime and finishTime are millisecond values. getTransferredBytes subtracts startPosition
     * from endTime, so those two must share a unit.
     */
    protected long startTime = 0;
    protected long startPosition = 0;
    protected long finishTime = 0;
    protected long endTime = 0;
    /**
     * Results 1 and 4 let the generator clear stored data; 2 selects the error fields in the file
     * download report.
     */
    protected int result = 0;
    protected int errorCode;

    protected int pcsCode = 0;
    protected String pcsRequestId;
    protected String bsRequestId;

    protected int httpCode = 0;
    protected int otherCode = 0;
    protected String otherErrorMessage;

    /**
     * 0 or 1. setSdkDownload can only raise it to 1, and passing false leaves it unchanged.
     */
    private int sdkDownload = 0;

    private int protocol = 0;

    //request发起的实际url
    protected String requestUrl;
    protected String localIp;
    protected String serverIp;
    protected String netType;

    /**
     * Defaults to Normal, so getDownloadType reports 1 unless it is changed.
     */
    TransferFieldKey.FileTypeKey.DownloadType downloadType = TransferFieldKey.FileTypeKey.DownloadType.Normal;

    /**
     * Set by getSpeed; once it is positive, later calls return it without recomputing.
     */
    private long cachedSpeed;

    public TransferLog(String userId) {
        this.userId = userId;
    }

    /**
     * 计算传输时间（秒），至少为1
     */
    private long computeSeconds(long finishTime, long startTime) {
        // Same rounding as the generator's elapsedSeconds: 0 ms gives 1 and 1001 ms gives 2, so
        // getSpeed never divides by zero.
        double datetime = (finishTime - startTime) / 1000.0;
        long durationTime = (long) Math.ceil(datetime);
        durationTime = durationTime <= 0 ? 1 : durationTime;
        return durationTime;
    }

    public int getErrorType() {
        return errorType;
    }

    public String getPcsRequestId() {
        return pcsRequestId;
    }

    public String getBsRequestId() {
        return bsRequestId;
    }

    public void refreshNetType() {
        // Captures the network type at this moment; net_type reports whatever was captured last,
        // or null if this was never called.
        netType = NetworkUtils.getNetworkType(BaseApplication.getInstance());
    }

    /**
     * 只有真正的传输才去记录
     */
    public boolean markLargeTransfer(long current) {
        // Only the first qualifying call records anything. After started is set, every call
        // returns false, even for larger values.
        if (started) {
            return false;
        }
        // The threshold is strictly more than 4194304 bytes past startPosition. Example: start
        // 1000000 and current 5194304 differ by exactly 4194304, so the transfer does not qualify.
        boolean isLargeTransfer = current - getStartPosition() > 4 * 1024 * 1024;
        if (isLargeTransfer) {
            this.currentBytes = current;
            this.lastReportTime = System.currentTimeMillis();
            started = true;
        }
        return isLargeTransfer;
    }

    public String getIsVideo() {
        // Decided from fileId through FileType and returned as "1" or "0" for the is_video field.
        return FileType.isVideo(this.fileId) ? "1" : "0";
    }

    public void setChunkSize(long chunkSize) {
        this.chunkSize = chunkSize;
    }

    public void setChunkType(int chunkType) {
        this.chunkType = chunkType;
    }

    public void setUploadType(LogUploadType uploadType){
        this.uploadType = uploadType;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    public void setLastBytes(long lastBytes) {
        this.lastBytes = lastBytes;
    }

    public long getLastBytes() {
        return lastBytes;
    }

    public void setFileSize(long totalSize) {
        this.fileSize = totalSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public void setSdkDownload(boolean isSdkDownload) {
        if (isSdkDownload) {
            this.sdkDownload = 1;
        }
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setOtherCode(int otherCode) {
        this.otherCode = otherCode;
    }

    public void setOtherErrorMessage(String otherErrorMessage) {
        this.otherErrorMessage = otherErrorMessage;
    }

    public void setPcsCode(int pcsCode) {
        this.pcsCode = pcsCode;
    }

    public void setPcsRequestId(String pcsRequestId) {
        this.pcsRequestId = pcsRequestId;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public void setExtraParam(String param) {

    }


    public void setRequestUrl(String url) {
        this.requestUrl = url;
    }

    public long getChunkSize() {
        return chunkSize;
    }

    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }

    public String getServerIp() {
        return serverIp;
    }

    public long getSpeedLimit() {
        return speedLimit;
    }

    public long getStartPosition() {
        return startPosition;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getChunkType() {
        return chunkType;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public String getClientIp() {
        // Not stored on the log: each call reads "client_ip" from ConfigManager2, so every log
        // reports the current setting.
        return ConfigManager2.getInstance().getString("client_ip");
    }

    public void setSpeedLimit(long speedLimit) {
        this.speedLimit = speedLimit;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getTransferredBytes() {
        // Zero or negative when endTime was never moved past startPosition; generators leave out
        // non-positive values.
        return endTime - startPosition ;
    }

    public String getFileName() {
        // Derived from fileId on each call, so it tracks the latest setFileId.
        return PathUtils.getFileName(fileId);
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setCalculable(ITransferCalculable calculable) {
        this.calculable = calculable;
    }

    public void setDownloadType(TransferFieldKey.FileTypeKey.DownloadType type) {
        downloadType = type;
    }

    /**
     * 把文件分为：
     * 较小文件 0-10M (0)
     * 中小文件 10-100M (1)
     * 中等文件 100-500M (2)
     * 较大文件 500-2G (3)
     * 超大文件 2G以上 (4)
     */
    public int getSizeLevel() {
        // Each band's lower bound is exclusive: exactly 10485760 bytes is level 0 and 10485761 is
        // level 1. The 2 GiB bound uses a long literal, while the other products fit in int.
        int level = 0;
        if(fileSize > 2*1024*1024*1024L) {
            level = 4;
        } else if(fileSize > 500*1024*1024) {
            level = 3;
        } else if(fileSize > 100*1024*1024) {
            level = 2;
        } else if(fileSize > 10 * 1024*1024) {
            level = 1;
        }
        return level;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public Pair<Integer, Long> getCalculatedStats() {
        // Null when no calculator is set; otherwise the calculator builds a fresh pair on each
        // call.
        return calculable == null ? null : calculable.getTransferStats();
    }

    public int getResult() {
        return result;
    }

    public void setBsRequestId(String bsRequestId) {
        this.bsRequestId = bsRequestId;
    }

    public int getHttpCode() {
        return httpCode;
    }

    // 获取当前的传输速度
    public long getSpeed() {
        long lastTime = 0 ;

        // 如果是大文件，则需要设置一下速度
        if(started){
            // 上次缓存了速度，直接返回
            if(cachedSpeed > 0){
                return cachedSpeed;
            }
            lastTime = lastReportTime;
        }else{
            return 0;
        }
        // Divides the bytes past startPosition, as recorded when marked, by the seconds from
        // startTime to the mark. Example: startPosition 0, currentBytes 6000000, startTime 1000
        // and lastReportTime 4000 give 6000000/3 = 2000000. A result of 0 or below is returned as
        // 0 and fails the cachedSpeed check, so it is recomputed on the next call.
        long speed = (currentBytes - getStartPosition()) / computeSeconds(lastTime, getStartTime());
        cachedSpeed = speed;
        return speed > 0 ? speed : 0;
    }

    public int isSdkDownload() {
        return sdkDownload;
    }

    public String getTaskId() {
        return taskId;
    }

    public int getErrorCode(){
        return errorCode;
    }

    public String getNetType() {
        return netType;
    }

    public int getOtherCode() {
        return otherCode;
    }

    public String getOtherErrorMessage() {
        return otherErrorMessage;
    }

    public int getDownloadType() {
        // setDownloadType(null) makes this throw NullPointerException.
        return downloadType.getValue();
    }
    public String getUserId() {
        return userId;
    }

    public int getPcsCode() {
        return pcsCode;
    }

    public int getProtocol() {
        return protocol;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public String getLocalIp() {
        return localIp;
    }

    public void setExtraInfo(String info) {
    }

    /** Drops what was stored for this log once it is reported; a plain log stores nothing. */
    public void clear() {
    }

    public String getSeparator() {
        // Used both between fields and by generate between the extra and file blocks.
        return "@#";
    }

}
