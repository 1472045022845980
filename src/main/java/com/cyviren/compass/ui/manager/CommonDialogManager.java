package com.cyviren.compass.ui.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import com.valnetec.drive.R;

/**
 * Builds and shows the app's standard dialogs (layout dialog_common_layout): an optional title, a
 * message or a custom content layout, and up to two buttons. OK reports onOkBtnClick and cancel
 * onCancelBtnClick to the {@link DialogCtrListener}, and both dismiss the dialog. A string resource
 * id of -1 (or 0) means "none": no title, no message, or no such button. Every method shows the
 * dialog unless the activity is finishing, and returns it (null without an activity).
 */
public class CommonDialogManager {

    /** The dialog built last. */
    protected Dialog dialog;
    protected DialogCtrListener dialogListener;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;
    private DialogInterface.OnDismissListener dismissListener;
    private DialogInterface.OnCancelListener cancelListener;

    // ---- listener and dialog state

    public void setDialogListener(DialogCtrListener listener) {
        this.dialogListener = listener;
    }

    public void setDialogCtrListener(DialogCtrListener listener) {
        setDialogListener(listener);
    }

    public void setOnDialogCtrListener(DialogCtrListener listener) {
        setDialogListener(listener);
    }

    public void setListener(DialogCtrListener listener) {
        setDialogListener(listener);
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    public void setDialogCancelable(boolean cancelable) {
        setCancelable(cancelable);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancel);
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
        if (dialog != null) {
            dialog.setOnDismissListener(listener);
        }
    }

    public void setCancelListener(DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
        if (dialog != null) {
            dialog.setOnCancelListener(listener);
        }
    }

    /** Makes this manager act on (dismiss, look into) a dialog built elsewhere. */
    public void attachDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // the window is already gone with its activity
            }
        }
    }

    /** Dismisses the dialog and lets go of it and of the listener. */
    public void release() {
        dismiss();
        dialog = null;
        dialogListener = null;
    }

    /**
     * Turns the shown dialog into a wait: a spinner in its content area, its buttons hidden and
     * back/outside taps ignored until the caller dismisses it.
     */
    public void showLoading() {
        if (dialog == null) {
            return;
        }
        FrameLayout custom = dialog.findViewById(R.id.dialog_custom_content);
        if (custom != null) {
            custom.removeAllViews();
            custom.addView(new android.widget.ProgressBar(dialog.getContext()),
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
            custom.setVisibility(View.VISIBLE);
        }
        View footer = dialog.findViewById(R.id.dialog_footer);
        if (footer != null) {
            footer.setVisibility(View.GONE);
        }
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        show();
    }

    public <T extends View> T findViewById(int id) {
        return dialog == null ? null : dialog.<T>findViewById(id);
    }

    // ---- building

    private static String text(Activity activity, @StringRes int resId) {
        return resId == -1 || resId == 0 ? null : activity.getString(resId);
    }

    /**
     * The standard dialog with a title and an OK button (none when okBtnMessage is empty); the
     * message, the cancel button and the other parts stay hidden until set.
     */
    protected Dialog createBaseDialog(Activity activity, String title, String okBtnMessage) {
        final Dialog dlg = new Dialog(activity, R.style.ModerDialogTheme);
        dlg.setContentView(LayoutInflater.from(activity).inflate(R.layout.dialog_common_layout, null));
        TextView titleView = dlg.findViewById(R.id.dialog_title);
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        Button ok = dlg.findViewById(R.id.dialog_button_ok);
        if (TextUtils.isEmpty(okBtnMessage)) {
            ok.setVisibility(View.GONE);
        } else {
            ok.setText(okBtnMessage);
            ok.setOnClickListener(v -> {
                if (dialogListener != null) {
                    dialogListener.onOkBtnClick();
                }
                dlg.dismiss();
            });
        }
        dlg.findViewById(R.id.dialog_button_cancel).setVisibility(View.GONE);
        dlg.findViewById(R.id.dialog_button_center).setVisibility(View.GONE);
        dlg.setCancelable(cancelable);
        dlg.setCanceledOnTouchOutside(canceledOnTouchOutside);
        if (dismissListener != null) {
            dlg.setOnDismissListener(dismissListener);
        }
        if (cancelListener != null) {
            dlg.setOnCancelListener(cancelListener);
        }
        dialog = dlg;
        return dlg;
    }

    /**
     * The standard dialog with all its parts: a cancel button when cancel is not empty, the message
     * when not empty, the custom content layout when layoutRes is not -1, an image above the title
     * when imageRes is not -1.
     */
    protected Dialog buildDialog(Activity activity, CharSequence title, CharSequence message, String ok,
            String cancel, @LayoutRes int layoutRes, @DrawableRes int imageRes, boolean show) {
        if (activity == null) {
            return null;
        }
        final Dialog dlg = createBaseDialog(activity, title == null ? null : title.toString(), ok);
        Button cancelButton = dlg.findViewById(R.id.dialog_button_cancel);
        if (!TextUtils.isEmpty(cancel)) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(cancel);
            cancelButton.setOnClickListener(v -> {
                if (dialogListener != null) {
                    dialogListener.onCancelBtnClick();
                }
                dlg.dismiss();
            });
        }
        TextView content = dlg.findViewById(R.id.text_content);
        if (TextUtils.isEmpty(message)) {
            content.setVisibility(View.GONE);
        } else {
            content.setText(message);
        }
        if (layoutRes != -1 && layoutRes != 0) {
            FrameLayout custom = dlg.findViewById(R.id.dialog_custom_content);
            custom.setVisibility(View.VISIBLE);
            LayoutInflater.from(activity).inflate(layoutRes, custom, true);
        }
        if (imageRes != -1 && imageRes != 0) {
            ImageView image = dlg.findViewById(R.id.dialog_top_image);
            image.setVisibility(View.VISIBLE);
            image.setImageResource(imageRes);
        }
        if (TextUtils.isEmpty(ok) && TextUtils.isEmpty(cancel)) {
            dlg.findViewById(R.id.dialog_footer).setVisibility(View.GONE);
        }
        if (show && !activity.isFinishing()) {
            dlg.show();
        }
        return dlg;
    }

    private Dialog buildFromIds(Activity activity, int titleId, int messageId, int okId, int cancelId,
            @LayoutRes int layoutRes) {
        if (activity == null) {
            return null;
        }
        return buildDialog(activity, text(activity, titleId), text(activity, messageId), text(activity, okId),
                text(activity, cancelId), layoutRes, -1, true);
    }

    // ---- one button

    public Dialog showInfoDialog(Activity activity, String title, String subMessage, String okBtnMessage) {
        return buildDialog(activity, title, subMessage, okBtnMessage, null, -1, -1, true);
    }

    public Dialog showInfoDialogFromResIds(Activity activity, int titleId, int subMessageId, int okBtnMessageId) {
        return buildFromIds(activity, titleId, subMessageId, okBtnMessageId, -1, -1);
    }

    public Dialog showSingleButtonDialog(Activity activity, String title, String message, String ok) {
        return showInfoDialog(activity, title, message, ok);
    }

    public Dialog showOneButtonDialog(Activity activity, String title, String message, String ok) {
        return showInfoDialog(activity, title, message, ok);
    }

    public Dialog showOneButtonDialog(Activity activity, int titleId, String message, int okId) {
        return activity == null ? null : showInfoDialog(activity, text(activity, titleId), message, text(activity, okId));
    }

    public Dialog showOneButtonDialog(Activity activity, int titleId, int messageId, int okId) {
        return activity == null ? null : showOneButtonDialog(activity, titleId, text(activity, messageId), okId);
    }

    public Dialog showOneButtonTextDialog(Activity activity, String title, String message, String ok) {
        return showInfoDialog(activity, title, message, ok);
    }

    public Dialog showAlertDialog(Activity activity, String title, String message, String ok) {
        return showInfoDialog(activity, title, message, ok);
    }

    public Dialog buildOneButtonDialog(Activity activity, String title, String message, String ok) {
        return showInfoDialog(activity, title, message, ok);
    }

    public Dialog buildOneButtonDialog(Activity activity, int titleId, int messageId, int okId) {
        return buildFromIds(activity, titleId, messageId, okId, -1, -1);
    }

    public Dialog buildDialog(Activity activity, String title, String message, String ok) {
        return showInfoDialog(activity, title, message, ok);
    }

    /** Note the order: the message first, then the title. */
    public Dialog showTipDialog(Activity activity, int messageId, int titleId, int okId) {
        return buildFromIds(activity, titleId, messageId, okId, -1, -1);
    }

    public Dialog showImageDialog(Activity activity, String title, String subMessage, String okBtnMessage,
            @DrawableRes int resId) {
        return buildDialog(activity, title, subMessage, okBtnMessage, null, -1, resId, true);
    }

    // ---- two buttons

    public Dialog showConfirmDialog(Activity activity, String title, String subMessage, String okBtnMessage,
            String cancelBtnMessage) {
        return buildDialog(activity, title, subMessage, okBtnMessage, cancelBtnMessage, -1, -1, true);
    }

    public Dialog showConfirmDialogFromResIds(Activity activity, int titleId, int subMessageId, int okBtnMessageId,
            int cancelBtnMessageId) {
        return buildFromIds(activity, titleId, subMessageId, okBtnMessageId, cancelBtnMessageId, -1);
    }

    public Dialog showConfirmDialogWithListener(Activity activity, int titleId, int subMessageId, int okBtnMessageId,
            int cancelBtnMessageId, DialogInterface.OnShowListener onShowListener) {
        if (activity == null) {
            return null;
        }
        Dialog dlg = buildDialog(activity, text(activity, titleId), text(activity, subMessageId),
                text(activity, okBtnMessageId), text(activity, cancelBtnMessageId), -1, -1, false);
        dlg.setOnShowListener(onShowListener);
        if (!activity.isFinishing()) {
            dlg.show();
        }
        return dlg;
    }

    /** A shown dialog with a title, a message, OK and cancel; onShowListener (may be null) hears it show. */
    public Dialog showDialog(Activity activity, int titleId, int messageId, int okId, int cancelId,
            DialogInterface.OnShowListener onShowListener) {
        return showConfirmDialogWithListener(activity, titleId, messageId, okId, cancelId, onShowListener);
    }

    public Dialog showDialog(Activity activity, int titleId, int messageId, int okId, int cancelId) {
        return showTwoButtonDialog(activity, titleId, messageId, okId, cancelId);
    }

    public Dialog showDialog(Activity activity, String title, String message, String ok, String cancel) {
        return buildDialog(activity, title, message, ok, cancel, -1, -1, true);
    }

    public Dialog showTwoButtonDialog(Activity activity, int titleId, int messageId, int okId, int cancelId) {
        return buildFromIds(activity, titleId, messageId, okId, cancelId, -1);
    }

    public Dialog buildTipsDialog(Activity activity, int titleId, int messageId, int okId, int cancelId) {
        return buildFromIds(activity, titleId, messageId, okId, cancelId, -1);
    }

    public Dialog buildTipsDialog(Activity activity, String title, String message, String ok, String cancel) {
        return showDialog(activity, title, message, ok, cancel);
    }

    public Dialog buildConfirmDialog(Activity activity, int titleId, int messageId, int okId, int cancelId) {
        return buildFromIds(activity, titleId, messageId, okId, cancelId, -1);
    }

    // ---- custom content

    /** A title, OK and cancel around the given content layout. */
    public Dialog showDialogWithLayout(Activity activity, int titleId, int okId, int cancelId, @LayoutRes int layoutRes) {
        return buildFromIds(activity, titleId, -1, okId, cancelId, layoutRes);
    }

    public Dialog buildDialog(Activity activity, int titleId, int okId, int cancelId, int messageId,
            @LayoutRes int layoutRes) {
        return buildFromIds(activity, titleId, messageId, okId, cancelId, layoutRes);
    }

    public Dialog buildSingleButtonDialog(Activity activity, int titleId, int okId, int messageId,
            @LayoutRes int layoutRes) {
        return buildFromIds(activity, titleId, messageId, okId, -1, layoutRes);
    }

    public Dialog buildCustomDialog(Activity activity, int titleId, int messageId, int okId, int cancelId,
            @LayoutRes int layoutRes, boolean cancelable) {
        setCancelable(cancelable);
        return buildFromIds(activity, titleId, messageId, okId, cancelId, layoutRes);
    }

    /**
     * A dialog with an image on top: OK and (when showCancel) cancel, the message below the title,
     * a click listener on the message (e.g. for a link in it), and a custom content layout.
     */
    public Dialog buildCustomDialog(Activity activity, String ok, String title, CharSequence message, String cancel,
            boolean showCancel, View.OnClickListener messageClickListener, @DrawableRes int imageRes,
            @LayoutRes int layoutRes, boolean cancelable) {
        setCancelable(cancelable);
        Dialog dlg = buildDialog(activity, title, message, ok, showCancel ? cancel : null, layoutRes, imageRes, false);
        if (dlg != null && messageClickListener != null) {
            dlg.findViewById(R.id.text_content).setOnClickListener(messageClickListener);
        }
        return dlg;
    }

    /** A list of choices; checkedItem is marked. A choice goes to the listener and closes the dialog. */
    public Dialog createListDialog(Activity activity, int titleId, int messageId, int okId, int cancelId,
            String[] items, int checkedItem, final AdapterView.OnItemClickListener listener) {
        if (activity == null) {
            return null;
        }
        final Dialog dlg = buildDialog(activity, text(activity, titleId), text(activity, messageId),
                text(activity, okId), text(activity, cancelId), -1, -1, false);
        ListView list = dlg.findViewById(R.id.dialog_list);
        list.setVisibility(View.VISIBLE);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice,
                items == null ? new String[0] : items));
        if (checkedItem >= 0) {
            list.setItemChecked(checkedItem, true);
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onItemClick(parent, view, position, id);
            }
            dlg.dismiss();
        });
        list.setLayoutParams(new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (!activity.isFinishing()) {
            dlg.show();
        }
        return dlg;
    }
}
