/*
 * Download transmitter that finds download URLs from a dlink, keeping one locator for plain
 * lookups and a second one for token-based lookups. Pausing expires the dlink through the
 * processor, and refreshDlink takes a new dlink from it before the parent refresh runs.
 */
package com.cyviren.compass.transfer.transmitter;

import android.text.TextUtils;

import com.jaldevel.drive.kernel.util.RFile;
import com.cyviren.compass.transfer.transmitter.locate.DownloadUrlLocator;
import com.cyviren.compass.transfer.transmitter.locate.LocateDownloadUrls;
import com.cyviren.compass.transfer.transmitter.throwable.StopRequestException;

import java.util.List;

/**
 * 通过dlink定位下载地址的下载器
 */
public class DlinkDownloadTransmitter extends DownloadTransmitter {

    /**
     * Not final, because refreshDlink replaces it.
     */
    protected String dlink;
    private final IDlinkExpireTimeProcessor expireProcessor;

    public DlinkDownloadTransmitter(int taskId, String dlink,
                                    RFile file, long size, IDlinkExpireTimeProcessor expireProcessor,
                                    TransferConfig transmitConfig, String ndusCookie, String cookieToken) {
        super(taskId, file, size, transmitConfig, ndusCookie, cookieToken);
        this.dlink = dlink;
        this.expireProcessor = expireProcessor;
        Transmitter.fileName = file.name();
    }

    @Override
    protected void onProgressUpdate(long offsetSize) {

    }

    @Override
    protected List<LocateDownloadUrls> fetchDownloadUrls() {
        // The locator takes dlink when it is created, so a dlink replaced later reaches it only if
        // urlLocator is set back to null.
        if (urlLocator == null) {
            urlLocator = new DownloadUrlLocator(
                    dlink, false, ndusCookie, cookieToken);
            urlLocator.prepare();
        }
        List<LocateDownloadUrls> urls = urlLocator.locate();
        onLocated(urlLocator);
        return urls;
    }

    @Override
    protected List<LocateDownloadUrls> fetchDownloadUrlsByToken() {
        if (tokenLocator == null) {
            tokenLocator = new DownloadUrlLocator(
                    dlink, false, ndusCookie, cookieToken);
            tokenLocator.prepare();
        }

        List<LocateDownloadUrls> urls;
        String token = null;
        String timeStamp = null;
        if (context.getRateLimiter() != null) {
            token = context.getRateLimiter().getToken();
            timeStamp = context.getRateLimiter().getTimeStamp();
        }

        // Both token and timestamp must be non-empty. With no rate limiter both stay null, so a
        // plain locate is done; onLocated runs after either branch.
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(timeStamp)) {
            urls = tokenLocator.locateWithToken(token,timeStamp);
            String logContent = "token:" + token + "," + "timeStamp:"+timeStamp;
        } else {
            urls = tokenLocator.locate();
        }
        onLocated(tokenLocator);
        return urls;
    }

    @Override
    protected void releaseLocator() {
        urlLocator.release();
    }

    @Override
    public void pause(boolean needNotify) {
        // The dlink is expired before the parent pause runs.
        expireProcessor.expire();
        super.pause(needNotify);
    }

    @Override
    protected void refreshDlink() throws StopRequestException {
        // If getDlink throws, dlink keeps its old value and the parent refresh is skipped.
        this.dlink = this.expireProcessor.getDlink();
        super.refreshDlink();
    }

}
