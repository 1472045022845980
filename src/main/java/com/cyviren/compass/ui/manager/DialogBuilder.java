package com.cyviren.compass.ui.manager;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import com.valnetec.drive.R;

/**
 * The standard dialogs of {@link CommonDialogManager}, under the name most pages use.
 */
public class DialogBuilder extends CommonDialogManager {

    /** Shows the two-button dialog: title, message, confirm and cancel texts. */
    public Dialog build(Activity activity, String title, String message, String ok, String cancel) {
        return showConfirmDialog(activity, title, message, ok, cancel);
    }

    /** Shows the one-button dialog: title, message and the OK text. */
    public Dialog show(Activity activity, String title, String message, String ok) {
        return showInfoDialog(activity, title, message, ok);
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

    /**
     * Shows the permission dialog: the heading as its title, then title, subtitle and content as
     * message lines (empty ones left out), the illustration on top, a custom content layout (-1 for
     * none) and one button with okText (OK when the caller gives none), which reaches the
     * DialogCtrListener. showCycle (an animated illustration) is not drawn: the illustration shows
     * as a still image.
     */
    public Dialog showPermissionDialog(Activity activity, String heading, String title, String subTitle,
            String content, boolean showCycle, String okText, @DrawableRes int illustration,
            @LayoutRes int layoutRes, boolean canceledOnOutside) {
        setCanceledOnTouchOutside(canceledOnOutside);
        StringBuilder message = new StringBuilder();
        for (String line : new String[]{title, subTitle, content}) {
            if (!TextUtils.isEmpty(line)) {
                if (message.length() > 0) {
                    message.append('\n');
                }
                message.append(line);
            }
        }
        return buildDialog(activity, heading, message, TextUtils.isEmpty(okText) ? activity.getString(R.string.ok) : okText,
                null, layoutRes, illustration, true);
    }

    /**
     * Builds (without showing) the OK dialog with title and message whose content area holds the
     * layout contentLayoutId; returns the dialog and that layout's root, which must be a
     * LinearLayout, for the caller to fill.
     */
    public Pair<Dialog, LinearLayout> showContentDialog(Activity activity, String title, String message,
            @LayoutRes int contentLayoutId) {
        Dialog dlg = buildDialog(activity, title, message, activity.getString(R.string.ok), null,
                contentLayoutId, -1, false);
        if (dlg == null) {
            return null;
        }
        FrameLayout custom = dlg.findViewById(R.id.dialog_custom_content);
        LinearLayout content = custom.getChildCount() > 0 && custom.getChildAt(0) instanceof LinearLayout
                ? (LinearLayout) custom.getChildAt(0) : null;
        return new Pair<>(dlg, content);
    }
}
