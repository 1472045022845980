/*
 * Callbacks for choosing a tab position and for choosing the already selected tab again.
 */
package com.jaldevel.drive.business.widget.viewpager.tablayout;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
