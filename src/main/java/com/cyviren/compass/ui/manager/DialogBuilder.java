package com.cyviren.compass.ui.manager;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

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

    /**
     * Builds (without showing) the dialog with an image on top: title, message, OK, and cancel when
     * showCancel; a click listener on the message and a custom content layout (-1 for none).
     */
    public Dialog createDialog(Activity activity, String title, CharSequence message, String ok, String cancel,
            boolean showCancel, View.OnClickListener messageClickListener, int imageRes, int layoutRes,
            boolean cancelable) {
        return buildCustomDialog(activity, ok, title, message, cancel, showCancel, messageClickListener, imageRes,
                layoutRes, cancelable);
    }
}
