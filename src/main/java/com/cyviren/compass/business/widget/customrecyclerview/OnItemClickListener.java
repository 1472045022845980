package com.cyviren.compass.business.widget.customrecyclerview;

import android.view.View;

/**
 * The callback interface used to inform a client about a click on one of the list items.
 */
public interface OnItemClickListener {
    /**
     * callback method to be invoked when an item has been clicked.
     *
     * @param itemView  The view that was clicked
     * @param position The position of the view in the list
     * @param id       Additional value passed with the click
     */
    void onItemClick(View itemView, int position, int id);
}
