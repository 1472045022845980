package com.cyviren.compass.business.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;

/**
 * A dialog that asks for one line of text above the soft keyboard: a title, the input, a notice
 * line (red for errors) and a confirm button that turns into a progress spinner while the input is
 * being submitted.
 */
public class AboveInputDialog extends Dialog {
    private static final int ERROR_COLOR = Color.parseColor("#FFE05A4F");
    private static final int NOTICE_COLOR = Color.parseColor("#FF818999");

    private final Activity activity;
    private final TextView titleView;
    private final EditText editText;
    private final TextView noticeView;
    private final Button rightButton;
    private final ProgressBar loadingView;

    public AboveInputDialog(Context context, Activity activity) {
        super(context);
        this.activity = activity;
        int padding = dp(context, 16);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(Color.WHITE);

        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        root.addView(titleView);

        editText = new EditText(context);
        editText.setSingleLine(true);
        root.addView(editText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        noticeView = new TextView(context);
        noticeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        noticeView.setVisibility(View.GONE);
        root.addView(noticeView);

        LinearLayout footer = new LinearLayout(context);
        footer.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        loadingView = new ProgressBar(context);
        loadingView.setVisibility(View.GONE);
        footer.addView(loadingView, new LinearLayout.LayoutParams(dp(context, 32), dp(context, 32)));
        rightButton = new Button(context);
        footer.addView(rightButton);
        root.addView(footer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    public EditText getEditText() {
        return editText;
    }

    public void setDialogTitle(int resId) {
        titleView.setText(resId);
    }

    public void setRightBtnText(int resId) {
        rightButton.setText(resId);
    }

    public void setRightBtnOnClickListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

    /** Puts the text in the input with the cursor at its end. */
    public void setEditContent(String content) {
        editText.setText(content);
        editText.setSelection(editText.getText().length());
    }

    /** Limits the input to the given number of UTF-8 bytes; longer input is cut. */
    public void setEditMaxByteLength(final int maxBytes) {
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                int keep = maxBytes - byteLength(dest.subSequence(0, dstart)) - byteLength(dest.subSequence(dend, dest.length()));
                if (keep <= 0) {
                    return "";
                }
                int i = start;
                int used = 0;
                while (i < end) {
                    int codePoint = Character.codePointAt(source, i);
                    int size = byteLength(new String(Character.toChars(codePoint)));
                    if (used + size > keep) {
                        break;
                    }
                    used += size;
                    i += Character.charCount(codePoint);
                }
                return i == end ? null : source.subSequence(start, i);
            }
        }});
    }

    private static int byteLength(CharSequence text) {
        return text.toString().getBytes(StandardCharsets.UTF_8).length;
    }

    /** Shows a notice under the input, in red when it is an error. */
    public void setNoticeInfo(String info, boolean isError) {
        noticeView.setText(info);
        noticeView.setTextColor(isError ? ERROR_COLOR : NOTICE_COLOR);
        noticeView.setVisibility(View.VISIBLE);
    }

    public void setErrorInfo(int resId) {
        setNoticeInfo(getContext().getString(resId), true);
    }

    /** Hides the confirm button behind a spinner and locks the input while it is submitted. */
    public void switch2LoadingMode() {
        rightButton.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        editText.setEnabled(false);
    }

    public void switch2NormalMode() {
        loadingView.setVisibility(View.GONE);
        rightButton.setVisibility(View.VISIBLE);
        editText.setEnabled(true);
    }

    @Override
    public void show() {
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            return;
        }
        super.show();
    }
}
