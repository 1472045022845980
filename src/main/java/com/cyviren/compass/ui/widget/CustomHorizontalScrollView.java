package com.cyviren.compass.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/** A horizontal scroll view that tells its listener when its left edge scrolls out of sight or back. */
public class CustomHorizontalScrollView extends HorizontalScrollView {

    public interface OverScrolledListenner {
        void onLeftEdgeHide(boolean isHide);
    }

    private OverScrolledListenner listener;
    private boolean leftEdgeHidden;

    public CustomHorizontalScrollView(Context context) {
        super(context);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnOverScrolledListenner(OverScrolledListenner listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        boolean hidden = l > 0;
        if (hidden != leftEdgeHidden) {
            leftEdgeHidden = hidden;
            if (listener != null) {
                listener.onLeftEdgeHide(hidden);
            }
        }
    }
}
