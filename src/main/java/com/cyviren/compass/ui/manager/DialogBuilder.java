package com.cyviren.compass.ui.manager;

import android.app.Activity;
import android.app.Dialog;

/**
 * The standard dialogs of {@link CommonDialogManager}, under the name most pages use.
 */
public class DialogBuilder extends CommonDialogManager {

    /** Shows the two-button dialog: title, message, confirm and cancel texts. */
    public Dialog build(Activity activity, String title, String message, String ok, String cancel) {
        return showConfirmDialog(activity, title, message, ok, cancel);
    }

    /** Shows the two-button dialog from string ids: title, message, confirm and cancel. */
    public Dialog createDialog(Activity activity, int titleId, int messageId, int okId, int cancelId) {
        return showConfirmDialogFromResIds(activity, titleId, messageId, okId, cancelId);
    }
}
