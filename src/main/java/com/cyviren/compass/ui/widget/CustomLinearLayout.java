package com.cyviren.compass.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row that, each time its content grows wider, asks its listener to bring its right end (the
 * newest item) into view; the listener gets the left margin of the first item.
 */
public class CustomLinearLayout extends LinearLayout {

    public interface Fling2RightListenner {
        void onFling2Right(int mStartViewLeftMargin);
    }

    private Fling2RightListenner listener;

    public CustomLinearLayout(Context context) {
        super(context);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFling2RightListenner(Fling2RightListenner listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null && w > oldw) {
            final int startMargin = getStartViewLeftMargin();
            // Scrolling from inside a layout pass is ignored; post it after this pass.
            post(() -> {
                if (listener != null) {
                    listener.onFling2Right(startMargin);
                }
            });
        }
    }

    private int getStartViewLeftMargin() {
        if (getChildCount() == 0) {
            return 0;
        }
        View first = getChildAt(0);
        return first.getLayoutParams() instanceof MarginLayoutParams
                ? ((MarginLayoutParams) first.getLayoutParams()).leftMargin : 0;
    }
}
