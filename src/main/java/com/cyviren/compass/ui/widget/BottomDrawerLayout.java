package com.cyviren.compass.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A page layout whose last child is a drawer laid over the content from the bottom. The drawer
 * counts as opened while that child is shown; the image preview disables drag-to-dismiss then.
 */
public class BottomDrawerLayout extends FrameLayout {

    public BottomDrawerLayout(Context context) {
        super(context);
    }

    public BottomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isOpened() {
        if (getChildCount() < 2) {
            return false;
        }
        return getChildAt(getChildCount() - 1).getVisibility() == View.VISIBLE;
    }
}
