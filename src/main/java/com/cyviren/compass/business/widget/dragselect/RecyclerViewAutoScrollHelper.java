package com.cyviren.compass.business.widget.dragselect;

import androidx.core.widget.AutoScrollHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Scrolls a RecyclerView while a touch rests near its top or bottom edge, and tells the
 * {@link IAutoScrollListener} after each step so that it can update what lies under the finger.
 */
public class RecyclerViewAutoScrollHelper extends AutoScrollHelper {
    private final RecyclerView target;
    private IAutoScrollListener autoScrollListener;

    public RecyclerViewAutoScrollHelper(RecyclerView target) {
        super(target);
        this.target = target;
    }

    public void setAutoScrollListener(IAutoScrollListener listener) {
        autoScrollListener = listener;
    }

    @Override
    public void scrollTargetBy(int deltaX, int deltaY) {
        target.scrollBy(deltaX, deltaY);
        if (autoScrollListener != null) {
            autoScrollListener.onAutoScroll();
        }
    }

    @Override
    public boolean canTargetScrollHorizontally(int direction) {
        return target.canScrollHorizontally(direction);
    }

    @Override
    public boolean canTargetScrollVertically(int direction) {
        return target.canScrollVertically(direction);
    }
}
