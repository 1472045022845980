/*
 * Lazily created singleton that sends download and upload speed samples to the speed statistics
 * channel of the stats manager. Each report method drops a null info object, or one whose key is
 * null or empty, and otherwise reports the key with its speed.
 */
package com.cyviren.compass.transfer.transmitter.timer;

import android.text.TextUtils;

import com.cyviren.compass.stats.StatisticsType;
import com.cyviren.compass.stats.StatsManager;

public class SpeedReporter {

    private static Object lock = new Object();
    private static SpeedReporter instance;

    public static SpeedReporter getInstance() {
        // The outer null check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new SpeedReporter();
                }
            }
        }
        return instance;
    }

    public void reportDownloadSpeed(SpeedInfo.DownloadSpeedInfo downloadSpeedInfo) {
        if (downloadSpeedInfo == null) {
            return;
        }
        String downloadKey = downloadSpeedInfo.getKey();
        if (TextUtils.isEmpty(downloadKey)) {
            return;
        }
        StatsManager.getInstance().forType(StatisticsType.SPEED).reportSpeed(downloadKey,
                downloadSpeedInfo.getSpeed());
    }

    public void reportUploadSpeed(SpeedInfo.P2pTaskInfo p2pTaskInfo) {
        if (p2pTaskInfo == null) {
            return;
        }
        String uploadKey = p2pTaskInfo.getKey();
        if (TextUtils.isEmpty(uploadKey)) {
            return;
        }
        StatsManager.getInstance().forType(StatisticsType.SPEED).reportSpeed(uploadKey, p2pTaskInfo.getSpeed());
    }


}
