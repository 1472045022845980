/*
 * Builds a monitor record from op, value and type and hands it to the MONITOR uploader, dropping
 * it when any of the three is empty.
 */
package com.cyviren.compass.statistics.report;

import android.text.TextUtils;

import com.cyviren.compass.stats.StatisticsType;
import com.cyviren.compass.stats.StatsManager;

public class DataReporter {

    /**
     * Example: op a, value b and type c give op=a@#value=b@#type=c.
     */
    private String buildDataString(final String op, final String value, final String type) {
        return "op=" + op + "@#value=" + value + "@#type=" + type;
    }

    public void reportMonitor(String op, String value, String type) {
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(op) || TextUtils.isEmpty(type)) {
            return;
        }

        String dataString = buildDataString(op, value, type);

        String reportStr = "upload.dataString:" + dataString;

        StatsManager.getInstance().getUploader(StatisticsType.MONITOR).reportData(dataString);
    }
}
