/*
 * Single no-argument callback, onLoadMore, that returns nothing.
 */
package com.jaldevel.drive.business.widget.customrecyclerview;

public interface OnLoadMoreListener {

    /**
     * load more
     */
    void onLoadMore();
}
