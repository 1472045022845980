package com.cyviren.compass.business.widget.fastscroller;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Scroll position queries on a RecyclerView, whatever its layout manager.
 */
public final class RecyclerViewUtils {
    private RecyclerViewUtils() {
    }

    /**
     * The adapter position of the first visible item, as the scroll offset of a list measured in
     * items; 0 without a layout manager or items.
     */
    public static int computeScrollOffset(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return 0;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int position = RecyclerView.NO_POSITION;
        if (layoutManager instanceof LinearLayoutManager) {
            position = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] first = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
            for (int p : first) {
                if (p != RecyclerView.NO_POSITION && (position == RecyclerView.NO_POSITION || p < position)) {
                    position = p;
                }
            }
        } else if (layoutManager != null && layoutManager.getChildCount() > 0) {
            position = layoutManager.getPosition(layoutManager.getChildAt(0));
        }
        return Math.max(position, 0);
    }

    /** Whether the list lays its items out from the end (bottom) to the start. */
    public static boolean isLayoutReversed(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return false;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).getReverseLayout();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) layoutManager).getReverseLayout();
        }
        return false;
    }
}
