/*
 * Lazily created singleton that forwards statistics events to recorders from StatsManager.
 * Ordinary, coded and file-type events go to the NEW recorder, and monitor events go to the
 * MONITOR recorder. The recorder is looked up afresh on each call, so nothing is cached here.
 * logEventAndSend uploads right after recording, and logEventIgnoreType can add a marker to the
 * action id. logFileTypeEvent sorts a path into one fixed category label and logs that label as
 * the event's only extra value.
 */
package com.jaldevel.drive.statistics;

import com.jaldevel.drive.cloudfile.utils.FileType;
import com.cyviren.compass.stats.StatisticsType;
import com.cyviren.compass.stats.StatsManager;

import java.util.List;

public class JaldevelStatisticsLogForMutilFields {
    /**
     * Volatile is needed for the double-checked locking below, so that another thread never sees a
     * partly constructed instance.
     */
    private volatile static JaldevelStatisticsLogForMutilFields instance = null;

    public static JaldevelStatisticsLogForMutilFields getInstance() {
        // The outer check skips the lock once the instance exists, and the inner check stops two
        // threads that both passed it from each creating one.
        if (instance == null) {
            synchronized (JaldevelStatisticsLogForMutilFields.class) {
                if (instance == null) {
                    instance = new JaldevelStatisticsLogForMutilFields();
                }
            }
        }
        return instance;
    }

    public interface StatisticsKeys {
        /**
         * Interface fields are implicitly public static final, but the array contents themselves
         * can still be changed.
         */
        String[] permissionTypes = new String[]{"basic_permission", "quick_setting", "sms", "contract", "location", "camera", "call_log", "phone_forget", "mobile_search", "p2p_share", "storage"};

        String durationBuckets[] = new String[]{"0_1s", "1_3s", "3_5s", "5_10s", "10s_max"};
    }

    /**
     * Protected, so code outside this package and its subclasses can only obtain the instance
     * through getInstance.
     */
    protected JaldevelStatisticsLogForMutilFields() {

    }

    public void logEvent(String actionId, String... keyAndValue) {
        StatsManager.getInstance().getStats(StatisticsType.NEW).onEvent(actionId, keyAndValue);
    }

    public void logMonitorEvent(String actionId) {
        StatsManager.getInstance().getStats(StatisticsType.MONITOR).onMonitorEvent(actionId);
    }

    public void logEventAndSend(String actionId, String... keyAndValue) {
        StatsManager.getInstance().getStats(StatisticsType.NEW).onEvent(actionId, keyAndValue);
        // The upload is issued only after onEvent has recorded the event on the same recorder
        // type.
        StatsManager.getInstance().getStats(StatisticsType.NEW).upload();
    }

    /**
     * 忽略用户状态的统计
     */
    public void logEventIgnoreType(String actionId, boolean ignore,
                                   String... keyAndValue) {
        // 当忽略type的统计，在actionId中加入参数 &type::ignore
        String actionIgno = ignore ? actionId + "&type::ignore" : actionId;
        logEvent(actionIgno, keyAndValue);

    }

    /**
     * @param actionId 事件id
     * @param id       事件状态码
     */
    public void logEventWithCode(int id, String actionId, String... keyAndValue) {
        // The arguments reach the recorder in a different order: actionId first, then the code.
        StatsManager.getInstance().getStats(StatisticsType.NEW).onEventWithCode(actionId, id, keyAndValue);
    }

    public void logIntEvent(String actionId, int value) {
        // The int value is sent as the event code, with null in place of any key/value fields.
        StatsManager.getInstance().getStats(StatisticsType.NEW).onEventWithCode(actionId, value, null);
    }

    public void logFileTypeEvent(String actionId, String filePath) {
        // A null or empty path logs nothing.
        if (filePath == null || "".equals(filePath)) {
            return;
        }

        // The first matching check wins, so a path that counts as both music and doc is logged as
        // "audio"; a path that matches none is logged as "other".
        if (FileType.isMusic(filePath)) {
            logEvent(actionId, "audio");
        } else if (FileType.isDoc(filePath)) {
            logEvent(actionId, "doc");
        } else if (FileType.isVideo(filePath)) {
            logEvent(actionId, "video");
        } else if (FileType.isImage(filePath)) {
            logEvent(actionId, "image");
        } else if (FileType.isApp(filePath)) {
            logEvent(actionId, "app");
        } else if (FileType.isZipFile(filePath)) {
            logEvent(actionId, "zip");
        } else {
            logEvent(actionId, "other");
        }
    }

    public void logFileTypeEvents(String actionId, List<String> filePaths) {
        if (filePaths == null || filePaths.size() == 0) {
            return;
        }

        for (int i = 0, size = filePaths.size(); i < size; i++) {
            // Null and empty entries are skipped, and each remaining path logs exactly one event.
            // For example, a list holding one real path, one empty string and one null logs one
            // event.
            if (filePaths.get(i) == null || "".equals(filePaths.get(i))) {
                continue;
            }
            logFileTypeEvent(actionId, filePaths.get(i));
        }
    }
}
