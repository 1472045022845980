package com.cyviren.compass.office.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip of sheet tabs under an Excel document: one tab per sheet name, the active one
 * highlighted; a click activates the tab and reports it.
 */
public class ExcelTab extends LinearLayout {

    private static final int COLOR_ACTIVE_TEXT = Color.parseColor("#06A7FF");
    private static final int COLOR_TEXT = Color.parseColor("#333333");
    private static final int COLOR_ACTIVE_BG = Color.WHITE;
    private static final int COLOR_BG = Color.parseColor("#F2F2F2");

    private final List<TextView> mTabs = new ArrayList<>();
    private int mActiveIndex = -1;

    public ExcelTab(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(COLOR_BG);
    }

    public void setTabs(List<String> titles, final ITabClickListener listener) {
        removeAllViews();
        mTabs.clear();
        mActiveIndex = -1;
        int padding = DeviceInfoUtils.dip2px(getContext(), 16f);
        int height = DeviceInfoUtils.dip2px(getContext(), 40f);
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            final String title = titles.get(i);
            TextView tab = new TextView(getContext());
            tab.setText(title);
            tab.setSingleLine();
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(v -> {
                activateTab(index, true);
                if (listener != null) {
                    listener.onTabClick(String.valueOf(index), title, index);
                }
            });
            addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, height));
            mTabs.add(tab);
        }
        activateTab(0, false);
    }

    /** Highlights the tab at index; with show the strip scrolls it into view. */
    public void activateTab(int index, boolean show) {
        if (index < 0 || index >= mTabs.size()) {
            return;
        }
        mActiveIndex = index;
        for (int i = 0; i < mTabs.size(); i++) {
            TextView tab = mTabs.get(i);
            boolean active = i == index;
            tab.setTextColor(active ? COLOR_ACTIVE_TEXT : COLOR_TEXT);
            tab.setBackgroundColor(active ? COLOR_ACTIVE_BG : COLOR_BG);
            tab.setTypeface(null, active ? Typeface.BOLD : Typeface.NORMAL);
        }
        if (show) {
            final TextView tab = mTabs.get(index);
            tab.post(() -> tab.requestRectangleOnScreen(
                    new android.graphics.Rect(0, 0, tab.getWidth(), tab.getHeight())));
        }
    }

    /** After a rotation the strip lays out again and keeps the active tab in view. */
    public void configChanged(Configuration newConfig) {
        requestLayout();
        activateTab(mActiveIndex, true);
    }
}
