/*
 * Callbacks for drag selection, either of one item or of an index range.
 */
package com.jaldevel.drive.cloudimage.ui.timeline.listener;

public interface IDragSelectListener {
    void onItemSelectChanged(int index, boolean isSelect);

    void onRangeSelected(int startIndex, int endIndex);
}
