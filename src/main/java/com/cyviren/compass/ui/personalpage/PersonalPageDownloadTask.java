/*
 * Download task for previews in the personal feed that decides how each task's bytes are
 * transferred. createTransmitter builds a TransferConfig, wraps the task in an
 * OfflineDlinkProcessor for link refresh and headers, and picks one of three transmitters:
 * resumable for wifiOnly tasks, P2P when shouldUseP2P allows it, or a plain dlink transmitter
 * otherwise. The choice is stored in the inherited transmitter field and returned.
 */
package com.cyviren.compass.ui.personalpage;

import android.content.ContentResolver;
import android.database.Cursor;
import android.text.TextUtils;

import com.telravo.library.CallbackInterface;
import com.cyviren.compass.log.transfer.ITransferCalculable;
import com.cyviren.compass.transfer.task.DownloadTask;
import com.cyviren.compass.transfer.transmitter.DlinkDownloadTransmitter;
import com.cyviren.compass.transfer.transmitter.IDlinkExpireTimeProcessor;
import com.cyviren.compass.transfer.transmitter.ResumableDownloadTransmitter;
import com.cyviren.compass.transfer.transmitter.TransferConfig;
import com.cyviren.compass.transfer.transmitter.Transmitter;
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

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 朋友圈里的预览的下载任务类
 */
public class PersonalPageDownloadTask extends DownloadTask {
    public PersonalPageDownloadTask(Cursor cursor, IRateLimitable rateLimiter, String uk, String shareId,
                                    ITransferCalculable calculator) {
        super(cursor, rateLimiter, uk, shareId, calculator);
    }

    /**
     * 创建下载任务的传输器
     *
     * @param resolver ContentResolver
     * @param info     P2P任务相关的信息
     * @param listener P2P回调接口
     * @return 传输器
     */
    @Override
    protected Transmitter createTransmitter(ContentResolver resolver, P2PTaskInfo info, OnP2PTaskListener listener) {
        TransferConfig.Builder builder;
        TransferConfig config;
        // The same wifiOnly flag selects this config and, further down, the transmitter, so a
        // wifiOnly task always pairs this config with createResumableTransmitter.
        if (wifiOnly) {
            // 不需要断点传输，不限速
            builder = new TransferConfig.Builder();
            builder.setResumeEnabled(false);
            builder.setWifiDetectionSwitcher(new DisabledWiFiDetectionSwitcher());
            builder.setStatusCallback(new PreviewDownloadCallback(resolver, accountId, taskId));
            builder.setTransferCalculator(calculator);
            builder.setRateCalculator(new RateCalculatorBlock());
            config = builder.build();
        } else {
            // 需要断点传输，按WiFi配置检测，限速
            builder = new TransferConfig.Builder();
            builder.setResumeEnabled(true);
            builder.setWifiDetectionSwitcher(new ConfigWiFiDetectionSwitcher());
            builder.setStatusCallback(new TransferStatusCallback(resolver, accountId, taskId));
            builder.setTransferCalculator(calculator);
            builder.setRateCalculator(new RateCalculatorBlock());
            builder.setRateLimiter(rateLimiter);
            config = builder.build();
        }
        // accountId and token are passed as the processor's uk and share id, which it uses to find
        // the task's offline record.
        OfflineDlinkProcessor dlinkProcessor = new OfflineDlinkProcessor(this, accountId, token);

        // The server path feeds only the P2P config; it is URL-decoded as UTF-8, e.g. %2Fa%20b
        // becomes /a b, and stays null when empty or malformed.
        String remoteSharePath = dlinkProcessor.getServerPath();
        String p2pPath = null;
        if (!TextUtils.isEmpty(remoteSharePath)) {
            try {
                p2pPath = URLDecoder.decode(remoteSharePath, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.getMessage();
            }
        }
        // Evaluated for every task but only consulted when wifiOnly is false.
        boolean isSdkDownload = shouldUseP2P();
        String logInfo = "isSdkDownload:" + isSdkDownload;
        if (wifiOnly) {
            transmitter = createResumableTransmitter(dlinkProcessor, config);
        } else if (isSdkDownload) {
            // Takes the task's current remoteUrl, which the processor's getDlink can later
            // replace, along with size and the decoded share path.
            P2PTaskConfig
                    p2pConfig =
                    new P2PTaskConfig(localFile,
                            remoteUrl, fileSize, null, p2pPath, true);
            transmitter =
                    new P2PTransmitter(resolver, accountId, token, taskId, config, p2pConfig, listener,
                            dlinkProcessor);
            // The transmitter is registered under the task id string. The cast relies on
            // P2PTransmitter implementing CallbackInterface.
            if (info != null) {
                info.addTaskCallback(String.valueOf(taskId),
                        (CallbackInterface) transmitter);
            }
        } else {
            // Used when neither wifiOnly nor P2P applies; it receives the same processor and
            // config as the other branches.
            transmitter = new DlinkDownloadTransmitter(taskId, remoteUrl, localFile,
                    fileSize, dlinkProcessor, config, accountId, token);
        }
        return transmitter;
    }

    /**
     * Overridable hook for the wifiOnly branch, given the processor and config that
     * createTransmitter built.
     */
    protected Transmitter createResumableTransmitter(IDlinkExpireTimeProcessor processor, TransferConfig config) {
        return new ResumableDownloadTransmitter(taskId, remoteUrl, localFile,
                fileSize, processor, config, accountId, token);
    }

}
