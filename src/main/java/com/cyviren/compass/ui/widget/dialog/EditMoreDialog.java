package com.cyviren.compass.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

/**
 * Bottom sheet of actions built from a MoreActionDialogBuilder: an optional title or message, one
 * row per item and a fixed cancel row. Each row dismisses the sheet before its listener runs; once
 * the sheet is no longer showing, a late tap does nothing.
 */
public class EditMoreDialog extends Dialog {

    public EditMoreDialog(final Activity activity, final MoreActionDialogBuilder builder) {
        super(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);

        if (!TextUtils.isEmpty(builder.getTitle())) {
            content.addView(row(activity, builder.getTitle(), null, Color.GRAY, 14));
        }
        if (builder.getMessageRes() != 0) {
            content.addView(row(activity, activity.getText(builder.getMessageRes()), null, Color.DKGRAY, 14));
        }
        List<MoreActionDialogBuilder.Item> items = builder.getItems();
        for (MoreActionDialogBuilder.Item item : items) {
            CharSequence text = item.title != null ? item.title
                    : item.titleRes != 0 ? activity.getText(item.titleRes) : "";
            Drawable icon = item.icon;
            if (icon == null && item.iconRes != 0) {
                try {
                    icon = activity.getDrawable(item.iconRes);
                } catch (Exception e) {
                    icon = null;
                }
            }
            TextView view = row(activity, text, icon, item.enabled ? Color.BLACK : Color.LTGRAY, 16);
            view.setEnabled(item.enabled);
            view.setSelected(item.selected);
            if (item.isButton) {
                view.setGravity(Gravity.CENTER);
            }
            if (item.enabled) {
                view.setOnClickListener(new CloseOnClickListener(item.clickListener));
            }
            content.addView(view);
        }
        TextView cancel = row(activity, activity.getText(android.R.string.cancel), null, Color.BLACK, 16);
        cancel.setGravity(Gravity.CENTER);
        cancel.setOnClickListener(new CloseOnClickListener(builder.getCancelListener()));
        content.addView(cancel);

        ScrollView scroll = new ScrollView(activity);
        scroll.addView(content);
        setContentView(scroll);
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(params);
        }
    }

    private static TextView row(Activity activity, CharSequence text, Drawable icon, int color, int sp) {
        TextView view = new TextView(activity);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                activity.getResources().getDisplayMetrics());
        view.setPadding(pad, pad, pad, pad);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (icon != null) {
            icon.setBounds(0, 0, pad * 3 / 2, pad * 3 / 2);
            view.setCompoundDrawables(icon, null, null, null);
            view.setCompoundDrawablePadding(pad);
        }
        return view;
    }

    /** Closes the sheet. */
    public void close() {
        close(null, null);
    }

    /** Dismisses first, then runs the listener; does nothing when the sheet is no longer showing. */
    public void close(View.OnClickListener wrappedListener, View view) {
        if (isShowing()) {
            dismiss();
            if (wrappedListener != null) {
                wrappedListener.onClick(view);
            }
        }
    }

    private class CloseOnClickListener implements View.OnClickListener {
        private final View.OnClickListener wrappedListener;

        CloseOnClickListener(View.OnClickListener wrappedListener) {
            this.wrappedListener = wrappedListener;
        }

        @Override
        public void onClick(View view) {
            close(wrappedListener, view);
        }
    }
}
