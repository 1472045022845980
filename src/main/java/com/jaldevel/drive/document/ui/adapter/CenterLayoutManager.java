/*
 * A LinearLayoutManager whose smooth scrolling is carried out by a CenterSmoothScroller. A new
 * scroller is built from the RecyclerView's context on each request and aimed at the requested
 * position. Both constructors pass their arguments straight to LinearLayoutManager.
 */
package com.jaldevel.drive.document.ui.adapter;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CenterLayoutManager extends LinearLayoutManager {
    /**
     * The parameter named vertical is passed as the orientation value.
     */
    public CenterLayoutManager(Context appContext, int vertical, boolean reverseLayout) {
        super(appContext, vertical, reverseLayout);
    }

    public CenterLayoutManager(Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        CenterSmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
