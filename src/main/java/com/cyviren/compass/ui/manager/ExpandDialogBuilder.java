/*
 * Builds a modal dialog from one layout with a top image, an optional title line, optional sub
 * content, a confirm button, a text-style link button and an optional close icon. The setters
 * store resource ids on the builder, with -1 meaning not set. build(Activity) reads them once to
 * fill each view or hide it. Every button click is passed to the NewExpandDialogCtrListener before
 * the dialog closes. The image can also come from a file path, scaled to a fixed width taken from
 * dimension resources, with the image resource as fallback.
 */
package com.cyviren.compass.ui.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.valnetec.drive.R;

public class ExpandDialogBuilder {
    private String imagePath;
    private NewExpandDialogCtrListener listener;

    /**
     * Resource id fields start at -1, which build treats as not set: the matching view is hidden
     * or left as the layout defines it.
     */
    @DrawableRes
    private int imageRes = -1;
    @StringRes
    private int subContentRes = -1;

    @StringRes
    private int contentInfoRes = -1;

    @StringRes
    private int confirmTextRes = -1;

    @DrawableRes
    private int confirmBackgroundRes = -1;

    /**
     * A color resource id, not an ARGB value: applyConfirmStyle resolves it with
     * ContextCompat.getColor, and -1 keeps the layout's color.
     */
    private int confirmTextColor = -1;

    private String chainText;
    @StringRes
    private int chainTextRes = -1;

    private String confirmText;
    private String titleText;
    private String subContent;
    private String contentInfo;

    /**
     * Also a color resource id resolved through ContextCompat.getColor; -1 keeps the layout's
     * color on the link button.
     */
    private int chainTextColor = -1;

    @DrawableRes
    private int cancelIconRes = -1;

    private int subContentColor = -1;
    private boolean subContentBold = false;
    /**
     * Zero keeps the layout's text size; any other value goes to the one-argument setTextSize,
     * which reads it as sp.
     */
    private int subContentSize = 0;

    @DrawableRes
    private int contentInfoColor = -1;
    /**
     * Zero keeps the layout's size; other values are applied in dip, unlike subContentSize.
     */
    private int contentInfoSize = 0;

    /**
     * Decides whether the confirm and link buttons close the dialog after calling the listener;
     * the close icon closes it in every case.
     */
    private boolean dismissOnOk = true;
    /**
     * Passed to Dialog.setCancelable, so false ignores the back key; outside touches never cancel
     * whatever this holds.
     */
    private boolean cancelable = true;

    //图片解析失败的情况下，使用兜底的资源id
    public ExpandDialogBuilder setImage(int imageRes) {
        this.imageRes = imageRes;
        return this;
    }

    public ExpandDialogBuilder setContentInfo(int contentInfoRes) {
        this.contentInfoRes = contentInfoRes;
        return this;
    }

    public ExpandDialogBuilder setCancelIcon(@DrawableRes int iconRes) {
        this.cancelIconRes = iconRes;
        return this;
    }

    public ExpandDialogBuilder setConfirmText(@StringRes int textRes) {
        this.confirmTextRes = textRes;
        return this;
    }

    public ExpandDialogBuilder setConfirmTextColor(int color) {
        this.confirmTextColor = color;
        return this;
    }

    public ExpandDialogBuilder setConfirmBackground(@DrawableRes int backgroundRes) {
        this.confirmBackgroundRes = backgroundRes;
        return this;
    }

    public ExpandDialogBuilder setChainText(@StringRes int textRes) {
        this.chainTextRes = textRes;
        return this;
    }

    public ExpandDialogBuilder setChainTextColor(int color) {
        this.chainTextColor = color;
        return this;
    }

    public ExpandDialogBuilder setContentSize(int contentSize) {
        this.contentInfoSize = contentSize;
        return this;
    }

    public ExpandDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public ExpandDialogBuilder setListener(NewExpandDialogCtrListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Returns null when the activity is null or finishing, so callers must check before calling
     * show(). Otherwise each call returns a new Dialog that has not been shown yet.
     */
    public Dialog build(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }

        final Dialog dialog = new Dialog(activity, R.style.ModerDialogTheme);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_normal_image_alert_layout, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.dialog_content_image);

        // The resource image goes in first so the view still has content when loadImage returns
        // early for an empty path.
        imageView.setImageResource(imageRes);
        loadImage(activity, imageView);

        TextView content = (TextView) view.findViewById(R.id.sub_content);
        TextView contentInfo = (TextView) view.findViewById(R.id.content_info);
        Button confirmBtn = (Button) view.findViewById(R.id.button_confirm);
        TextView chainBtn = (TextView) view.findViewById(R.id.text_chain);
        ImageView cancel = (ImageView) view.findViewById(R.id.dialog_cancel);


        // A title string wins over the content info resource. The color and size settings are
        // applied only in the plain string branch below, never to the resource or title text.
        if (contentInfoRes != -1 || !TextUtils.isEmpty(titleText)) {
            contentInfo.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(titleText)) {
                contentInfo.setText(contentInfoRes);
            } else {
                contentInfo.setText(titleText);
            }
        } else {
            if (TextUtils.isEmpty(this.contentInfo)) {
                contentInfo.setVisibility(View.GONE);
            } else {
                contentInfo.setVisibility(View.VISIBLE);
                contentInfo.setText(this.contentInfo);
                if (contentInfoColor != -1) {
                    contentInfo.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), contentInfoColor));
                }
                if (contentInfoSize != 0) {
                    contentInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, contentInfoSize);
                }
            }
        }

        // Resource text takes precedence over the subContent string; when both are unset the view
        // is removed with GONE.
        if (subContentRes != -1) {
            content.setVisibility(View.VISIBLE);
            content.setText(subContentRes);
            content.setTextColor(subContentColor);
            content.getPaint().setFakeBoldText(subContentBold);
        } else {
            if (TextUtils.isEmpty(subContent)) {
                content.setVisibility(View.GONE);
            } else {
                content.setVisibility(View.VISIBLE);
                content.setText(subContent);
                if (subContentColor != -1) {
                    content.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), subContentColor));
                }
                content.getPaint().setFakeBoldText(subContentBold);
                if (subContentSize != 0) {
                    content.setTextSize(subContentSize);
                }
            }
        }

        // The button is hidden only when both the resource and the string are unset, and
        // applyConfirmStyle makes it visible otherwise. The click listener below is attached in
        // either case.
        if (confirmTextRes != -1) {
            confirmBtn.setText(confirmTextRes);
            applyConfirmStyle(activity, confirmBtn);
        } else {
            if (TextUtils.isEmpty(this.confirmText)) {
                confirmBtn.setVisibility(View.GONE);
            } else {
                confirmBtn.setText(confirmText);
                applyConfirmStyle(activity, confirmBtn);
            }
        }
        // The listener runs before dismissal, so its callback is made while the dialog is still
        // open.
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOkBtnClick();
                }
                if (dismissOnOk) {
                    dialog.dismiss();
                }
            }
        });

        // Same precedence as the confirm button: resource id first, then the chainText string,
        // else hidden.
        if (chainTextRes != -1) {
            chainBtn.setVisibility(View.VISIBLE);
            chainBtn.setText(chainTextRes);
            if (chainTextColor != -1) {
                chainBtn.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), chainTextColor));
            }
        } else {
            if (TextUtils.isEmpty(this.chainText)) {
                chainBtn.setVisibility(View.GONE);
            } else {
                chainBtn.setVisibility(View.VISIBLE);
                chainBtn.setText(chainText);
                if (chainTextColor != -1) {
                    chainBtn.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), chainTextColor));
                }
            }
        }
        // The link button reports through onNewExpandBtnClick and follows dismissOnOk just like
        // the confirm button.
        chainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNewExpandBtnClick();
                }
                if (dismissOnOk) {
                    dialog.dismiss();
                }
            }
        });

        // The close icon appears only when an icon resource was set.
        if (cancelIconRes != -1) {
            cancel.setVisibility(View.VISIBLE);
            cancel.setImageResource(cancelIconRes);
        } else {
            cancel.setVisibility(View.GONE);
        }

        // Unlike the other two buttons, this one dismisses after notifying the listener regardless
        // of dismissOnOk.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelBtnClick();
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.CENTER);
        }
        // Outside touches never close the dialog; only the back key follows cancelable.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(cancelable);

        return dialog;
    }

    /**
     * Shared by both confirm branches. It forces the button visible and applies background and
     * text color only when their ids are set.
     */
    private void applyConfirmStyle(Activity activity, Button confirmBtn) {
        confirmBtn.setVisibility(View.VISIBLE);
        if (confirmBackgroundRes != -1) {
            confirmBtn.setBackgroundResource(confirmBackgroundRes);
        }
        if (confirmTextColor != -1) {
            confirmBtn.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), confirmTextColor));
        }
    }

    /**
     * Returns early for an empty path, which keeps the resource set in build. A decoded file is
     * scaled to the width from R.dimen.dialog_vip_guide_with. If decoding or scaling yields null,
     * imageRes is set again.
     */
    private void loadImage(Activity activity, ImageView imageView) {
        if (TextUtils.isEmpty(imagePath)) {

            return;
        }

        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        Bitmap bitmapExpanded = null;
        if (bitmap != null) {
            // getDimension returns the dimension already converted to pixels for this device.
            float width = activity.getResources().getDimension(R.dimen.dialog_vip_guide_with);
            bitmapExpanded = scaleBitmap(activity.getApplicationContext(), bitmap, width);

            if (bitmapExpanded != null) {
                imageView.setImageBitmap(bitmapExpanded);
            }
        }

        if (bitmap == null || bitmapExpanded == null) {
            imageView.setImageResource(imageRes);
        }
    }

    /**
     * Scales both axes by dstWidth / bitmap width, which keeps the aspect ratio. For example, a
     * 600x300 bitmap with dstWidth 900 gives a factor of 1.5 and a 900x450 result.
     */
    private Bitmap scaleBitmap(@NonNull Context context, @NonNull Bitmap bitmap, float dstWidth) {
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();

        Matrix matrix = new Matrix();
        float scaleWidth = dstWidth / bitmapWidth;

        matrix.postScale(scaleWidth, scaleWidth);

        // createBitmap applies the matrix to the whole source area with filtering on, smoothing
        // the resized pixels.
        Bitmap result = Bitmap.createBitmap(
                bitmap,
                0, 0,
                (int) bitmapWidth, (int) bitmapHeight,
                matrix,
                true);
        // Marking the result with the display density makes the view draw it at its pixel size
        // instead of rescaling it from another bitmap density.
        result.setDensity(context.getResources().getDisplayMetrics().densityDpi);

        return result;
    }
}
