package com.cyviren.compass.business.widget.fastscroller.decoration;

import android.graphics.drawable.Drawable;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A fast scroll thumb drawn over a RecyclerView by a {@link FastScrollerDecoration}: attaching it
 * installs the decoration with its scroll and touch listeners, and the {@link SectionHelper} tells
 * where the list is and what section label to show.
 */
public class FastScroller {
    private final Drawable thumb;
    private final SectionHelper sectionHelper;
    private Drawable trackDrawable;
    private RecyclerView recyclerView;
    private FastScrollerDecoration decoration;
    private FastScrollerScrollListener scrollListener;
    private FastScrollerTouchListener touchListener;

    /**
     * Reports the scroll position and labels of a list to the scroller, and scrolls it when the
     * thumb is dragged. The state is the scroller's (0 hidden, 3 dragged).
     */
    public abstract static class SectionHelper {
        private RecyclerView recyclerView;
        private int state;

        protected void onAttach(RecyclerView rv) {
            recyclerView = rv;
        }

        protected void onDetach(RecyclerView rv) {
            recyclerView = null;
        }

        public RecyclerView getRecyclerView() {
            return recyclerView;
        }

        public RecyclerView.Adapter<?> getAdapter() {
            return recyclerView == null ? null : recyclerView.getAdapter();
        }

        public int getItemCount() {
            RecyclerView.Adapter<?> adapter = getAdapter();
            return adapter == null ? 0 : adapter.getItemCount();
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        /** How far the list is scrolled, in the unit of {@link #getScrollRange()}. */
        public abstract int getScrollOffset();

        public abstract int getScrollRange();

        /** The label of the section at the given fraction (0..1) of the list. */
        public abstract String getSectionText(float fraction);

        public abstract boolean isReversed();

        /** Scrolls the list to the given fraction (0..1). */
        public abstract int scrollToFraction(float fraction);
    }

    public FastScroller(Drawable thumb, SectionHelper sectionHelper) {
        this.thumb = thumb;
        this.sectionHelper = sectionHelper;
    }

    public SectionHelper getSectionHelper() {
        return sectionHelper;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /** The drawable behind the thumb and its bubble. */
    public void setTrackDrawable(Drawable drawable) {
        trackDrawable = drawable;
        if (decoration != null) {
            decoration.setBackgroundDrawable(drawable);
        }
    }

    /** Shows the scroller over the list; a scroller attached elsewhere leaves that list first. */
    public void attachTo(RecyclerView rv) {
        if (recyclerView == rv) {
            return;
        }
        release();
        recyclerView = rv;
        sectionHelper.onAttach(rv);
        decoration = new FastScrollerDecoration(this, thumb);
        decoration.setBackgroundDrawable(trackDrawable);
        scrollListener = new FastScrollerScrollListener(decoration);
        touchListener = new FastScrollerTouchListener(decoration);
        rv.addItemDecoration(decoration);
        rv.addOnScrollListener(scrollListener);
        rv.addOnItemTouchListener(touchListener);
    }

    /** Removes the scroller from its list. */
    public void release() {
        if (recyclerView == null) {
            return;
        }
        decoration.destroyCallbacks();
        recyclerView.removeItemDecoration(decoration);
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.removeOnItemTouchListener(touchListener);
        sectionHelper.onDetach(recyclerView);
        recyclerView = null;
        decoration = null;
    }

    /** Called as the thumb moves; the fraction is 0 at the top and 1 at the bottom. */
    protected void onScrollFractionChanged(float fraction) {
    }

    /** Called when the scroller's state changes. */
    protected void onStateChanged(int state) {
    }
}
