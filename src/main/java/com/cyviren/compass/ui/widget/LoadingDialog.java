package com.cyviren.compass.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

/**
 * The app's modal "please wait" dialog: a spinner and a message. Back does not close it; a
 * {@link DialogOnBackKeyDownListener}, when given, hears the back key instead.
 */
public class LoadingDialog extends Dialog {

    /** Hears the back key pressed while the loading dialog shows. */
    public interface DialogOnBackKeyDownListener {
        void onBackKeyDownListener();
    }

    private final TextView messageView;
    @Nullable
    private DialogOnBackKeyDownListener backKeyListener;

    public LoadingDialog(@NonNull Context context, @Nullable String message) {
        super(context);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        int padding = dp(context, 20);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(context, 8));
        content.setBackground(background);
        content.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setTextColor(0xFF333333);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setPadding(padding, 0, 0, 0);
        content.addView(messageView);
        setContentView(content);
        setMessage(message);
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    public void setMessage(@Nullable String message) {
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    public void setOnBackKeyDownListener(@Nullable DialogOnBackKeyDownListener listener) {
        backKeyListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backKeyListener != null) {
                backKeyListener.onBackKeyDownListener();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** A loading dialog with [message], not shown yet. */
    public static Dialog build(Context context, @Nullable String message) {
        return new LoadingDialog(context, message);
    }

    public static Dialog show(Context context) {
        return show(context, (String) null, null);
    }

    public static Dialog show(Context context, @Nullable String message) {
        return show(context, message, null);
    }

    public static Dialog show(Context context, @StringRes int messageRes) {
        return show(context, context.getString(messageRes), null);
    }

    public static Dialog show(Context context, @Nullable DialogOnBackKeyDownListener listener) {
        return show(context, (String) null, listener);
    }

    /** Shows a loading dialog with [message]; [listener] hears the back key. */
    public static Dialog show(Context context, @Nullable String message,
                              @Nullable DialogOnBackKeyDownListener listener) {
        LoadingDialog dialog = new LoadingDialog(context, message);
        dialog.setOnBackKeyDownListener(listener);
        dialog.show();
        return dialog;
    }
}
