/*
 * Base for statistics uploaders: subclasses store records and pick pending batches, while this
 * class sends a batch over the network chosen by the config, optionally compressed, and deletes it
 * only after a successful send. startUpload runs prepareUpload, then performUpload, which checks
 * connectivity, marks the upload as running, loads pending data and sends it. Each outcome clears
 * isUploading and writes a success flag under the config's label in GlobalConfig. Success also
 * sets hasMoreData when a full batch went out.
 */
package com.cyviren.compass.stats;

import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;

import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.architecture.config.GlobalConfig;
import com.jaldevel.drive.kernel.core.debug.DebugConfig;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.stats.upload.IUploadStatsListener;
import com.cyviren.compass.stats.upload.compress.CompressFactory;
import com.cyviren.compass.stats.upload.compress.ICompress;
import com.cyviren.compass.stats.upload.network.StatsNetworkFactory;

import java.util.List;

public abstract class StatisticsUploader implements IUploadStatsListener {
    /**
     * Reset to zero at each startUpload; not otherwise changed here.
     */
    int retryCount = 0;
    /**
     * True from beginUpload until either completion callback runs.
     */
    boolean isUploading = false;
    // set when a full batch was uploaded, so more data may be waiting
    protected boolean hasMoreData = false;
    protected final StatsConfig config;
    protected com.cyviren.compass.stats.storage.db.StatsRecorder recorder;
    protected TaskSchedulerImpl scheduler;
    private final com.cyviren.compass.stats.upload.network.StatsNetwork network;
    private final ICompress compressor;
    protected String inputMethod;

    /**
     * Returns the ids of the pending records and the payload to send for them; null or no ids
     * means nothing to send.
     */
    protected abstract Pair<List<Integer>, String> loadPendingData();

    protected abstract void deleteUploadedData(List<Integer> ids);

    public abstract void record(String data, int count);

    public abstract void record(String key, String data);

    public abstract void record(String data, int count, String[] dataArray);

    public abstract void scheduleUpload();

    protected abstract void prepareUpload();

    StatisticsUploader(StatsConfig config) {
        this.config = config;
        this.network = new StatsNetworkFactory().create(this.config.getNetworkType());
        this.compressor = new CompressFactory().create(this.config.getCompressType());
        this.recorder = new com.cyviren.compass.stats.storage.db.StatsRecorder();
        this.inputMethod = readInputMethod();
    }

    /**
     * The label flag is cleared first, so it stays false unless this attempt succeeds.
     */
    private void performUpload() {
        if (GlobalConfig.getInstance().getBoolean(this.config.getLabel(), false)) {
            GlobalConfig.getInstance().putBoolean(this.config.getLabel(), false);
            GlobalConfig.getInstance().commit();
        }
        // An enabled config restricts uploads to Wi-Fi; otherwise any connection will do. Without
        // a suitable network the method returns before beginUpload, leaving isUploading untouched.
        if (this.config.isEnabled()) {
            if (!NetworkUtils.isWifi(BaseApplication.getContext())) {
                return;
            }
        } else if (!NetworkUtils.isConnected(BaseApplication.getContext())) {
            return;
        }
        beginUpload();
        Pair<List<Integer>, String> data = loadPendingData();
        // An empty batch goes through onUploadFailed, which also counts it as a failed upload.
        if (data == null || CollectionUtils.isEmpty(data.first)) {
            onUploadFailed();
        } else if (this.network != null) {
            sendData(data.first, data.second);
        } else {
            onUploadFailed();
        }
    }

    private String readInputMethod() {
        try {
            if (BaseApplication.getContext() == null) {
                return null;
            }
            return Settings.Secure.getString(BaseApplication.getContext().getContentResolver(), "default_input_method");
        } catch (Throwable th) {
            return null;
        }
    }

    private void sendData(List<Integer> list, String originData) {
        boolean isSuccess;
        // compress type 1 sends the data compressed
        if (this.config.getCompressType() == 1) {
            isSuccess = this.network.uploadBytes(compress(originData), this.config.getCategory());
        } else {
            isSuccess = this.network.upload(originData, this.config.getCategory());
        }
        String lg = "reportResult:" + isSuccess;
        if (isSuccess) {
            onUploadSucceeded(list);
        } else {
            onUploadFailed();
        }
    }

    public void beginUpload() {
        this.isUploading = true;
    }

    public void onUploadFailed() {
        GlobalConfig.getInstance().putBoolean(this.config.getLabel(), false);
        GlobalConfig.getInstance().commit();
        this.isUploading = false;
        StatisticsLogForMutilFields.getInstance().updateCount("statistics_upload_failed");
    }

    public void onUploadSucceeded(List<Integer> ids) {
        deleteUploadedData(ids);
        // Example: with maxEvents 50, a batch of 50 ids sets the flag, while 30 ids or an empty
        // list clear it.
        this.hasMoreData = CollectionUtils.isNotEmpty(ids) && this.config.getMaxEvents() == ids.size();
        GlobalConfig.getInstance().putBoolean(this.config.getLabel(), true);
        GlobalConfig.getInstance().commit();
        this.isUploading = false;
        StatisticsLogForMutilFields.getInstance().updateCount("statistics_upload_succeeded");
    }

    protected void printData(String data, int len) {
        printData("", data, len);
    }

    protected void printData(String prefix, String data, int len) {
        if (DebugConfig.isDebug() && !TextUtils.isEmpty(data)) {
            // The length is capped at the data's own, so len 100 on a 40-character string keeps
            // all 40.
            String message = prefix + "printStr data:" + data.substring(0, data.length() > len ? len : data.length());
        }
    }

    protected void setScheduler(TaskSchedulerImpl scheduler) {
        this.scheduler = scheduler;
    }

    /**
     * Single records are recorded with a count of 1.
     */
    public void reportData(String data) {
        record(data, 1);
    }

    public void sendBatch(String data, String[] dataArray) {
        record(data, 1, dataArray);
    }

    protected void startUpload() {
        // prepareUpload runs before performUpload, so subclass preparation happens before pending
        // data is loaded.
        this.retryCount = 0;
        prepareUpload();
        performUpload();
    }

    protected byte[] compress(String data) {
        // Returns null when the factory produced no compressor for the configured type.
        if (this.compressor == null) {
            return null;
        }
        return this.compressor.compress(data);
    }
}
