package com.telravo.library;

/**
 * The state of one universal task as the kernel reports it (CallbackParser fills it; a field that
 * the message lacks keeps 0, false or null).
 */
public class ResourceNameTables {
    public String fgid;
    public int sl;
    public int pcsError;
    public long fileSize;
    public long downloadedSize;
    public long p2pDownloadedSize;
    public int httpDownloadSpeed;
    public int p2pDownloadedSpeed;
    public boolean downloadComplete;
    public float convertedPercentage;
    public int httpCode;
    public String pcsRequestId;
    public String bsRequestId;
    public String clientIp;
    public String serverIp;
    public String requestUrl;
}
