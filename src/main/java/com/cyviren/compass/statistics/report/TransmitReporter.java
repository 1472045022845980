/*
 * Forwards non-empty transmit data unchanged to the TRANSMIT uploader, but only while the throttle
 * config's transmitReportEnabled flag is set.
 */
package com.cyviren.compass.statistics.report;

import android.text.TextUtils;

import com.cyviren.compass.stats.StatisticsType;
import com.cyviren.compass.stats.StatsManager;

import remote.config.cloud.server.app.throttle.ListThrottleConfig;

public class TransmitReporter extends DataReporter {
    public void reportTransmit(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }

        // The flag is read on every call, so a change to it takes effect on the next report.
        if (!ListThrottleConfig.getInstance().transmitReportEnabled) {
            return;
        }

        StatsManager.getInstance().getUploader(StatisticsType.TRANSMIT).reportData(data);
    }
}
