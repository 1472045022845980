/*
 * Builds the user-facing text for requests that go over a size limit and shows it either as a
 * plain string or as a confirm dialog. Both builders choose an inner string by type code and
 * format it into a shared outer template. The limit comes from the ListThrottleConfig singleton,
 * read on each call. A statistics event is logged only when getOverflowMessage recognizes the
 * type.
 */
package com.cyviren.compass.files.ui.cloudfile.presenter;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.ui.manager.CommonDialogManager;
import com.cyviren.compass.ui.manager.DialogCtrListener;
import common.core.app.base.config.listcontrol.ListThrottleConfig;

public class FileOverflowMessages {
    /**
     * Reads the config singleton on every call rather than caching it, so a changed config is seen
     * the next time this is called.
     */
    public int getRequestLimit() {
        return ListThrottleConfig.getInstance().x;
    }

    /** The same per-request limit, under the name the operate (delete, move, copy) callers use. */
    public int getOperateLimit() {
        return getRequestLimit();
    }

    /** The message for a request the server refused as too large (errno 31075). */
    public static String showFileManagerFailedMsg(@NonNull Activity activity, int type) {
        return getOverflowMessage(activity, type);
    }

    /** The overflow dialog, under the name the operate callers use. */
    public static void showLimitDialog(@NonNull Activity activity, int type, int limit, DialogCtrListener listener) {
        showOverflowDialog(activity, type, limit, listener);
    }

    /**
     * Types 0 to 3 each format a different inner string into the same template; for example, type
     * 2 uses the third inner string. Any other type returns null before the statistics event is
     * logged, so only messages that were built are counted.
     */
    public static String getOverflowMessage(@NonNull Activity activity, int type) {
        String message = null;
        switch (type) {
            case 0:
                message = activity.getString(2132280416, activity.getString(2132281907));
                break;
            case 1:
                message =
                        activity.getString(2132280416, activity.getString(2132281912));
                break;
            case 2:
                message =
                        activity.getString(2132280416, activity.getString(2132281915));
                break;
            case 3:
                message =
                        activity.getString(2132280416, activity.getString(2132281906));
                break;
            default:
                return null;
        }
        StatisticsLogForMutilFields.getInstance().onEvent("file_manager_request_overflow");
        return message;
    }

    /**
     * Types 0 to 3 share a template that takes a name and a count. Type 5 uses a different
     * template with the same inner string as type 0. Type 4 and any unknown type leave message
     * null.
     */
    public static void showOverflowDialog(@NonNull Activity activity, int  type,  int overFlowCount, DialogCtrListener listener) {
        String message = null;
        switch (type) {
            case 0:
                message =
                        activity.getString(2132280415, activity.getString(2132281907), overFlowCount);
                break;
            case 1:
                message =
                        activity.getString(2132280415, activity.getString(2132281912), overFlowCount);
                break;
            case 2:
                message =
                        activity.getString(2132280415, activity.getString(2132281915), overFlowCount);
                break;
            case 3:
                message =
                        activity.getString(2132280415, activity.getString(2132281906), overFlowCount);
                break;
            // Type 5 reuses type 0's inner string but formats it into its own template.
            case 5:
                message = activity.getString(2132280418, activity.getString(2132281907),  overFlowCount);
                break;
            default:
                break;
        }
        // With no message, no dialog is created and the listener is never attached.
        if (message != null) {
            CommonDialogManager manager = new CommonDialogManager();
            manager.showConfirmDialog(activity, activity.getString(2132280417), message, activity.getString(2132279938), activity.getString(2132279741));
            // The listener is attached to the same manager that showed the dialog, just after the
            // dialog is shown.
            manager.setDialogListener(listener);
        }
    }
}
