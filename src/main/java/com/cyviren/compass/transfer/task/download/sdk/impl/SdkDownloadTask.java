package com.cyviren.compass.transfer.task.download.sdk.impl;

import android.content.ContentResolver;
import android.database.Cursor;

import com.jaldevel.drive.db.transfer.contract.TransferContract;
import com.cyviren.compass.log.transfer.ITransferCalculable;
import com.cyviren.compass.transfer.task.DownloadTask;
import com.cyviren.compass.transfer.transmitter.NormalDownloadTransmitter;
import com.cyviren.compass.transfer.transmitter.TransferConfig;
import com.cyviren.compass.transfer.transmitter.Transmitter;
import com.cyviren.compass.transfer.transmitter.p2p.OnP2PTaskListener;
import com.cyviren.compass.transfer.transmitter.p2p.P2PTaskInfo;
import com.cyviren.compass.transfer.transmitter.ratecaculator.impl.RateCalculatorBlock;
import com.cyviren.compass.transfer.transmitter.ratelimiter.IRateLimitable;
import com.cyviren.compass.transfer.transmitter.statuscallback.preview.TransferStatusCallback;
import com.cyviren.compass.transfer.transmitter.wifisetting.ConfigWiFiDetectionSwitcher;

/**
 * A download row of the download SDK (transmitter type "5", e.g. an app package): its remote url
 * is a plain link, fetched resumably into the row's local file, following the WiFi setting and the
 * rate limit.
 */
public class SdkDownloadTask extends DownloadTask {

    public SdkDownloadTask(Cursor cursor, IRateLimitable rateLimiter, String accountId, String token,
                           ITransferCalculable calculator) {
        super(cursor, rateLimiter, accountId, token, calculator);
    }

    @Override
    protected Transmitter createTransmitter(ContentResolver resolver, P2PTaskInfo p2pTaskInfo,
                                            OnP2PTaskListener listener) {
        TransferConfig config = new TransferConfig.Builder()
                .setResumeEnabled(true)
                .setWifiDetectionSwitcher(new ConfigWiFiDetectionSwitcher())
                .setStatusCallback(new TransferStatusCallback(resolver, accountId, taskId))
                .setRateCalculator(new RateCalculatorBlock())
                .setRateLimiter(rateLimiter)
                .setTransferCalculator(calculator)
                .build();
        transmitter = new NormalDownloadTransmitter(taskId, remoteUrl, localFile, fileSize, config, resolver,
                TransferContract.DownloadTasks.buildUri(accountId));
        return transmitter;
    }
}
