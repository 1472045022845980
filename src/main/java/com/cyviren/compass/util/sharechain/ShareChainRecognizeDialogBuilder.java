/*
 * Builds the share-link recognition dialog from share_chain_recognize_dialog_layout: an icon that
 * can loop as an animation, a close button that can be hidden, one OK button and up to two text
 * lines. buildDialog shows the dialog itself when the activity is not finishing and applies the
 * night-mode foreground. The close and OK listeners live in fields read at click time, so they may
 * be set after the dialog is built, as ChainDialog does. createDialog is the short form with -1
 * for every text appearance and no title string.
 */
package com.cyviren.compass.util.sharechain;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;

import com.valnetec.drive.R;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.cyviren.compass.ui.manager.DialogCtrListener;
import com.cyviren.compass.util.NightModeUtils;

public class ShareChainRecognizeDialogBuilder {

    /**
     * Called on OK before the builder's own dismiss.
     */
    protected DialogCtrListener dialogCtrListener;
    /**
     * Set only when a dialog is built with animation; startAnimation does nothing while it is
     * null.
     */
    private AnimationDrawable animationDrawable;
    /**
     * Called first on a close tap, before the activity callback and the dismiss.
     */
    private DialogCloseBtnClickListener closeBtnListener;

    public Dialog createDialog(final Activity activity, @StringRes final int okBtnTextId,
                               @StringRes int titleId, boolean isShowCloseBtn, @DrawableRes int iconId,
                               boolean isWithAnim, CharSequence firstContent,
                               CharSequence secondContent, CharSequence thirdContent, boolean isHorizontalScreen) {
        // -1 marks "no text appearance" for each line, checked in buildDialog.
        return buildDialog(activity, okBtnTextId, titleId, isShowCloseBtn, iconId, isWithAnim, null, -1, firstContent, -1, secondContent, -1
                , thirdContent, -1, isHorizontalScreen);
    }

    public Dialog buildDialog(final Activity activity, @StringRes final int okBtnTextId,
                              @StringRes int titleId, boolean isShowCloseBtn,
                              @DrawableRes int iconId, boolean isWithAnim,
                              String titleStr, @StyleRes int titleTextAppearance,
                              CharSequence firstContent, @StyleRes int firstContentTextAppearance,
                              CharSequence secondContent, @StyleRes int secondContentTextAppearance,
                              CharSequence thirdContent, @StyleRes int thirdContentTextAppearance,
                              boolean isHorizontalScreen) {
        // A null activity gives a null dialog, so callers that use the result directly need a live
        // activity.
        if (activity == null) {
            return null;
        }
        final Dialog dialog = new Dialog(activity, R.style.ModerDialogTheme);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.share_chain_recognize_dialog_layout, null);
        dialog.setContentView(view);

        ImageView imageView = (ImageView) dialog.findViewById(R.id.dialog_content_image);
        imageView.setImageResource(iconId);
        // Requires iconId to be an animation drawable; any other drawable makes this cast throw
        // ClassCastException.
        if (isWithAnim) {
            animationDrawable = (AnimationDrawable) imageView.getDrawable();
            startAnimation();
        }
        LinearLayout dialogFooterSingle = (LinearLayout) dialog.findViewById(R.id.dialog_footer_single);
        TextView singleButton = (TextView) dialog.findViewById(R.id.dialog_button_single);
        LinearLayout dialogContentLayout = (LinearLayout) dialog.findViewById(R.id.dialog_text);

        TextView tvdialogContentFirstLine = (TextView) dialog.findViewById(R.id.dialog_content_first_line_text);
        TextView tvdialogContentSecondLine = (TextView) dialog.findViewById(R.id.dialog_content_second_line_text);

        ImageView closeBtn = (ImageView) dialog.findViewById(R.id.close_btn);
        RelativeLayout closeBtnLayout = (RelativeLayout) dialog.findViewById(R.id.close_btn_layout);
        // The whole close layout is the tap target. When hidden, the icon is INVISIBLE and keeps
        // its space, and no click listener is attached.
        if (isShowCloseBtn) {
            closeBtn.setVisibility(View.VISIBLE);
            closeBtnLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (closeBtnListener != null) {
                        closeBtnListener.onCloseClick();
                    }
                    // An activity implementing the close interface is also notified, always with
                    // true, after closeBtnListener has run.
                    if (activity instanceof ChainDialog.OnShareDialogShowThenCloseListener) {
                        ((ChainDialog.OnShareDialogShowThenCloseListener) activity).onDialogClose(true);
                    }
                    dialog.dismiss();
                }
            });
        } else {
            closeBtn.setVisibility(View.INVISIBLE);
        }

        // -1 hides the whole footer, leaving no OK button.
        if (-1 != okBtnTextId) {
            dialogFooterSingle.setVisibility(View.VISIBLE);
            singleButton.setVisibility(View.VISIBLE);
            singleButton.setText(okBtnTextId);
            singleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed even when no listener is set.
                    if (dialogCtrListener != null) {
                        dialogCtrListener.onOkBtnClick();
                    }
                    dialog.dismiss();
                }
            });
        } else {
            dialogFooterSingle.setVisibility(View.GONE);
        }

        // Landscape adds 22dp above and below the text block; the cast relies on its parent being
        // a LinearLayout.
        if (isHorizontalScreen) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dialogContentLayout.getLayoutParams();
            layoutParams.setMargins(0, DeviceInfoUtils.dip2px(activity, 22), 0, DeviceInfoUtils.dip2px(activity, 22));
            dialogContentLayout.setLayoutParams(layoutParams);
        }

        // Empty or null content hides the line with GONE so it takes no space; a visible first
        // line is drawn bold.
        if (!TextUtils.isEmpty(firstContent)) {
            tvdialogContentFirstLine.setVisibility(View.VISIBLE);
            if (-1 != firstContentTextAppearance) {
                tvdialogContentFirstLine.setTextAppearance(activity, firstContentTextAppearance);
            }
            tvdialogContentFirstLine.setText(firstContent);
            tvdialogContentFirstLine.getPaint().setFakeBoldText(true);
        } else {
            tvdialogContentFirstLine.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(secondContent)) {
            tvdialogContentSecondLine.setVisibility(View.VISIBLE);
            if (-1 != secondContentTextAppearance) {
                tvdialogContentSecondLine.setTextAppearance(activity, secondContentTextAppearance);
            }
            tvdialogContentSecondLine.setText(secondContent);
        } else {
            tvdialogContentSecondLine.setVisibility(View.GONE);
        }

        // Outside taps do not close the dialog, leaving the buttons and back key.
        dialog.setCanceledOnTouchOutside(false);

        // For a finishing activity the dialog is returned without being shown.
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
            // 12dp radius on all four corners of the night-mode overlay.
            float radii = DeviceInfoUtils.dip2px(activity, 12f);
            NightModeUtils.applyNightModeDialogForeground(dialog, radii, radii, radii, radii);
        }
        return dialog;
    }

    public void setCloseBtnClickListener(DialogCloseBtnClickListener closeBtnListener) {
        this.closeBtnListener = closeBtnListener;
    }

    public void setDialogCtrListener(DialogCtrListener dialogCtrListener) {
        this.dialogCtrListener = dialogCtrListener;
    }

    /**
     * Forces looping and skips start when the animation is already running.
     */
    public void startAnimation() {
        if (null != animationDrawable) {
            animationDrawable.setOneShot(false);
            if (!animationDrawable.isRunning()) {
                animationDrawable.start();
            }
        }
    }

    /**
     * ChainDialog implements this to log the close and notify its own listener.
     */
    public interface DialogCloseBtnClickListener {
        void onCloseClick();
    }
}
