/*
 * Resizes an activity's content view so that it ends above the soft keyboard. attachTo builds an
 * instance that takes the first child of the window's content frame, registers a global-layout
 * listener on it and keeps its layout params. On each layout pass the visible window bottom is
 * compared with the last one seen, and only when it has moved is a new height set and a layout
 * requested.
 */
package com.cyviren.compass.login.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SoftKeyboardResizer {
    private View contentView;
    /**
     * Starts at 0, so the first layout pass with a nonzero visible bottom always applies a height.
     */
    private int lastVisibleBottom;
    private FrameLayout.LayoutParams contentLayoutParams;


    private SoftKeyboardResizer(Activity activity) {
        contentView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        contentView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        adjustContentHeight();
                    }
                });
        // The cast holds because the view's parent is the content FrameLayout; the same params
        // object is changed later and then re-laid out.
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    public static void attachTo(Activity activity) {
        // The instance is not stored here; it stays reachable through the anonymous listener,
        // which keeps a reference to it.
        new SoftKeyboardResizer(activity);
    }

    private int getVisibleBottom() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom;
    }

    private void adjustContentHeight() {
        int currentVisibleBottom = getVisibleBottom();
        if (currentVisibleBottom != lastVisibleBottom) {
            int rootViewHeight = contentView.getRootView().getHeight();
            int keyboardHeight = rootViewHeight - currentVisibleBottom;
            // Treat a hidden area larger than a quarter of the screen as the soft keyboard
            if (keyboardHeight > rootViewHeight / 4) {
                contentLayoutParams.height = rootViewHeight - keyboardHeight;
            } else {
                contentLayoutParams.height = rootViewHeight;
            }

            contentView.requestLayout();
            // Stored only after a change so that repeated layout passes with the same bottom do
            // nothing.
            lastVisibleBottom = currentVisibleBottom;
        }
    }
}
