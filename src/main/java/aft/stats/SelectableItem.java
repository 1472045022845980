package aft.stats;

import com.cyviren.compass.statistics.StatisticsReporter;

/**
 * Statistics of the install promotion: where it showed ("inner_dialog", "out_activity",
 * "out_fullScreenIntent"), for which package, and what the user did. Reported through the app's
 * StatisticsReporter.
 */
public final class SelectableItem {

    private SelectableItem() {
    }

    public static void reportShow(String source, String packageName, boolean success, String reason) {
        StatisticsReporter.reportEvent("aft_promotion_show", source, packageName, success ? "success" : "fail", reason);
    }

    /** type: "button" for the install button, else what was clicked. */
    public static void reportClick(String source, String packageName, String type) {
        StatisticsReporter.reportEvent("aft_promotion_click", source, packageName, type);
    }

    public static void reportClose(String source, String packageName) {
        StatisticsReporter.reportEvent("aft_promotion_close", source, packageName);
    }

    public static void reportCancel(String source, String packageName) {
        StatisticsReporter.reportEvent("aft_promotion_cancel", source, packageName);
    }
}
