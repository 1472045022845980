package com.cyviren.compass.ui.widget.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Makes the rows of EditMoreDialog: the title, one row per item and the dividers between them.
 * A disabled item is greyed out and takes no taps; a button item is centred.
 */
public class EditMoreViewFactory {

    public View createTitle(Activity activity, CharSequence title) {
        return row(activity, title, null, Color.GRAY, 14);
    }

    public View createTitleDivider(Activity activity) {
        return divider(activity);
    }

    public View createItemView(Activity activity, EditMoreItem item, View.OnClickListener listener) {
        CharSequence text = item.title != null ? item.title
                : item.titleRes != 0 ? activity.getText(item.titleRes) : "";
        Drawable icon = item.icon;
        if (icon == null && item.iconRes != 0) {
            icon = activity.getDrawable(item.iconRes);
        }
        TextView view = row(activity, text, icon, item.enabled ? Color.BLACK : Color.LTGRAY, 16);
        view.setEnabled(item.enabled);
        view.setSelected(item.selected);
        if (item.isButton) {
            view.setGravity(Gravity.CENTER);
        }
        view.setOnClickListener(listener);
        return view;
    }

    public View createItemDivider(Activity activity) {
        return divider(activity);
    }

    private static View divider(Activity activity) {
        View view = new View(activity);
        view.setBackgroundColor(Color.LTGRAY);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return view;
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
}
