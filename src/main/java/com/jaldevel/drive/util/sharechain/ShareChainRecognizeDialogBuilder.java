/*
 * Inflates and shows the share-link recognition dialog: an image that can be animated, an optional
 * close button, an optional OK button, a title, a message and optional margins. Int arguments use
 * -1 to mean "none". Clicks are forwarded to the OK and close listener fields, which are read at
 * click time, so they may be set after createDialog returns. The dialog is shown at once unless
 * the activity is finishing; after show(), its corners are rounded.
 */
package com.jaldevel.drive.util.sharechain;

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

import com.jaldevel.drive.R;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.jaldevel.drive.ui.manager.DialogCtrListener;
import com.jaldevel.drive.util.DialogCornerHelper;

public class ShareChainRecognizeDialogBuilder {
    protected DialogCtrListener okListener;
    private DialogCloseBtnClickListener closeListener;
    /**
     * Set only when isRate is true, and kept on this builder for startIconAnimation.
     */
    private AnimationDrawable animation;

    public void setOkListener(DialogCtrListener okListener) {
        this.okListener = okListener;
    }

    public void setCloseListener(DialogCloseBtnClickListener closeListener) {
        this.closeListener = closeListener;
    }

    public Dialog createSimpleDialog(final Activity activity,
                                     int okBtnText,
                                     int cancelBtnText,
                                     boolean needCloseBtn,
                                     int imgResId,
                                     boolean isRate,
                                     CharSequence title,
                                     CharSequence message,
                                     CharSequence lastParagraph,
                                     boolean needSetMargin) {
        // Passes -1 for every text style and no addition tip, so the layout's default text
        // appearance is used.
        return createDialog(activity, okBtnText, cancelBtnText, needCloseBtn, imgResId, isRate, null,
                -1, title, -1, message, -1, lastParagraph, -1, needSetMargin);
    }

    public Dialog createDialog(final Activity activity,
                               int okBtnText,
                               int cancelBtnText,
                               boolean needCloseBtn,
                               int imgResId,
                               boolean isRate,
                               String additionTipText,
                               int additionTipTextColor,
                               CharSequence title,
                               int titleTextStyle,
                               CharSequence message,
                               int messageTextStyle,
                               CharSequence lastParagraph,
                               int lastParagraphTextStyle,
                               boolean needSetMargin) {
        if (activity == null) {
            return null;
        }

        // With a null activity the method has already returned null, so callers must handle a null
        // dialog.
        final Dialog dialog = new Dialog(activity, R.style.Theme_Dialog_Translucent_NoTitleBar);
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialog.setContentView(inflater.inflate(R.layout.dialog_share_recognize, null));

        ImageView turnPic = (ImageView) dialog.findViewById(R.id.turnPic);
        turnPic.setImageResource(imgResId);
        // isRate requires the image to be an AnimationDrawable, because the drawable is cast to
        // one.
        if (isRate) {
            animation = (AnimationDrawable) turnPic.getDrawable();
            startIconAnimation();
        }
        LinearLayout buttonLayout = (LinearLayout) dialog.findViewById(R.id.dialog_button_layout);
        TextView btnOk = (TextView) dialog.findViewById(R.id.dialog_button_ok);
        LinearLayout contentLayout = (LinearLayout) dialog.findViewById(R.id.dialog_content_layout);
        TextView titleTv = (TextView) dialog.findViewById(R.id.dialog_title);
        TextView messageTv = (TextView) dialog.findViewById(R.id.dialog_message);
        ImageView closeImg = (ImageView) dialog.findViewById(R.id.share_recognize_dialog_close_iv);
        RelativeLayout closeLayout = (RelativeLayout) dialog.findViewById(R.id.share_recognize_dialog_close_rl);

        // Clicks are taken by the surrounding layout, not by the image. When there is no close
        // button, the image is only made INVISIBLE, so it keeps its space.
        if (needCloseBtn) {
            closeImg.setVisibility(View.VISIBLE);
            closeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (closeListener != null) {
                        closeListener.onCloseBtnClick();
                    }
                    // An activity that implements ChainDialog's close interface is told true here,
                    // separately from whatever the close listener reports.
                    Activity temp = activity;
                    if (temp instanceof ChainDialog.OnShareDialogShowThenCloseListener) {
                        ((ChainDialog.OnShareDialogShowThenCloseListener) temp).onDialogClose(true);
                    }
                    dialog.dismiss();
                }
            });
        } else {
            closeImg.setVisibility(View.INVISIBLE);
        }

        // -1 hides the whole button row, not just the OK button.
        if (-1 != okBtnText) {
            buttonLayout.setVisibility(View.VISIBLE);
            btnOk.setVisibility(View.VISIBLE);
            btnOk.setText(okBtnText);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (okListener != null) {
                        okListener.onOkBtnClick();
                    }
                    dialog.dismiss();
                }
            });
        } else {
            buttonLayout.setVisibility(View.GONE);
        }

        // Top and bottom margins of 22dp each are converted to pixels for this device.
        if (needSetMargin) {
            LinearLayout.LayoutParams contentLayoutLp = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
            contentLayoutLp.setMargins(0, DeviceInfoUtils.dip2px(activity, 22.0F), 0, DeviceInfoUtils.dip2px(activity, 22.0F));
            contentLayout.setLayoutParams(contentLayoutLp);
        }

        // A null or empty title hides the view. When shown, the title is always fake-bold,
        // whatever style is applied.
        if (!TextUtils.isEmpty(title)) {
            titleTv.setVisibility(View.VISIBLE);
            if (-1 != titleTextStyle) {
                titleTv.setTextAppearance(activity, titleTextStyle);
            }
            titleTv.setText(title);
            titleTv.getPaint().setFakeBoldText(true);
        } else {
            titleTv.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(message)) {
            messageTv.setVisibility(View.VISIBLE);
            if (-1 != messageTextStyle) {
                messageTv.setTextAppearance(activity, messageTextStyle);
            }
            messageTv.setText(message);
        } else {
            messageTv.setVisibility(View.GONE);
        }

        // Outside touches cannot cancel the dialog, so only the bound buttons and the back key
        // close it.
        dialog.setCanceledOnTouchOutside(false);
        // A finishing activity gets the built but unshown dialog back, so show() is never
        // attempted on it.
        if (activity == null || activity.isFinishing()) {
            return dialog;
        }

        dialog.show();
        float radius = DeviceInfoUtils.dip2px(activity, 12.0F);
        DialogCornerHelper.setCornerRadius(dialog, radius, radius, radius, radius);
        return dialog;
    }

    /**
     * The animation is set to loop. start() is skipped while it is already running, so repeated
     * calls do not restart it.
     */
    public void startIconAnimation() {
        if (animation != null) {
            animation.setOneShot(false);
            if (!animation.isRunning()) {
                animation.start();
            }
        }
    }

    public interface DialogCloseBtnClickListener {
        void onCloseBtnClick();
    }
}
