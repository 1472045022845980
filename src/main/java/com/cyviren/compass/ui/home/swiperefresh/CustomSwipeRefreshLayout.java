package com.cyviren.compass.ui.home.swiperefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The pull-to-refresh layout of the home screens, with the touch slop that subclasses compare a
 * drag against.
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    protected final int mTouchSlop;

    public CustomSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }
}
