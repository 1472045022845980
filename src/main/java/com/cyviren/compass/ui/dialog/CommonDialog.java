/*
 * Builds and shows dialogs on top of CommonDialogManager, which supplies createBaseDialog, the
 * shared dialogListener and a dialog field. Most public show methods go through showMessageDialog,
 * which fills in the text and cancel button of a base dialog and shows it only if the activity is
 * not finishing. Every button click first reports to dialogListener, when one is set, and then
 * dismisses its dialog. showImageDialog inflates its own layout and returns the dialog without
 * showing it.
 */
package com.cyviren.compass.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.valnetec.drive.R;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.torsavio.united.core.os.ContextUtils;
import com.cyviren.compass.ui.manager.CommonDialogManager;
import com.cyviren.compass.util.NightModeUtils;

/**
 * 通用Dialog
 */
public class CommonDialog extends CommonDialogManager {

    /**
     * 详细信息dialog
     */
    private Dialog createFooterDialog(Activity activity, String title, String subMessage, String okBtnMessage) {

        // The regular button row is hidden, and okBtnMessage is shown instead as a clickable text
        // footer.
        final Dialog mDlg = createBaseDialog(activity, title, okBtnMessage);
        mDlg.findViewById(R.id.dialog_footer).setVisibility(View.GONE);
        TextView footer = (TextView) mDlg.findViewById(R.id.tv_footer);
        footer.setVisibility(View.VISIBLE);
        footer.setText(okBtnMessage);
        // Tapping the footer reports a cancel click, not an ok click.
        footer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialogListener != null) {
                    dialogListener.onCancelBtnClick();
                }
                mDlg.dismiss();
            }
        });
        TextView textView = (TextView) mDlg.findViewById(R.id.text_content);
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        textView.setText(subMessage);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setTextColor(activity.getResources().getColor(R.color.color_333333));

        // The cast requires the content view's parent to be a LinearLayout; otherwise it throws
        // ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
        params.topMargin = ContextUtils.dpToPx(activity, 30);
        textView.setLayoutParams(params);

        // When the activity is finishing, the dialog is returned without being shown.
        if (!activity.isFinishing() && mDlg != null) {
            mDlg.show();
        }

        return mDlg;
    }

	public Dialog showFooterDialog(Activity activity, String title,
			String subMessage, String okBtnMessage) {
		return createFooterDialog(activity, subMessage, title, okBtnMessage);
	}

    /**
     * 显示一个dialog
     */
    private Dialog showMessageDialog(Activity activity, String title, String message, String okBtnMessage,
            String cancelBtnMessage, boolean showCancelBtn, DialogInterface.OnShowListener onShowListener) {

        final Dialog dialog = createBaseDialog(activity, title, okBtnMessage);

        Button cancelButton = dialog.findViewById(R.id.dialog_button_cancel);
        if (showCancelBtn) {
            // A null or empty cancel text falls back to the platform's cancel string.
            if(TextUtils.isEmpty(cancelBtnMessage)) {
            	cancelBtnMessage = activity.getString(android.R.string.cancel);
            }
            cancelButton.setText(cancelBtnMessage);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialogListener != null) {
                        dialogListener.onCancelBtnClick();
                    }
                    dialog.dismiss();
                }
            });
        } else {
            // Without a cancel button, the dialog keeps only the buttons that createBaseDialog set
            // up.
            cancelButton.setVisibility(View.GONE);
        }
        TextView textView = dialog.findViewById(R.id.text_content);
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        textView.setText(message);

        if (!activity.isFinishing()) {
            applyCancelButtonStyle(activity);
            // The listener is set before show() so that it fires for this showing.
            if (onShowListener != null) {
                dialog.setOnShowListener(onShowListener);
            }
            // Any exception from showing the dialog or from styling it for night mode is
            // swallowed, and the dialog is still returned. All four corner radii are 12dp.
            try {
                dialog.show();
                float r = DeviceInfoUtils.dpToPx(activity, 12f);
                NightModeUtils.applyNightModeDialogForeground(dialog, r, r, r, r);
            } catch (Exception e) {
                e.getMessage();
            }
        }

        return dialog;
    }

    /**
     * Gives the cancel button the confirm color only when it is the one visible button among
     * cancel, center and ok. Does nothing while the dialog field is null.
     */
    private void applyCancelButtonStyle(Activity activity) {
        if (null != dialog) {
            Button cancelButton = dialog.findViewById(R.id.dialog_button_cancel);
            Button centerButton = dialog.findViewById(R.id.dialog_button_center);
            Button oKButton = dialog.findViewById(R.id.dialog_button_ok);
            if (cancelButton.getVisibility() == View.VISIBLE && centerButton.getVisibility() == View.GONE && oKButton.getVisibility() == View.GONE) {
                cancelButton.setTextColor(ContextCompat.getColorStateList(activity, R.color.normal_dialog_confirm_button_selector));
            }
        }
    }

    @Override
    public Dialog showImageDialog(final Activity context, String title, String subMessage, String okBtnMessage,
                                     @DrawableRes int resId) {

        // A null activity returns null and builds nothing.
        if (context == null) {
            return null;
        }

        // Uses its own layout instead of createBaseDialog, and is never shown here, so the caller
        // must call show().
        Dialog mDlg = new Dialog(context, R.style.ModerDialogTheme);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_image_guide_layout, null);
        mDlg.setContentView(layout);
        ImageView image = mDlg.findViewById(R.id.dialog_content_image);
        image.setImageResource(resId);
        final Button oKButton = mDlg.findViewById(R.id.dialog_button_one);
        TextView tvTitle = mDlg.findViewById(R.id.content_info);
        TextView tvSubTitle = mDlg.findViewById(R.id.sub_content);
        // A final reference to the dialog for the click listeners to capture.
        final Dialog dialog = mDlg;
        View close = mDlg.findViewById(R.id.dialog_cancel);
        final View footerOne = mDlg.findViewById(R.id.dialog_footer_one_button);
        // An empty title or sub-message hides its view.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(subMessage)) {
            tvSubTitle.setVisibility(View.VISIBLE);
            tvSubTitle.setText(subMessage);
        } else {
            tvSubTitle.setVisibility(View.GONE);
        }

        // Without ok text, the one-button footer keeps its layout visibility and its button gets
        // no listener.
        if (!TextUtils.isEmpty(okBtnMessage)) {
            footerOne.setVisibility(View.VISIBLE);
            oKButton.setText(okBtnMessage);
            oKButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialogListener != null) {
                        dialogListener.onOkBtnClick();
                    }
                    dialog.dismiss();
                }
            });
        }

        // The close view is always shown and reports a cancel click.
        close.setVisibility(View.VISIBLE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogListener != null) {
                    dialogListener.onCancelBtnClick();
                }
                dialog.dismiss();
            }
        });
        // Touching outside the dialog does not dismiss it.
        mDlg.setCanceledOnTouchOutside(false);
        return mDlg;
    }


    @Override
    public Dialog showInfoDialogFromResIds(final Activity activity, int titleId, int subMessageId, int okBtnMessageId) {
       // Each id is resolved with activity.getString, which throws Resources.NotFoundException for
       // an unknown id.
       return showInfoDialog(activity, activity.getString(titleId), activity.getString(subMessageId), activity.getString(okBtnMessageId));
    }
    
    @Override
    public Dialog showInfoDialog(final Activity activity, String title, String subMessage, String okBtnMessage) {
		// An info dialog is a message dialog with no cancel button and no show listener.
		return showMessageDialog(activity, title, subMessage, okBtnMessage, null, false, null);
    }
    
    @Override
	public Dialog showConfirmDialogFromResIds(Activity activity, int titleId,
			int subMessageId, int okBtnMessageId, int cancelBtnMessageId) {
		// Confirm dialogs show the cancel button with the given text.
		return showMessageDialog(activity, activity.getString(titleId), activity.getString(subMessageId), activity.getString(okBtnMessageId), activity.getString(cancelBtnMessageId), true, null);
	}

	@Override
	public Dialog showConfirmDialogWithListener(Activity activity, int titleId,
			int subMessageId, int okBtnMessageId, int cancelBtnMessageId,
			DialogInterface.OnShowListener onShowListener) {
		// Same as showConfirmDialogFromResIds, but also passes onShowListener.
		return showMessageDialog(activity, activity.getString(titleId), activity.getString(subMessageId), activity.getString(okBtnMessageId), activity.getString(cancelBtnMessageId), true, onShowListener);
	}

    @Override
	public Dialog showConfirmDialog(final Activity activity, String title, String subMessage, String okBtnMessage,
			String cancelBtnMessage) {
		// Passes the strings through unchanged, so a null or empty cancel text falls back to the
		// platform's cancel string.
		return showMessageDialog(activity, title, subMessage, okBtnMessage, cancelBtnMessage, true,  null);
	}

}
