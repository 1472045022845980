/*
 * Resumable variant of the dlink download transmitter that finds URLs with a locator built with
 * the true flag and passes its speed limit to the log and the rate limiter.
 */
package com.cyviren.compass.transfer.transmitter;

import com.jaldevel.drive.kernel.util.RFile;
import com.cyviren.compass.transfer.transmitter.locate.DownloadUrlLocator;
import com.cyviren.compass.transfer.transmitter.locate.LocateDownloadUrls;

import java.util.List;

public class ResumableDownloadTransmitter extends DlinkDownloadTransmitter {
    /**
     * @param taskId         任务id
     * @param dlink          下载文件的链接
     * @param mFile          待下载的文件
     * @param fileSize       下载文件大小
     * @param transmitConfig 下载任务配置信息
     */
    public ResumableDownloadTransmitter(int taskId, String dlink, RFile mFile,
                                        long fileSize, IDlinkExpireTimeProcessor expireProcessor, TransferConfig
                                                transmitConfig, String ndusCookie, String cookieToken) {
        super(taskId, dlink, mFile, fileSize, expireProcessor, transmitConfig, ndusCookie, cookieToken);
        // Sets the same static field that the parent constructor has already set from the file
        // name.
        Transmitter.fileName = mFile.name();
    }


    @Override
    protected boolean isResumable() {
        return true;
    }


    @Override
    protected List<LocateDownloadUrls> fetchDownloadUrls() {
        // Replaces the parent's version: onLocated is not called here, and the locator is still
        // built and prepared only once.
        if (urlLocator == null) {
            urlLocator = new DownloadUrlLocator(
                    dlink, true, ndusCookie, cookieToken);
            urlLocator.prepare();
        }
        List<LocateDownloadUrls> urls = urlLocator.locate();
        // The speed limit is read twice from the locator and applied only when a rate limiter
        // exists.
        if (context.getRateLimiter() != null) {
            transferLog.setSpeedLimit(urlLocator.getSpeedLimit());
            context.getRateLimiter().setSpeedLimit(urlLocator.getSpeedLimit());
        }
        return urls;
    }

}
