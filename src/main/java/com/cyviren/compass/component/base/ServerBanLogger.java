/*
 * Records ban-dialog statistics by turning a server error code into a per-level event name and
 * incrementing its count on the StatisticsLogForMutilFields singleton. Both logging methods bucket
 * codes 9000–9999 by their hundreds digit into levels 0 to 9, and codes outside that range record
 * nothing. Two predicates test a code against that range and against the separate code 132.
 */
package com.cyviren.compass.component.base;

import com.cyviren.compass.statistics.StatisticsLogForMutilFields;

/**
 * 封禁埋点统计类
 */
public class ServerBanLogger {

    /**
     * 记录服务器封禁弹窗点击申诉埋点
     *
     * @param code 错误码
     */
    public static void logServerBanAppealClick(int code) {
        // The ranges are inclusive and disjoint, so branch order does not change the result: code
        // 9315 misses 9100–9199 and matches 9300–9399, counting server_ban_click_appeal_level_3,
        // while 8999 or 10000 falls through every branch without counting.
        if (code >= 9100 && code <= 9199) {
            StatisticsLogForMutilFields.getInstance().updateCount("server_ban_click_appeal_level_1");
        } else if (code >= 9300 && code <= 9399) {
            StatisticsLogForMutilFields.getInstance().updateCount("server_ban_click_appeal_level_3");
        } else if (code >= 9400 && code <= 9499) {
            StatisticsLogForMutilFields.getInstance().updateCount("server_ban_click_appeal_level_4");
        } else if (code >= 9000 && code <= 9099) {
            StatisticsLogForMutilFields.getInstance().updateCount("server_ban_click_appeal_level_0");
        } else if (code >= 9200 && code <= 9299) {
            StatisticsLogForMutilFields.getInstance().updateCount("server_ban_click_appeal_level_2");
        } else if (code >= 9500 && code <= 9599) {
            StatisticsLogForMutilFields.getInstance().updateCount("server_ban_click_appeal_level_5");
        } else if (code >= 9600 && code <= 9699) {
            StatisticsLogForMutilFields.getInstance().updateCount("server_ban_click_appeal_level_6");
        } else if (code >= 9700 && code <= 9799) {
            StatisticsLogForMutilFields.getInstance().updateCount("server_ban_click_appeal_level_7");
        } else if (code >= 9800 && code <= 9899) {
            StatisticsLogForMutilFields.getInstance().updateCount("server_ban_click_appeal_level_8");
        } else if (code >= 9900 && code <= 9999) {
            StatisticsLogForMutilFields.getInstance().updateCount("server_ban_click_appeal_level_9");
        }
    }

    /**
     * 记录服务器封禁弹窗显示埋点
     *
     * @param code 错误码
     */
    public static void logServerBanDialogShown(int code) {
        // Uses the same buckets as the appeal-click method but with show_dialog event names; for
        // example, code 9950 counts server_ban_show_dialog_level_9 and 9005 counts level_0.
        if (code >= 9100 && code <= 9199) {
            StatisticsLogForMutilFields.getInstance().updateCount("server_ban_show_dialog_level_1");
        } else if (code >= 9300 && code <= 9399) {
            StatisticsLogForMutilFields.getInstance().updateCount("server_ban_show_dialog_level_3");
        } else if (code >= 9400 && code <= 9499) {
            StatisticsLogForMutilFields.getInstance().updateCount("server_ban_show_dialog_level_4");
        } else if (code >= 9000 && code <= 9099) {
            StatisticsLogForMutilFields.getInstance().updateCount("server_ban_show_dialog_level_0");
        } else if (code >= 9200 && code <= 9299) {
            StatisticsLogForMutilFields.getInstance().updateCount("server_ban_show_dialog_level_2");
        } else if (code >= 9500 && code <= 9599) {
            StatisticsLogForMutilFields.getInstance().updateCount("server_ban_show_dialog_level_5");
        } else if (code >= 9600 && code <= 9699) {
            StatisticsLogForMutilFields.getInstance().updateCount("server_ban_show_dialog_level_6");
        } else if (code >= 9700 && code <= 9799) {
            StatisticsLogForMutilFields.getInstance().updateCount("server_ban_show_dialog_level_7");
        } else if (code >= 9800 && code <= 9899) {
            StatisticsLogForMutilFields.getInstance().updateCount("server_ban_show_dialog_level_8");
        } else if (code >= 9900 && code <= 9999) {
            StatisticsLogForMutilFields.getInstance().updateCount("server_ban_show_dialog_level_9");
        }
    }

    /**
     * 判断错误码是否为 132
     *
     * @param code 错误码
     * @return 是否为 132
     */
    public static boolean isSpecialBanCode(int code) {
        // 132 lies outside 9000–9999, so a code matching here is never a server ban code and is
        // not counted by either logging method.
        return code == 132;
    }

    /**
     * 判断是否为服务器封禁相关错误码（9000-9999）
     *
     * @param code 错误码
     * @return 是否为服务器封禁错误码
     */
    public static boolean isServerBanCode(int code) {
        // These inclusive bounds equal the union of the ten logging buckets, so any code passing
        // this check is counted by both logging methods.
        return code >= 9000 && code <= 9999;
    }
}
