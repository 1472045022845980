package com.cyviren.compass.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.torsavio.united.widget.LengthLimitedEditText;

/**
 * The dialog that asks for a name (a new folder, a rename): a title, a length-limited text field,
 * a cancel (left) and a confirm (right) button. While the request that the name starts runs,
 * {@link #switch2LoadingMode()} swaps the field and buttons for a spinner and holds the dialog
 * open; {@link #switch2NormalMode()} gives them back, e.g. after a failure.
 */
public class EditLoadingDialog extends Dialog {

    /** What the dialog is built for (a rename, or a new folder); both ask for one name. */
    public enum Type {
        NORMAL,
        CHECKBOX
    }

    private final TextView titleView;
    private final LengthLimitedEditText editText;
    private final ProgressBar progressBar;
    private final LinearLayout buttons;
    private final Button leftBtn;
    private final Button rightBtn;

    public EditLoadingDialog(@NonNull Context context, @NonNull Type type) {
        super(context);
        int padding = dp(context, 20);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(context, 8));
        content.setBackground(background);

        titleView = new TextView(context);
        titleView.setTextColor(0xFF333333);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        content.addView(titleView);
        editText = new LengthLimitedEditText(context);
        editText.setSingleLine(true);
        content.addView(editText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.GONE);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        progressParams.gravity = Gravity.CENTER_HORIZONTAL;
        content.addView(progressBar, progressParams);

        buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        leftBtn = new Button(context);
        leftBtn.setText(android.R.string.cancel);
        leftBtn.setTextColor(0xFF666666);
        leftBtn.setOnClickListener(v -> dismiss());
        buttons.addView(leftBtn);
        rightBtn = new Button(context);
        rightBtn.setText(android.R.string.ok);
        rightBtn.setTextColor(0xFF3366CC);
        buttons.addView(rightBtn);
        content.addView(buttons);
        setContentView(content);
    }

    /** A dialog of [type], not shown yet. */
    public static EditLoadingDialog build(@NonNull Context context, @NonNull Type type) {
        return new EditLoadingDialog(context, type);
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void setTitle(@StringRes int titleId) {
        titleView.setText(titleId);
    }

    @Override
    public void setTitle(@Nullable CharSequence title) {
        titleView.setText(title);
    }

    public LengthLimitedEditText getEditText() {
        return editText;
    }

    public Button getRightBtn() {
        return rightBtn;
    }

    public void setRightBtnText(@StringRes int textId) {
        rightBtn.setText(textId);
    }

    public void setRightBtnOnClickListener(@Nullable View.OnClickListener listener) {
        rightBtn.setOnClickListener(listener);
    }

    public void setLeftBtnOnClickListener(@Nullable View.OnClickListener listener) {
        leftBtn.setOnClickListener(listener);
    }

    /** The spinner in place of the field and buttons; back and outside taps don't close it. */
    public void switch2LoadingMode() {
        editText.setVisibility(View.GONE);
        buttons.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        setCancelable(false);
    }

    /** The field and buttons again, with the text typed so far. */
    public void switch2NormalMode() {
        progressBar.setVisibility(View.GONE);
        editText.setVisibility(View.VISIBLE);
        buttons.setVisibility(View.VISIBLE);
        setCancelable(true);
    }
}
