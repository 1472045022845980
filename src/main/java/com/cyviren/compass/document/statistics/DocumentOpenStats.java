/*
 * Tracks one document's open and read lifecycle and logs it as statistics events. startTracking
 * resets the tracking state and starts the open clock. The first of reportOpenSucceed or
 * reportOpenFailed fixes the outcome, and only success enables reading time, which pauseReading
 * and resumeReading accumulate. reportReadEnd then logs either the reading time or, when the
 * document never opened, a cancel event. Times come from SystemClock.elapsedRealtime in
 * milliseconds.
 */
package com.cyviren.compass.document.statistics;

import android.app.Activity;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.cyviren.compass.statistics.StatisticsLogForMutilFields;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文档打开统计工具类
 */

public class DocumentOpenStats {
    /**
     * Elapsed-realtime moment the open succeeded; reading time is measured from here, and it is 0
     * after a failure.
     */
    private long readStartTime;
    private long readDuration;
    /**
     * Never empty after startTracking, because an empty name is stored as "0".
     */
    private String fileName;
    private String suffix;
    private long fileSize;
    /**
     * Set by startTracking; reportOpenSucceed measures conversion time from this point.
     */
    private long openStartTime;
    private long downloadDuration;
    /**
     * True only after a successful open; it gates reading-time and seek reporting.
     */
    private boolean opened;
    /**
     * Ensures that only the first open result after startTracking is reported.
     */
    private boolean openResultReported;
    private boolean bookmarkShown;
    /**
     * Moment of the last pauseReading; 0 means resumeReading measures from readStartTime instead.
     */
    private long pauseStartTime;

    /**
     * Size bucket in 10 MiB steps, capped at 100: 26,214,400 bytes gives 2, and anything from 1000
     * MiB up gives 100.
     */
    private long sizeLevel() {
        return Math.min(100, fileSize / (10 * 1024 * 1024));
    }

    public void reportBookmarkShow() {
        // Logged once per tracked document; startTracking clears the flag.
        if (bookmarkShown) {
            return;
        }
        bookmarkShown = true;

        StatisticsLogForMutilFields.getInstance().logEvent("document_page_bookmark_show", "document", suffix);

    }

    public void reportReadEnd() {
        // When opened, logs the time since the open succeeded together with the accumulated
        // readDuration; otherwise the open is treated as cancelled.
        if (opened) {
            // 统计文档阅读时间
            StatisticsLogForMutilFields.getInstance().logEventWithFlag("document_page_read_time", true, "document", suffix,
                    String.valueOf(SystemClock.elapsedRealtime() - readStartTime),
                    String.valueOf(readDuration));

            JSONObject docOpen = new JSONObject();
            try {
                docOpen.put("suffix", suffix);
                docOpen.put("file_size", fileSize);
                docOpen.put("duration_read", readDuration);
            } catch (JSONException e) {
                e.getMessage();
            }
        } else {
            // The open time is "0" when startTracking never ran, since openStartTime is then still
            // 0.
            StatisticsLogForMutilFields.getInstance().logEventWithFlag("document_page_open_cancel", true, "document", suffix,
                    openStartTime > 0 ? String.valueOf(SystemClock.elapsedRealtime() - openStartTime) : "0",
                    com.jaldevel.drive.kernel.util.encode.EncodeUtils.encode(fileName),
                    String.valueOf(fileSize));

            JSONObject docOpen = new JSONObject();
            try {
                docOpen.put("suffix", suffix);
                docOpen.put("file_size", fileSize);
                docOpen.put("failed_reason", "doc_convert_user_cancel");
            } catch (JSONException e) {
                e.getMessage();
            }
        }
    }

    public void reportEndTipShow() {
        StatisticsLogForMutilFields.getInstance().logEvent("document_end_tip_show", "document", suffix);
    }

    public void reportExcelTab() {
        StatisticsLogForMutilFields.getInstance().logEvent("document_page_excel_tab", "document", suffix);
    }

    public void reportLongPress() {
        StatisticsLogForMutilFields.getInstance().logEvent("document_page_long_press", "document", suffix);
    }

    /** The name the Excel screen reports a long press by. */
    public void onLongPress() {
        reportLongPress();
    }

    /** The name the Excel screen reports a sheet tab switch by. */
    public void onTabSwitched() {
        reportExcelTab();
    }

    public void reportOrientation(final Activity activity) {
        try {
            // Logs the Configuration orientation code; any exception, such as one from a null
            // activity, is printed and dropped.
            int orientation = activity.getResources().getConfiguration().orientation;
            StatisticsLogForMutilFields.getInstance().logEvent("document_page_orientation", "document", suffix,
                    String.valueOf(orientation));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPathChanged(final String localPath) {
    }

    public void startTracking(String fileName, String suffix, long fileSize, long downloadDuration) {
        // Resets the tracking state so one instance can follow documents one after another, then
        // logs the size bucket.
        this.fileName = TextUtils.isEmpty(fileName) ? "0" : fileName;
        this.suffix = suffix;
        this.fileSize = fileSize;
        this.openStartTime = SystemClock.elapsedRealtime();
        this.downloadDuration = downloadDuration;
        this.openResultReported = false;
        this.bookmarkShown = false;
        this.opened = false;
        this.readDuration = 0;
        this.pauseStartTime = 0;

        StatisticsLogForMutilFields.getInstance().logEvent("document_page_open_size", "document", this.suffix,
                String.valueOf(sizeLevel()));

    }

    public void reportOpenSucceed() {
        // Success and failure share this guard, so once either is reported the other is ignored
        // until the next startTracking.
        if (openResultReported) {
            return;
        }
        openResultReported = true;
        opened = true;

        readStartTime = SystemClock.elapsedRealtime();
        // Example: startTracking at 1,000 ms and success at 3,500 ms give convertDuration 2,500;
        // with downloadDuration 800, duration_total is 3,300.
        long convertDuration = SystemClock.elapsedRealtime() - openStartTime;

        // 统计文档转换时间
        StatisticsLogForMutilFields.getInstance().logEvent("document_page_open_succeed", "document", suffix);
        StatisticsLogForMutilFields.getInstance().logEventWithFlag("document_page_open_time", true, "document", suffix,
                String.valueOf(convertDuration));

        JSONObject docOpen = new JSONObject();
        try {
            docOpen.put("suffix", suffix);
            docOpen.put("file_size", fileSize);
            docOpen.put("duration_total", downloadDuration + convertDuration);
            docOpen.put("duration_download", downloadDuration);
            docOpen.put("duration_convert", convertDuration);
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    public void reportOpenFailed() {
        if (openResultReported) {
            return;
        }
        openResultReported = true;
        // After a failure, reportReadEnd takes its not-opened branch and logs a cancel event.
        opened = false;
        readStartTime = 0;
        // 统计文档转换失败
        StatisticsLogForMutilFields.getInstance().logEvent("document_page_open_failed", "document", suffix);

        JSONObject docOpen = new JSONObject();
        try {
            docOpen.put("suffix", suffix);
            docOpen.put("file_size", fileSize);
            docOpen.put("failed_reason", "doc_convert_failed");
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    public void reportOpenFailedDetail(String err,long errCode) {
        // Not guarded, so every call logs both events: first the encoded error text with size, SDK
        // level and code, then the code alone.
        StatisticsLogForMutilFields.getInstance().logEventWithFlag("document_page_open_failed_detail", true, "document", suffix,
                com.jaldevel.drive.kernel.util.encode.EncodeUtils.encode(err),
                String.valueOf(fileSize),
                String.valueOf(Build.VERSION.SDK_INT),String.valueOf(errCode));

        StatisticsLogForMutilFields.getInstance().logEvent("document_page_open_failed_err_code", "document", suffix,String.valueOf(errCode));

    }

    // 记录阅读计时起点
    public void pauseReading() {
        if (opened) {
            pauseStartTime = SystemClock.elapsedRealtime();
        }
    }

    // 累加自上次计时起点以来的阅读时长
    public void resumeReading() {
        if (opened) {
            // Example: the document opens at 10,000 ms; resumeReading at 15,000 with no pause adds
            // 5,000; pauseReading at 20,000 and then resumeReading at 22,000 add 2,000, giving
            // 7,000.
            readDuration += SystemClock.elapsedRealtime() - (pauseStartTime > 0 ? pauseStartTime : readStartTime);
        }
    }

    public void reportSlideModeSeek() {
        // Seeks are counted only after a successful open.
        if (opened) {
            StatisticsLogForMutilFields.getInstance().logEvent("document_page_slide_mode_seek", "document", suffix);
        }

    }
}
