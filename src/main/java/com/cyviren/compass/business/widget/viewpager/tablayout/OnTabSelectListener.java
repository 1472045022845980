/*
 * Tab position callbacks: one for a new selection, one for tapping the tab that is already
 * selected.
 */
package com.cyviren.compass.business.widget.viewpager.tablayout;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
