/*
 * Records install-permission dialog events (request dialog shown or acknowledged, result dialog
 * shown, cancelled or confirmed) and a doze whitelist event through StatisticsLogForMutilFields.
 * Each dialog method chooses a "cover" or "first" prefix from ApkInstallUtils.isCoverInstall(). It
 * appends its event suffix and hands the key, with the process ID shifted down by one, to
 * sendInstallLog. That helper logs the event only when the shifted ID is a valid index into
 * StatisticsKeys.KEYS, so the caller's ID decides which extra field goes with the key.
 */
package com.jaldevel.drive.basemodule.statistics;

import com.cyviren.compass.base.utils.ApkInstallUtils;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;

import org.jetbrains.annotations.NotNull;

/**
 * 安装权限 - 打点
 */
public final class InstallPermissionStatistics {

    /**
     * These prefixes are joined to the event suffixes below. On a cover install
     * "_install_permission_request_dialog_show" becomes
     * "cover_install_permission_request_dialog_show", otherwise
     * "first_install_permission_request_dialog_show".
     */
    static final String sKeyCoverInstall = "cover";
    static final String sKeyFirstInstall = "first";
    private static final String EVENT_KEY_INSTALL_PERMISSION_REQUEST_DIALOG_SHOW ="_install_permission_request_dialog_show";
    private static final String EVENT_KEY_INSTALL_PERMISSION_REQUEST_DIALOG_CLICK_KNOW = "_install_permission_request_dialog_know_btn_click";
    private static final String EVENT_KEY_INSTALL_PERMISSION_RESULT_DIALOG_SHOW = "_install_permission_result_dialog_show";
    private static final String EVENT_KEY_INSTALL_PERMISSION_RESULT_DIALOG_CLICK_CANCEL = "_install_permission_result_dialog_cancel_btn_click";
    private static final String EVENT_KEY_INSTALL_PERMISSION_RESULT_DIALOG_CLICK_CONFIRM = "_install_permission_result_dialog_confirm_btn_click";
    /**
     * Logged as it stands, with no install prefix and no process field, by logDozeWhiteListAdded.
     */
    private static final String EVENT_KEY_DOZE_WHITE_LIST_ADDED = "jaldevel_success_add_doze_white_list";

    /**
     * Never logged in this class; it is only handed out by getIgnoreHotOpenAdPvKey.
     */
    private static final String  EVENT_KEY_IGNOR_HOT_OPEN_AD_PV = "ignor_hot_open_ad_pv";

    /**
     * 安装权限，我知道了onclick统计日志
     *
     * @param processId 统计分流ID
     */
    public static final void logInstallRequestKnowClick(int processId) {
        final String key;
        if (ApkInstallUtils.isCoverInstall()) {
            key = sKeyCoverInstall + EVENT_KEY_INSTALL_PERMISSION_REQUEST_DIALOG_CLICK_KNOW;
        } else {
            key = sKeyFirstInstall + EVENT_KEY_INSTALL_PERMISSION_REQUEST_DIALOG_CLICK_KNOW;
        }
        // The caller's ID is one-based. processId 1 becomes index 0, while processId 0 becomes -1
        // and is dropped by the range check in sendInstallLog.
        sendInstallLog(key, processId - 1);
    }

    /**
     * 安装权限，取消onclick统计日志
     *
     * @param processId 统计分流ID
     */
    public static final void logInstallResultCancelClick(int processId) {
        final String key;
        if (ApkInstallUtils.isCoverInstall()) {
            key = sKeyCoverInstall + EVENT_KEY_INSTALL_PERMISSION_RESULT_DIALOG_CLICK_CANCEL;
        } else {
            key = sKeyFirstInstall + EVENT_KEY_INSTALL_PERMISSION_RESULT_DIALOG_CLICK_CANCEL;
        }
        sendInstallLog(key, processId - 1);
    }

    /**
     * 安装权限，确定onclick统计日志
     *
     * @param processId 统计分流ID
     */
    public static final void logInstallResultConfirmClick(int processId) {
        final String key;
        if (ApkInstallUtils.isCoverInstall()) {
            key = sKeyCoverInstall + EVENT_KEY_INSTALL_PERMISSION_RESULT_DIALOG_CLICK_CONFIRM;
        } else {
            key = sKeyFirstInstall + EVENT_KEY_INSTALL_PERMISSION_RESULT_DIALOG_CLICK_CONFIRM;
        }
        sendInstallLog(key, processId - 1);
    }

    /**
     * 安装权限，申请弹框显示
     *
     * @param processId 统计分流ID
     */
    public static final void logInstallRequestDialogShow(int processId) {
        final String key;
        if (ApkInstallUtils.isCoverInstall()) {
            key = sKeyCoverInstall + EVENT_KEY_INSTALL_PERMISSION_REQUEST_DIALOG_SHOW;
        } else {
            key = sKeyFirstInstall + EVENT_KEY_INSTALL_PERMISSION_REQUEST_DIALOG_SHOW;
        }
        sendInstallLog(key, processId - 1);
    }

    /**
     * 安装权限，结果弹框显示
     *
     * @param processId 统计分流ID
     */
    public static final void logInstallResultDialogShow(int processId) {
        final String key;
        if (ApkInstallUtils.isCoverInstall()) {
            key = sKeyCoverInstall + EVENT_KEY_INSTALL_PERMISSION_RESULT_DIALOG_SHOW;
        } else {
            key = sKeyFirstInstall + EVENT_KEY_INSTALL_PERMISSION_RESULT_DIALOG_SHOW;
        }
        sendInstallLog(key, processId - 1);
    }

    /**
     * 成功加入 doze 白名单
     */
    public static final void logDozeWhiteListAdded() {
        StatisticsLogForMutilFields.getInstance().logEvent(EVENT_KEY_DOZE_WHITE_LIST_ADDED);
    }

    /**
     * 统计日志
     *
     * @param key       日志key
     * @param processId 分流 ID
     */
    private static final void sendInstallLog(String key, int processId) {
        // The index picks the field logged with the key. If KEYS held three entries, indices 0 to
        // 2 would be logged, and -1 or 3 would skip the event without any exception.
        int array_length = StatisticsLogForMutilFields.StatisticsKeys.KEYS.length;
        if (processId >= 0 && processId < array_length) {

            StatisticsLogForMutilFields.getInstance().logEvent(key, StatisticsLogForMutilFields.StatisticsKeys.KEYS[processId]);
        }
    }

    @NotNull
    public static final String getIgnoreHotOpenAdPvKey() {
        return EVENT_KEY_IGNOR_HOT_OPEN_AD_PV;
    }

}
