/*
 * Concrete download task that chooses which transmitter moves the bytes and reports its state to
 * the dispatcher. createTransmitter first builds a TransferConfig. Wifi-only tasks get one without
 * resume or rate limiter, with a DisabledWiFiDetectionSwitcher and a preview callback; other tasks
 * get resume, the rate limiter and the configured WiFi detection. It then picks a transmitter by
 * transmitterType and by whether P2P is allowed. The inherited onStart, onCancel and onFailed run
 * first, then sendProgress posts the resulting status. toValues adds the MD5 and download type to
 * the row written for the task.
 */
package com.cyviren.compass.transfer.task;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.telravo.library.CallbackInterface;
import com.jaldevel.drive.base.network.StokenManager;
import com.jaldevel.drive.db.transfer.contract.TransferContract;
import com.jaldevel.drive.kernel.util.RFile;
import com.cyviren.compass.base.utils.MessageDispatcher;
import com.cyviren.compass.log.transfer.ITransferCalculable;
import com.cyviren.compass.transfer.P2PManager;
import com.cyviren.compass.transfer.transmitter.CachedDownloadTransmitter;
import com.cyviren.compass.transfer.transmitter.DownloadTransmitter;
import com.cyviren.compass.transfer.transmitter.NormalDownloadTransmitter;
import com.cyviren.compass.transfer.transmitter.Transmitter;
import com.cyviren.compass.transfer.transmitter.TransferConfig;
import com.cyviren.compass.transfer.transmitter.p2p.OnP2PTaskListener;
import com.cyviren.compass.transfer.transmitter.p2p.P2PTaskConfig;
import com.cyviren.compass.transfer.transmitter.p2p.P2PTaskInfo;
import com.cyviren.compass.transfer.transmitter.p2p.P2PTransmitter;
import com.cyviren.compass.transfer.transmitter.ratecaculator.impl.RateCalculatorBlock;
import com.cyviren.compass.transfer.transmitter.ratelimiter.IRateLimitable;
import com.cyviren.compass.transfer.transmitter.statuscallback.preview.PreviewDownloadCallback;
import com.cyviren.compass.transfer.transmitter.statuscallback.preview.TransferStatusCallback;
import com.cyviren.compass.transfer.transmitter.wifisetting.ConfigWiFiDetectionSwitcher;
import com.cyviren.compass.transfer.transmitter.wifisetting.DisabledWiFiDetectionSwitcher;

/**
 * 传输任务
 */
public class DownloadTask extends AbstractDownloadTask {

    /**
     * Null for tasks built from a file; passed to both config variants as the transfer calculator.
     */
    protected final ITransferCalculable calculator;

    public final String md5;

    protected final String accountId;

    protected final String token;

    /**
     * Null for tasks built from a file, so only tasks rebuilt from a row pass a real limiter into
     * the non-wifi-only config.
     */
    protected final IRateLimitable rateLimiter;

    /**
     * Supplies the P2P switches and readiness that shouldUseP2P reads; each task makes its own
     * instance.
     */
    private final P2PManager networkMonitor;

    /**
     * Must be set before onStart, since createTransmitter and sendProgress both read it to pick
     * the config, transmitter and message type.
     */
    protected boolean wifiOnly = false;

    /** download_type of the row: how remoteUrl is read. */
    protected String downloadType;

    public DownloadTask(RFile file, String taskTag, long fileSize, String remoteMD5,
                        String accountId, String token) {
        super(file, taskTag, fileSize);
        this.accountId = accountId;
        this.token = token;
        this.md5 = remoteMD5;
        rateLimiter = null;
        calculator = null;
        networkMonitor = new P2PManager();
    }

    public DownloadTask(Cursor cursor, IRateLimitable rateLimiter,
                        String accountId, String token,
                        ITransferCalculable calculator) {
        super(cursor);
        // getColumnIndex returns -1 when the column is absent, so md5 becomes null rather than
        // throwing, and that null reaches the transmitters.
        int colIndex = cursor.getColumnIndex("file_md5");
        if (colIndex >= 0) {
            md5 = cursor.getString(colIndex);
        } else {
            md5 = null;
        }
        this.accountId = accountId;
        this.token = token;
        this.rateLimiter = rateLimiter;
        this.calculator = calculator;
        networkMonitor = new P2PManager();
    }

    /**
     * True when this task carries a non-empty token, or else when StokenManager yields a non-empty
     * one for the account; null counts as empty.
     */
    private boolean hasAuthToken() {
        return !TextUtils.isEmpty(token)
                || !TextUtils.isEmpty(new StokenManager(accountId, false).getToken(""));
    }

    private boolean isNetworkReady() {
        return networkMonitor.isReady() && hasAuthToken();
    }

    /**
     * Posts message 106 for wifi-only tasks and 103 otherwise, with the status as the int
     * argument. Example: cancelling a wifi-only task posts 106 with 105.
     */
    private void sendProgress(int progress) {
        Bundle data = new Bundle(2);
        int what;
        data.putString("remote_url", remoteUrl);
        data.putString("local_url", getLocalUrl());
        if (wifiOnly) {
            what = 106;
        } else {
            what = 103;
        }
        MessageDispatcher.ActionTracker.sendMessage(what, taskId, progress, data);
    }

    @Override
    protected void onStart(ContentResolver resolver, P2PTaskInfo p2pTaskInfo, OnP2PTaskListener listener) {
        // The superclass sets status 104 and starts the transmitter first, so the message reports
        // 104.
        super.onStart(resolver, p2pTaskInfo, listener);
        sendProgress(status);
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        sendProgress(status);
    }

    @Override
    protected void onFailed(boolean restartable) {
        super.onFailed(restartable);
        sendProgress(10);
    }


    /**
     * Stores the transmitter in the field and also returns it; the base onStart assigns that
     * return to the same field before starting it.
     */
    @Override
    protected Transmitter createTransmitter(ContentResolver resolver,
                                            P2PTaskInfo p2pTaskInfo,
                                            OnP2PTaskListener listener) {
        TransferConfig config;
        if (wifiOnly) {
            TransferConfig.Builder builder = new TransferConfig.Builder();

            builder.setResumeEnabled(false);
            builder.setWifiDetectionSwitcher(new DisabledWiFiDetectionSwitcher());
            builder.setStatusCallback(new PreviewDownloadCallback(resolver,
                    accountId, taskId));
            builder.setRateCalculator(new RateCalculatorBlock());
            builder.setTransferCalculator(calculator);
            config = builder.build();
        } else {
            TransferConfig.Builder builder = new TransferConfig.Builder();

            builder.setResumeEnabled(true);
            builder.setWifiDetectionSwitcher(new ConfigWiFiDetectionSwitcher());
            builder.setStatusCallback(new TransferStatusCallback(resolver,
                    accountId, taskId));
            builder.setRateCalculator(new RateCalculatorBlock());
            builder.setRateLimiter(rateLimiter);
            builder.setTransferCalculator(calculator);
            config = builder.build();
        }
        // 传输器
        if ("0".equals(transmitterType)) {
            transmitter = new NormalDownloadTransmitter(taskId, remoteUrl,
                    localFile, fileSize, config, resolver,
                    TransferContract.DownloadTasks.buildUri(accountId));
        } else if ("1".equals(transmitterType)) {
            // P2P is tried only for type "1", and only when the task is not wifi-only and
            // shouldUseP2P agrees; otherwise wifi-only tasks use the cached transmitter and the
            // rest the plain one.
            if (!wifiOnly && shouldUseP2P()) {
                P2PTaskConfig p2pConfig = new P2PTaskConfig(localFile,
                        remoteUrl, fileSize, md5, null, false);
                transmitter = new P2PTransmitter(resolver,
                        accountId, token, taskId,
                        config, p2pConfig, listener, null);
                // Registers the transmitter under the task id as a string; the cast holds only if
                // P2PTransmitter implements CallbackInterface.
                if (p2pTaskInfo != null) {
                    p2pTaskInfo.addTaskCallback(String.valueOf(taskId), (CallbackInterface) transmitter);
                }
            } else {
                if (wifiOnly) {
                    transmitter = new CachedDownloadTransmitter(taskId,
                            remoteUrl, localFile, fileSize, config,
                            md5, accountId, token);
                } else {
                    transmitter = new DownloadTransmitter(taskId,
                            remoteUrl, localFile, fileSize, config,
                            md5, accountId, token);
                }
            }
        } else {
            // Any other value, null included, aborts creation, so the base onStart never reaches
            // transmitter.start().
            throw new IllegalArgumentException("unknown transmitter type:" + transmitterType);
        }
        return transmitter;
    }

    /**
     * Every condition must hold. The last one passes outright when p2pMinSize is zero or negative,
     * and otherwise depends on p2pAllowed; for example, p2pMinSize 0 passes even when p2pAllowed
     * is false.
     */
    protected boolean shouldUseP2P() {
        return networkMonitor.isEnabled()
                && networkMonitor.isDownloadEnabled()
                && !p2pDisabled
                && isNetworkReady()
                && (p2pMinSize <= 0 || p2pAllowed);
    }

    public void setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
    }

    public boolean isWifiOnly() {
        return wifiOnly;
    }

    /** How remoteUrl is to be read: "1" a server path, "4" a direct link; kept in download_type. */
    public void setDownloadMode(String downloadMode) {
        this.downloadType = downloadMode;
    }

    /**
     * Writes the same field as setDownloadMode, so whichever is called last decides the stored
     * download_type.
     */
    public void setLinkType(String linkType) {
        this.downloadType = linkType;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public android.content.ContentValues toValues() {
        android.content.ContentValues values = super.toValues();
        values.put("file_md5", md5);
        // The column is NOT NULL (default 0): a task whose mode was never set keeps the default.
        if (downloadType != null) {
            values.put("download_type", downloadType);
        }
        return values;
    }
}
