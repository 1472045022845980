/*
 * Represents one upload, built either from explicit arguments or from a row of the pending-uploads
 * cursor, and turns its fields into a transmitter when the base class asks for one. The cursor
 * constructor fills needOverride, extraInfoNum, quality and uploadId only when their columns
 * exist, so missing columns leave the field defaults in place, for example needOverride stays 1.
 * createTransmitter then packs the paths, uploadId, override flag and calculable into a
 * MultiUploadTransmitter and keeps it in the inherited transmitter field.
 */
package com.cyviren.compass.transfer.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.jaldevel.drive.db.transfer.contract.TransferContract;
import com.jaldevel.drive.kernel.util.RFile;
import com.cyviren.compass.log.transfer.ITransferCalculable;
import com.cyviren.compass.transfer.transmitter.MultiUploadTransmitter;
import com.cyviren.compass.transfer.transmitter.Transmitter;
import com.cyviren.compass.transfer.transmitter.TransferConfig;
import com.cyviren.compass.transfer.transmitter.UploadTransmitter;
import com.cyviren.compass.transfer.transmitter.block.ConfigBlockUpload;
import com.cyviren.compass.transfer.transmitter.p2p.OnP2PTaskListener;
import com.cyviren.compass.transfer.transmitter.p2p.P2PTaskInfo;
import com.cyviren.compass.transfer.transmitter.ratecaculator.impl.RateCalculatorBlock;
import com.cyviren.compass.transfer.transmitter.ratecaculator.impl.RateCalculatorDefault;
import com.cyviren.compass.transfer.transmitter.statuscallback.preview.UploadTaskStatusCallback;
import com.cyviren.compass.transfer.transmitter.wifisetting.ConfigWiFiDetectionSwitcher;

/**
 * 上传任务
 *
 */
public class UploadTask extends AbstractUploadTask {

    /**
     * 要上传到网盘后，存放的路径.
     */
    protected final String remoteUrl;

    /**
     * 文件在本地的路径.
     */
    protected final String localUrl;

    /**
     * 同名文件是否做覆盖操作，值为0--》不覆盖，其他--覆盖.
     */
    public int needOverride = 1;

    /**
     * 上传画质.
     */
    public int quality;

    /**
     * 上传ID.
     */
    public String uploadId;

    /**
     * Optional transfer calculator handed to the transmitter config; the explicit-argument
     * constructor leaves it null.
     */
    protected ITransferCalculable calculable;

    /**
     * CTOR.
     */
    public UploadTask(Context context, RFile file, String callbackUrl,
                       String remoteUrl, String localUrl, int needOverride, int quality) {
        super(context, file, callbackUrl);
        this.remoteUrl = remoteUrl;
        this.localUrl = localUrl;
        this.needOverride = needOverride;
        this.quality = quality;
        calculable = null;
    }

    /**
     * Each optional column is looked up by name and read only when getColumnIndex returns a
     * non-negative index, so a projection without, say, upload_id leaves uploadId null.
     */
    public UploadTask(Context context, Cursor cursor, String remoteUrl, String localUrl, ITransferCalculable transferCalculable) {
        super(context, cursor);
        this.remoteUrl = remoteUrl;
        this.localUrl = localUrl;
        int index = cursor.getColumnIndex("need_override");
        if (index >= 0) {
            needOverride = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("extra_info_num");
        if (index >= 0) {
            this.extraInfoNum = cursor.getInt(index);
        }
        int qualityColumn = cursor.getColumnIndex("quality");
        if (qualityColumn >= 0) {
            quality = cursor.getInt(qualityColumn);
        }
        int uploadIdColumn = cursor.getColumnIndex("upload_id");
        if (uploadIdColumn >= 0) {
            uploadId = cursor.getString(uploadIdColumn);
        }
        this.calculable = transferCalculable;
    }

    @Override
    protected Transmitter createTransmitter(
            ContentResolver resolver,
            P2PTaskInfo p2pTaskInfo,
            OnP2PTaskListener p2pTaskListener) {
        // The block setting only decides which rate calculator is used: the block calculator when
        // enabled, the default one otherwise.
        boolean enableBlock = ConfigBlockUpload.INSTANCE.isBlockEnabled();

        TransferConfig.Builder builder = new TransferConfig.Builder();
        builder.setResumeEnabled(true);
        builder.setWifiDetectionSwitcher(new ConfigWiFiDetectionSwitcher());
        builder.setRateCalculator(enableBlock ? new RateCalculatorBlock() : new RateCalculatorDefault());
        // Status updates are keyed by remoteUrl and taskId, the same values used to build the task
        // URI passed to the transmitter below.
        builder.setStatusCallback(new UploadTaskStatusCallback(resolver, remoteUrl, taskId));
        builder.setTransferCalculator(calculable);
        TransferConfig config = builder.build();

        UploadTransmitter uploadTransmitter = new MultiUploadTransmitter(
                taskId,
                localFile,
                null,
                null,
                config,
                resolver,
                TransferContract.UploadTasks.buildTaskUri(remoteUrl),
                remoteUrl,
                localUrl,
                1,
                uploadId);
        // needOverride is inverted into the transmitter's no-override flag, so 0 gives true while
        // 1 or any other value gives false.
        uploadTransmitter.setNoOverride(needOverride == 0);
        // Storing the transmitter in the inherited field as well as returning it lets other task
        // code reach the same instance.
        transmitter = uploadTransmitter;
        return uploadTransmitter;
    }
}
