/*
 * Sends one video statistics record. Empty data is dropped; otherwise the text is walked in
 * 2000-character chunks and then passed with its key to the VIDEO statistics channel of
 * StatsManager.
 */
package com.cyviren.compass.preview.video.stats;

import android.text.TextUtils;

import com.cyviren.compass.stats.StatisticsType;
import com.cyviren.compass.stats.StatsManager;

public class StatsUploader {
    private void splitAndLog(String tag, String info) {
        while (info.length() > 2000) {
            final String substring = info.substring(0, 2000);
            info = info.substring(2000);
        }
    }

    public void upload(String key, String data) {
        // Null and empty data both stop here, so nothing is reported; the key is not checked.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        String logStr = "key = " + key;
        splitAndLog("VideoStatsUploader", data);
        StatsManager.getInstance().getStatistics(StatisticsType.VIDEO).reportInfo(key, data);
    }
}
