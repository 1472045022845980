/*
 * Maps numeric operation ids from multi-choice and edit-bar actions to analytics events. Most ids
 * send one event through StatisticsReporter.reportEvent. Id 2 also logs a key through
 * StatisticsLogForMutilFields, and id 8 uses only that logger. Ids with no case, such as 7, log
 * nothing.
 */
package com.cyviren.compass.files.ui.cloudfile.extension;

import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.statistics.StatisticsReporter;

public final class MultiChoiceLogKt {

    /**
     * 多选操作日志埋点
     */
    public static final void logMultiChoiceAction(int operationId) {
        // The cases are matched by value, so their out-of-numeric order has no effect.
        switch (operationId) {
            case 1:
                StatisticsReporter.reportEvent("multiple_choice_download", null, null, 6, null);
                break;
            case 2:
                StatisticsReporter.reportEvent("share_entrance_file_list_click", null, null, 6, null);
                StatisticsLogForMutilFields.getInstance().logKey("multiple_choice_share");
                break;
            case 3:
                StatisticsReporter.reportEvent("multiple_choice_delete", null, null, 6, null);
                break;
            case 6:
                StatisticsReporter.reportEvent("jaldevel_file_operate_copy_click", null, null, 6, null);
                break;
            case 5:
                StatisticsReporter.reportEvent("multiple_choice_move", null, null, 6, null);
                break;
            case 4:
                StatisticsReporter.reportEvent("multiple_choice_rename", null, null, 6, null);
                break;
            case 8:
                StatisticsLogForMutilFields.getInstance().logKey("audio_edit_more_click");
                break;
        }
    }

    /** An edit-bar button of the file list, logged as {@link #logMultiChoiceAction}. */
    public static final void logFileEditClick(int operationId) {
        // Delegating keeps the edit-bar buttons and multi-choice actions on one shared id-to-event
        // table.
        logMultiChoiceAction(operationId);
    }
}
