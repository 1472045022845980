package com.cyviren.compass.business.widget.fastscroller.decoration;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Listener installed on the recycler view to handle the showing and hiding of
 * the thumb in *reaction* to a scroll.
 */
class FastScrollerScrollListener extends RecyclerView.OnScrollListener {

    private FastScrollerDecoration decoration;

    public FastScrollerScrollListener(FastScrollerDecoration scrollBar) {
        this.decoration = scrollBar;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Forwards every scroll. The decoration itself filters out dy 0 and scrolls caused by a
        // drag.
        decoration.onScrolled(dx, dy);
    }
}
