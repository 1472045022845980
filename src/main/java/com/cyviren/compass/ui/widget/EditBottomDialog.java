package com.cyviren.compass.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A dialog at the bottom of the screen that asks for one line of text (e.g. an archive's password):
 * a message, a text field, a cancel (left) and a confirm (right) button.
 */
public class EditBottomDialog extends Dialog {

    private final TextView contentView;
    private final EditText editText;
    private final Button leftBtn;
    private final Button rightBtn;

    public EditBottomDialog(@NonNull Context context) {
        super(context);
        int padding = dp(context, 20);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        float radius = dp(context, 12);
        background.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        content.setBackground(background);

        contentView = new TextView(context);
        contentView.setTextColor(0xFF333333);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        content.addView(contentView);
        editText = new EditText(context);
        editText.setSingleLine(true);
        content.addView(editText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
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

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    /** The message above the field. */
    public void setContent(@Nullable CharSequence content) {
        contentView.setText(content);
    }

    /** Colours the message, e.g. red after a wrong entry. */
    public void setContentColor(@ColorInt int color) {
        contentView.setTextColor(color);
    }

    /** The text typed so far, as typed. */
    public String getInputContent() {
        return editText.getText().toString();
    }

    public void setRightBtnOnClickListener(@Nullable View.OnClickListener listener) {
        rightBtn.setOnClickListener(listener);
    }

    public void setLeftBtnOnClickListener(@Nullable View.OnClickListener listener) {
        leftBtn.setOnClickListener(listener);
    }
}
